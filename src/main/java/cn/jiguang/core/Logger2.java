/*
 * Routes every log call through one JCoreManager.onEvent call with event 18, passing the tag, the
 * message, a numeric level and a report flag; these wrappers never pass a context or a throwable.
 */
package cn.jiguang.core;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.api.JCoreManager;

public class Logger2 {
    /**
     * Levels 2, 3, 5 and 6 equal the android.util.Log values VERBOSE, DEBUG, WARN and ERROR;
     * report is false only in the WithoutReport variants.
     */
    private static void logEvent(int level, boolean report, String tag, String message, Throwable t) {
        JCoreManager.onEvent(null, StringResolver._se_v1("").intern(), 18, tag, null, Integer.valueOf(level), Boolean.valueOf(report), message, t);
    }

    public static void verbose(String tag, String message) {
        logEvent(2, true, tag, message, null);
    }

    public static void debug(String tag, String message) {
        logEvent(3, true, tag, message, null);
    }

    public static void warn(String tag, String message) {
        logEvent(5, true, tag, message, null);
    }

    public static void warnWithoutReport(String tag, String message) {
        logEvent(5, false, tag, message, null);
    }

    public static void error(String tag, String message) {
        logEvent(6, true, tag, message, null);
    }

    public static void errorWithoutReport(String tag, String message) {
        logEvent(6, false, tag, message, null);
    }
}
