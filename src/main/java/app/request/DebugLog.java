package app.request;

import android.util.Log;

/**
 * Debug log of the authorisation client, silent unless enabled.
 */
class DebugLog {
    static boolean enabled = false;

    private static final String TAG = "auth";

    static void log(String message) {
        if (enabled) {
            Log.d(TAG, message);
        }
    }

    static void debug(String message) {
        log(message);
    }

    static void warn(String message) {
        if (enabled) {
            Log.w(TAG, message);
        }
    }

    static void error(String message) {
        if (enabled) {
            Log.e(TAG, message);
        }
    }
}
