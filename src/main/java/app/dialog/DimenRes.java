/*
 * Groups four integer constants named for padding sizes, each a static compile-time final.
 */
package app.dialog;

public final class DimenRes {
    public static final int dimenSmallPadding = 2131165271;
    public static final int dimenMediumPadding = 2131165274;
    public static final int dimenLargePadding = 2131165277;
    public static final int dimenXLargePadding = 2131165280;
}
