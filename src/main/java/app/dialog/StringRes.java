/*
 * Holds one integer constant, stringTitle, as a static compile-time final.
 */
package app.dialog;

public final class StringRes {
    public static final int stringTitle = 2131755009;
}
