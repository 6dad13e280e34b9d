/*
 * Filters log calls by level and readiness, then writes one Android log line with fixed prefixes
 * on tag and message, joining the subtag to the message with a separator. Level numbers follow the
 * android.util.Log priorities 2 to 6.
 */
package cn.jpush.android.log;

import android.util.Log;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.core.NotificationHelper;

public final class LogPrinter {
    public static void printLog(String tag, String subTag, int level, String message) {
        try {
            // Before NotificationHelper.ready is set, only warnings and errors (5 and 6) pass, so
            // a level 4 call is dropped, for example.
            if (!NotificationHelper.ready) {
                if (level < 5) {
                    return;
                }
            }
            // Once ready, levels 3 through 6 pass, and anything below debug is dropped in either
            // state.
            boolean allowed = level >= 3;
            if (!allowed) {
                return;
            }
        } catch (Throwable ignored) {
            return;
        }

        String separator = StringResolver._se_v1("").intern();
        String messagePrefix = StringResolver._se_v1("").intern();
        String tagPrefix = StringResolver._se_v1("").intern();

        // A level outside 2 to 6 matches no case and writes nothing; failures while logging are
        // swallowed, so a log call never throws back to its caller.
        try {
            switch (level) {
                case 2:
                    Log.v(tagPrefix + tag, messagePrefix + subTag + separator + message);
                    break;
                case 3:
                    Log.d(tagPrefix + tag, messagePrefix + subTag + separator + message);
                    break;
                case 4:
                    Log.i(tagPrefix + tag, messagePrefix + subTag + separator + message);
                    break;
                case 5:
                    Log.w(tagPrefix + tag, messagePrefix + subTag + separator + message);
                    break;
                case 6:
                    Log.e(tagPrefix + tag, messagePrefix + subTag + separator + message);
                    break;
            }
        } catch (Throwable ignored) {
        }
    }
}
