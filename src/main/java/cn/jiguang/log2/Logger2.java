package cn.jiguang.log2;

import android.util.Log;

import apkmanager.stringen.v1.Hfb866664;

/**
 * 日志输出类
 */
public class Logger2 {

    // 带前缀的方法在消息前附加的前缀
    private static String prefix = "";

    /**
     * 输出verbose级别日志
     *
     * @param tag log tag
     * @param msg message
     */
    public static void verbose(String tag, String msg) {
        LogPrinter.print(Hfb866664._se_v1("").intern(), tag, true, Log.VERBOSE, msg,
                null);
    }

    /**
     * 输出debug级别日志及异常
     *
     * @param tag       log tag
     * @param msg       message
     * @param throwable exception
     */
    public static void debugFileTrace(String tag, String msg,
                                      Throwable throwable) {
        LogPrinter.print(Hfb866664._se_v1("").intern(), tag, false, Log.DEBUG, msg,
                throwable);
    }

    /**
     * 输出verbose级别日志
     *
     * @param tag log tag
     * @param msg message
     */
    public static void verboseFile(String tag, String msg) {
        LogPrinter.print(Hfb866664._se_v1("").intern(), tag, false, Log.VERBOSE, msg,
                null);
    }

    /**
     * 输出warn级别日志及异常
     *
     * @param tag       log tag
     * @param msg       message
     * @param throwable exception
     */
    public static void warnTrace(String tag, String msg,
                                 Throwable throwable) {
        LogPrinter.print(Hfb866664._se_v1("").intern(), tag, true, Log.WARN, msg,
                throwable);
    }

    /**
     * 输出debug级别日志
     *
     * @param tag log tag
     * @param msg message
     */
    public static void debug(String tag, String msg) {
        LogPrinter.print(Hfb866664._se_v1("").intern(), tag, true, Log.DEBUG, msg,
                null);
    }

    /**
     * 输出warn级别日志及异常
     *
     * @param tag       log tag
     * @param msg       message
     * @param throwable exception
     */
    public static void warnFileTrace(String tag, String msg,
                                     Throwable throwable) {
        LogPrinter.print(Hfb866664._se_v1("").intern(), tag, false, Log.WARN, msg,
                throwable);
    }

    /**
     * 输出debug级别日志
     *
     * @param tag log tag
     * @param msg message
     */
    public static void debugFile(String tag, String msg) {
        LogPrinter.print(Hfb866664._se_v1("").intern(), tag, false, Log.DEBUG, msg,
                null);
    }

    /**
     * 输出error级别日志及异常
     *
     * @param tag       log tag
     * @param msg       message
     * @param throwable exception
     */
    public static void errorTrace(String tag, String msg,
                                  Throwable throwable) {
        LogPrinter.print(Hfb866664._se_v1("").intern(), tag, true, Log.ERROR, msg,
                throwable);
    }

    /**
     * 输出debug级别日志，消息前加前缀
     *
     * @param tag log tag
     * @param msg message
     */
    public static void debugFilePrefixed(String tag, String msg) {
        LogPrinter.print(Hfb866664._se_v1("").intern(), tag, false, Log.DEBUG,
                prefix + msg,
                null);
    }

    /**
     * 输出error级别日志及异常
     *
     * @param tag       log tag
     * @param msg       message
     * @param throwable exception
     */
    public static void errorFileTrace(String tag, String msg,
                                      Throwable throwable) {
        LogPrinter.print(Hfb866664._se_v1("").intern(), tag, false, Log.ERROR, msg,
                throwable);
    }

    /**
     * 输出info级别日志
     *
     * @param tag log tag
     * @param msg message
     */
    public static void info(String tag, String msg) {
        LogPrinter.print(Hfb866664._se_v1("").intern(), tag, true, Log.INFO, msg,
                null);
    }

    /**
     * 同 errorFileTrace
     *
     * @param tag       log tag
     * @param msg       message
     * @param throwable exception
     */
    public static void logErrorTrace(String tag, String msg,
                                     Throwable throwable) {
        errorFileTrace(tag, msg, throwable);
    }

    /**
     * 输出info级别日志
     *
     * @param tag log tag
     * @param msg message
     */
    public static void infoFile(String tag, String msg) {
        LogPrinter.print(Hfb866664._se_v1("").intern(), tag, false, Log.INFO, msg,
                null);
    }

    /**
     * 输出info级别日志，消息前加前缀
     *
     * @param tag log tag
     * @param msg message
     */
    public static void infoFilePrefixed(String tag, String msg) {
        LogPrinter.print(Hfb866664._se_v1("").intern(), tag, false, Log.INFO,
                prefix + msg,
                null);
    }

    /**
     * 输出warn级别日志
     *
     * @param tag log tag
     * @param msg message
     */
    public static void warn(String tag, String msg) {
        LogPrinter.print(Hfb866664._se_v1("").intern(), tag, true, Log.WARN, msg,
                null);
    }

    /**
     * 输出warn级别日志
     *
     * @param tag log tag
     * @param msg message
     */
    public static void warnFile(String tag, String msg) {
        LogPrinter.print(Hfb866664._se_v1("").intern(), tag, false, Log.WARN, msg,
                null);
    }

    /**
     * 输出warn级别日志，消息前加前缀
     *
     * @param tag log tag
     * @param msg message
     */
    public static void warnFilePrefixed(String tag, String msg) {
        LogPrinter.print(Hfb866664._se_v1("").intern(), tag, false, Log.WARN,
                prefix + msg,
                null);
    }

    /**
     * 输出error级别日志
     *
     * @param tag log tag
     * @param msg message
     */
    public static void error(String tag, String msg) {
        LogPrinter.print(Hfb866664._se_v1("").intern(), tag, true, Log.ERROR, msg,
                null);
    }

    /**
     * 输出error级别日志
     *
     * @param tag log tag
     * @param msg message
     */
    public static void errorFile(String tag, String msg) {
        LogPrinter.print(Hfb866664._se_v1("").intern(), tag, false, Log.ERROR, msg,
                null);
    }

    /**
     * 输出error级别日志，消息前加前缀
     *
     * @param tag log tag
     * @param msg message
     */
    public static void errorFilePrefixed(String tag, String msg) {
        LogPrinter.print(Hfb866664._se_v1("").intern(), tag, false, Log.ERROR,
                prefix + msg,
                null);
    }
}
