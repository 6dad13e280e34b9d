/*
 * Holds a single integer constant, layoutExtra, as a static final.
 */
package app.dialog;

public final class ResLayoutExtra {
    public static final int layoutExtra = 2131492867;
}
