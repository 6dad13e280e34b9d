/*
 * Forwards SDK events to JCoreManager.onEvent. Each method tags its call with a fixed numeric
 * action code and passes its arguments either as trailing parameters or packed into a Bundle.
 * loadMap and getMode read a result back and substitute a default when the returned object has the
 * wrong type. applyConfig is the only method that keeps state: it stores an enabled flag and a
 * switch mode in static fields and, when enabled, asks the session and sync managers to resume
 * work. The runnable-posting methods pass a null context and event name and differ only in their
 * action code.
 */
package cn.jiguang.event2;

import android.content.Context;
import android.os.Bundle;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.log2.Logger2;
import cn.jiguang.scheduler.SessionManager;
import cn.jiguang.sync.DataSyncManager;

import java.util.Map;

public class CoreEvents {
    /**
     * Set only by applyConfig, where a bundle value of -1 is replaced by 1 or 0 derived from
     * enabled.
     */
    public static int switchMode = 0;
    public static boolean enabled = false;

    public static void reportLaunch(Context context) {
        JCoreManager.onEvent(context, StringResolver.decode("").intern(), 38, null, null);
    }

    public static void reportIntValue(Context context, int value) {
        JCoreManager.onEvent(context, StringResolver.decode("").intern(), 57, null, null, Integer.valueOf(value));
    }

    public static void reportDuration(Context context, long duration) {
        // Zero or negative durations are dropped without sending an event.
        if (duration > 0) {
            JCoreManager.onEvent(context, StringResolver.decode("").intern(), 37, null, null, Long.valueOf(duration));
        }
    }

    public static void reportTimed(Context context, long time, String label, String detail) {
        JCoreManager.onEvent(context, StringResolver.decode("").intern(), 35, null, null, Long.valueOf(time), label, detail);
    }

    public static void applyConfig(Context context, Bundle bundle) {
        if (bundle != null) {
            // Bundle.getBoolean and getInt return false and 0 for missing keys, so a bundle
            // lacking these keys disables the feature with mode 0.
            enabled = bundle.getBoolean(StringResolver.decode("").intern());
            switchMode = bundle.getInt(StringResolver.decode("").intern());
            // Example: enabled true with mode -1 gives switchMode 1, and enabled false with -1
            // gives 0; any other value is kept as given.
            if (switchMode == -1) {
                switchMode = enabled ? 1 : 0;
            }
            String tag = StringResolver.decode("").intern();
            Logger2.debug(tag, StringResolver.decode("").intern() + enabled + StringResolver.decode("").intern() + switchMode);
            if (enabled) {
                int heartbeatInterval = SessionManager.getInstance().getHeartbeatInterval();
                // The backoff reset happens only when the heartbeat interval is at least 120, so
                // 119 skips it and 120 performs it; pending data is resent whenever enabled is
                // true, whatever the interval.
                boolean shouldReset = heartbeatInterval >= 120;
                if (shouldReset) {
                    SessionManager.getInstance().resetBackoff();
                }
                DataSyncManager.getInstance().resendPending(context);
            }
        }
    }

    public static void reportObject(Context context, Object payload) {
        JCoreManager.onEvent(context, StringResolver.decode("").intern(), 39, null, null, payload);
    }

    public static void reportText(Context context, String text) {
        JCoreManager.onEvent(context, StringResolver.decode("").intern(), 36, null, null, text);
    }

    public static void reportRecord(Context context, String eventName, int code, int flags, long id, long time, byte[] data) {
        // Always takes the preferred path, so records sent here go out as action 17.
        sendRecord(context, eventName, code, flags, id, time, data, true);
    }

    private static void sendRecord(Context context, String eventName, int code, int flags, long id, long time, byte[] data, boolean preferred) {
        // Record fields travel in the bundle argument rather than as trailing parameters, each
        // under its own resolved key.
        Bundle bundle = new Bundle();
        bundle.putInt(StringResolver.decode("").intern(), code);
        bundle.putInt(StringResolver.decode("").intern(), flags);
        bundle.putLong(StringResolver.decode("").intern(), id);
        bundle.putLong(StringResolver.decode("").intern(), time);
        bundle.putByteArray(StringResolver.decode("").intern(), data);
        // event 17 when preferred, otherwise 16
        JCoreManager.onEvent(context, eventName, (preferred ? 1 : 0) + 16, null, bundle);
    }

    public static void reportKeyedValue(Context context, String key, long value) {
        JCoreManager.onEvent(context, StringResolver.decode("").intern(), 44, null, null, key, Long.valueOf(value));
    }

    public static void postRunnable(Runnable runnable, int... flags) {
        // Context and event name are null; only the action code 75 and the runnable are passed.
        JCoreManager.onEvent(null, null, 75, null, null, runnable);
    }

    public static void reportMessage(String message) {
        JCoreManager.onEvent(null, null, 13, message, null);
    }

    public static Map loadMap(Context context) {
        // Returns null rather than an empty map when the result is missing or not a Map, so
        // callers must check before use.
        Object result = JCoreManager.onEvent(context, StringResolver.decode("").intern(), 45, null, null);
        if (result instanceof Map) {
            return (Map) result;
        }
        return null;
    }

    public static void reportCode(Context context, int code) {
        // Passes an empty string rather than null in the message position, along with the boxed
        // code.
        JCoreManager.onEvent(context, StringResolver.decode("").intern(), 51, "", null, Integer.valueOf(code));
    }

    public static void reportRecordAlt(Context context, String eventName, int code, int flags, long id, long time, byte[] data) {
        // Builds a bundle like sendRecord but puts 0 in the fourth long field, adds the time
        // argument as a sixth entry, and sends action 59 instead of 16 or 17.
        Bundle bundle = new Bundle();
        bundle.putInt(StringResolver.decode("").intern(), code);
        bundle.putInt(StringResolver.decode("").intern(), flags);
        bundle.putLong(StringResolver.decode("").intern(), id);
        bundle.putLong(StringResolver.decode("").intern(), 0);
        bundle.putByteArray(StringResolver.decode("").intern(), data);
        bundle.putLong(StringResolver.decode("").intern(), time);
        JCoreManager.onEvent(context, eventName, 59, null, bundle);
    }

    public static void postTask(Runnable runnable, int... flags) {
        // Same as postRunnable except for action code 77.
        JCoreManager.onEvent(null, null, 77, null, null, runnable);
    }

    public static int getMode(Context context) {
        Object result = JCoreManager.onEvent(context, StringResolver.decode("").intern(), 47, null, null);
        if (result instanceof Integer) {
            return ((Integer) result).intValue();
        }
        // A null or non-Integer result yields mode 1.
        return 1;
    }

    public static void postTaskNow(Runnable runnable, int... flags) {
        // Same as postRunnable except for action code 76.
        JCoreManager.onEvent(null, null, 76, null, null, runnable);
    }

    public static void reportStop(Context context) {
        // Sends action 48 with no extra arguments, in the same form as reportLaunch.
        JCoreManager.onEvent(context, StringResolver.decode("").intern(), 48, null, null);
    }
}
