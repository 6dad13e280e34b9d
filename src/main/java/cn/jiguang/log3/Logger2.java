package cn.jiguang.log3;

import android.util.Log;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.api.JCoreManager;

public class Logger2 {
    private  static  String  tagPrefix = "[key-step]";

    private static void print(int level, boolean prefix, String tag, String message, Throwable throwable) {
        if (throwable != null) {
            message += StringResolver._se_v1("").intern() + throwable;
        }
        JCoreManager.onEvent(null, StringResolver._se_v1("").intern(), 18, tag, null, Integer.valueOf(level), Boolean.valueOf(prefix), message, throwable);
    }

    public static void verbose(String tag, String message) {
        print(Log.VERBOSE, true, tag, message, null);
    }

    public static void debugWithError(String tag, String message, Throwable throwable) {
        print(Log.DEBUG, true, tag, message, throwable);
    }

    public static void debug(String tag, String message) {
        print(Log.DEBUG, true, tag, message, null);
    }

    public static void warnWithError(String tag, String message, Throwable throwable) {
        print(Log.WARN, true, tag, message, throwable);
    }

    public static void debugPlain(String tag, String message) {
        print(Log.DEBUG, false, tag, message, null);
    }

    public static void errorWithError(String tag, String message, Throwable throwable) {
        print(Log.ERROR, true, tag, message, throwable);
    }

    public static void debugWithKey(String tag, String message) {
        print(Log.DEBUG, false, tag, tagPrefix + message, null);
    }

    public static void info(String tag, String message) {
        print(Log.INFO, true, tag, message, null);
    }

    public static void warn(String tag, String message) {
        print(Log.WARN, true, tag, message, null);
    }

    public static void warnPlain(String tag, String message) {
        print(Log.WARN, false, tag, message, null);
    }

    public static void error(String tag, String message) {
        print(Log.ERROR, true, tag, message, null);
    }

    public static void errorPlain(String tag, String message) {
        print(Log.ERROR, false, tag, message, null);
    }
}
