/*
 * Holds integer layout identifiers; InfoDialogFragment inflates layoutDialog for its view.
 */
package app.dialog;

public final class LayoutRes {
    public static final int layoutItem = 2131427356;
    public static final int layoutDialog = 2131427373;
    public static final int layoutRow = 2131427377;
    public static final int layoutFooter = 2131427525;
}
