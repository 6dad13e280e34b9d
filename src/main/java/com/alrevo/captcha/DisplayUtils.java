/*
 * Reads the screen size in pixels and the night-mode state from a context's current resources.
 */
package com.alrevo.captcha;

import android.content.Context;
import android.content.res.Resources;

import apkmanager.stringen.v1.StringResolver;

import com.alrevo.captcha.Checks;

public final class DisplayUtils {

    public static final DisplayUtils INSTANCE = new DisplayUtils();

    private DisplayUtils() {
    }

    /**
     * Display metrics follow the current configuration, so width and height swap when the device
     * rotates.
     */
    public static int getScreenWidth(Context context) {
        Checks.requireNonNull(context, StringResolver._se_v1("").intern());
        Resources res = context.getResources();
        Checks.requireResult(res, StringResolver._se_v1("").intern());
        return res.getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        Checks.requireNonNull(context, StringResolver._se_v1("").intern());
        Resources res = context.getResources();
        Checks.requireResult(res, StringResolver._se_v1("").intern());
        return res.getDisplayMetrics().heightPixels;
    }

    /**
     * Only the explicit night value counts: night bits of 0 (undefined) or 16 (no) both give
     * false, and only 32 gives true.
     */
    public static boolean isDarkMode(Context context) {
        Checks.requireNonNull(context, StringResolver._se_v1("").intern());
        Resources res = context.getResources();
        Checks.requireResult(res, StringResolver._se_v1("").intern());
        // night-mode bits of uiMode equal UI_MODE_NIGHT_YES
        return (res.getConfiguration().uiMode & 48) == 32;
    }
}
