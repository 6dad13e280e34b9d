/*
 * Sends one log message to up to two outputs. When CoreBootstrap.debugLogEnabled is set, VERBOSE
 * through ERROR go first to LogFile.log. The message then goes to Android's Log after level
 * filtering governed by JConstants flags. Each stage has its own try/catch, so a failure ends the
 * call or is ignored instead of reaching the caller.
 */
package cn.jiguang.log2;

import android.util.Log;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.internal.JConstants;
import cn.jiguang.startup.CoreBootstrap;

public class LogPrinter {

    /**
     * True for every level at or above Log.VERBOSE (2), so among Android's levels it rejects only
     * values below that.
     */
    private static boolean isLoggable(int level) {
        return level >= Log.VERBOSE;
    }

    public static void print(
            String tag, String msg, boolean console_only, int level, String stack_info, Throwable throwable) {
        // Holds the file-log switch; if reading it throws, the method returns before any output at
        // all.
        boolean suspended;
        try {
            suspended = CoreBootstrap.debugLogEnabled;
        } catch (Throwable e) {
            return;
        }

        // Prepended to the tag for both the file and console outputs, so both carry the same tag.
        String tagPrefix = StringResolver.resolve("").intern();
        try {
            // The file write ignores console_only and the DEBUG_MODE threshold applied further
            // down; ASSERT and unknown levels write nothing to the file.
            if (suspended) {
                switch (level) {
                    case Log.VERBOSE:
                        LogFile.log(
                                StringResolver.resolve("").intern(),
                                tagPrefix + tag,
                                msg,
                                stack_info,
                                throwable);
                        break;
                    case Log.DEBUG:
                        LogFile.log(
                                StringResolver.resolve("").intern(),
                                tagPrefix + tag,
                                msg,
                                stack_info,
                                throwable);
                        break;
                    case Log.INFO:
                        LogFile.log(
                                StringResolver.resolve("").intern(),
                                tagPrefix + tag,
                                msg,
                                stack_info,
                                throwable);
                        break;
                    case Log.WARN:
                    {
                        LogFile.log(
                                StringResolver.resolve("").intern(),
                                tagPrefix + tag,
                                msg,
                                stack_info,
                                throwable);
                        break;
                    }
                    case Log.ERROR:
                    {
                        LogFile.log(
                                StringResolver.resolve("").intern(),
                                tagPrefix + tag,
                                msg,
                                stack_info,
                                throwable);
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            // A failure while writing the file ends the whole call, so the console line is skipped
            // too.
            return;
        }
        // Starts false, so a failing flag read falls back to normal filtering instead of printing
        // everything.
        boolean printAll = false;
        try {
            printAll = JConstants.CMD_TO_PRINT_ALL_LOG;
        } catch (Throwable e) {
            // just ignore
        }
        try {
            // Outside DEBUG_MODE only WARN and above pass, and console_only messages need ERROR.
            // For example, an INFO (4) message in debug mode with console_only true stops at the
            // second check because 4 < ERROR (6).
            if (!printAll) {
                if (!JConstants.DEBUG_MODE) {
                    if (level < Log.WARN) {
                        return;
                    }
                }
                if (console_only && level < Log.ERROR) {
                    return;
                }
                if (!isLoggable(level)) {
                    return;
                }
            }
        } catch (Throwable e) {
            return;
        }
        // The console text is messagePrefix + msg + infix + stack_info, so stack_info is folded
        // into the message rather than passed as its own argument.
        String infix = StringResolver.resolve("").intern();
        String messagePrefix = StringResolver.resolve("").intern();
        try {
            switch (level) {
                case Log.VERBOSE:
                    Log.v(tagPrefix + tag, messagePrefix + msg + infix + stack_info, throwable);
                    break;
                case Log.DEBUG:
                    Log.d(tagPrefix + tag, messagePrefix + msg + infix + stack_info, throwable);
                    break;
                case Log.INFO:
                    Log.i(tagPrefix + tag, messagePrefix + msg + infix + stack_info, throwable);
                    break;
                case Log.WARN:
                {
                    Log.w(tagPrefix + tag, messagePrefix + msg + infix + stack_info, throwable);
                    break;
                }
                case Log.ERROR:
                {
                    Log.e(tagPrefix + tag, messagePrefix + msg + infix + stack_info, throwable);
                    break;
                }
                // ASSERT passes the filters but prints nothing.
                case Log.ASSERT:
                    break;
            }
        } catch (Throwable e) {
        }
    }
}
