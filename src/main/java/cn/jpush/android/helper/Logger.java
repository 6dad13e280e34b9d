package cn.jpush.android.helper;

import android.util.Log;

import cn.jiguang.api.JCoreManager;

// The push side's log: each line goes to the core's log printer (core event 18), as log3.Logger2 does for the core.
public class Logger {
    private static final String KEY_STEP = "[key-step]";

    private static void print(int level, boolean prefix, String tag, String message, Throwable throwable) {
        if (throwable != null) {
            message += " " + throwable;
        }
        JCoreManager.onEvent(null, "", 18, tag, null, Integer.valueOf(level), Boolean.valueOf(prefix), message, throwable);
    }

    public static void v(String tag, String msg) {
        print(Log.VERBOSE, true, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, true, tag, msg, null);
    }

    public static void dd(String tag, String msg) {
        print(Log.DEBUG, false, tag, msg, null);
    }

    public static void kd(String tag, String msg) {
        print(Log.DEBUG, false, tag, KEY_STEP + msg, null);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, true, tag, msg, null);
    }

    public static void ii(String tag, String msg) {
        print(Log.INFO, false, tag, msg, null);
    }

    public static void ki(String tag, String msg) {
        print(Log.INFO, false, tag, KEY_STEP + msg, null);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, true, tag, msg, null);
    }

    public static void ww(String tag, String msg) {
        print(Log.WARN, false, tag, msg, null);
    }

    public static void ww(String tag, String msg, Throwable throwable) {
        print(Log.WARN, false, tag, msg, throwable);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, true, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        print(Log.ERROR, true, tag, msg, throwable);
    }

    public static void ee(String tag, String msg) {
        print(Log.ERROR, false, tag, msg, null);
    }

    public static void ee(String tag, String msg, Throwable throwable) {
        print(Log.ERROR, false, tag, msg, throwable);
    }

    public static void ke(String tag, String msg) {
        print(Log.ERROR, false, tag, KEY_STEP + msg, null);
    }
}
