/*
 * Thin front end over LogPrinter.printLog. Each method fixes the level (debug 3, info 4, warn 5,
 * error 6) and a resolved first argument, and passes the caller's tag through as the subtag, so
 * LogPrinter's readiness and level filter decides what gets written.
 */
package cn.jpush.android.log;

import apkmanager.stringen.v1.StringResolver;

public final class Logger2 {
    public static void debug(String tag, String message) {
        LogPrinter.printLog(StringResolver._se_v1("").intern(), tag, 3, message);
    }

    /**
     * Makes the same printLog call as debug, at level 3.
     */
    public static void debugTagged(String tag, String message) {
        LogPrinter.printLog(StringResolver._se_v1("").intern(), tag, 3, message);
    }

    public static void info(String tag, String message) {
        LogPrinter.printLog(StringResolver._se_v1("").intern(), tag, 4, message);
    }

    public static void warn(String tag, String message) {
        LogPrinter.printLog(StringResolver._se_v1("").intern(), tag, 5, message);
    }

    /**
     * Makes the same printLog call as warn, at level 5.
     */
    public static void warnTagged(String tag, String message) {
        LogPrinter.printLog(StringResolver._se_v1("").intern(), tag, 5, message);
    }

    public static void error(String tag, String message) {
        LogPrinter.printLog(StringResolver._se_v1("").intern(), tag, 6, message);
    }

    /**
     * Makes the same printLog call as error, at level 6; until NotificationHelper.ready is set,
     * only levels 5 and 6 reach the log.
     */
    public static void errorTagged(String tag, String message) {
        LogPrinter.printLog(StringResolver._se_v1("").intern(), tag, 6, message);
    }
}
