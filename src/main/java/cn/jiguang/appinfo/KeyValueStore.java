/*
 * Keeps a process-wide on/off flag and its expiry time, loaded from shared preferences and
 * refreshed from a server. initialize runs its work at most once per process, and only once an app
 * key is present. It reads the stored "flag, expiry" record and, if the current time is past that
 * expiry, schedules a ReportTask. The task posts a JSON request carrying the app key, a stored
 * long and a fresh random id. A successful reply echoing that id goes to handleResponse, which
 * derives a new expiry, persists the record and applies it through updateState.
 */
package cn.jiguang.appinfo;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.encoding.StringDecoder;
import cn.jiguang.executor.ExecutorManager;
import cn.jiguang.executor.TaskCallback;
import cn.jiguang.prefs.ActionDispatcher;
import cn.jiguang.prefs.PrefEntry;
import cn.jiguang.internal.JConstants;
import cn.jiguang.log2.Logger2;
import cn.jiguang.report6.ReportSender;
import cn.jiguang.report6.SendResult;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class KeyValueStore {
    /**
     * Current flag; every change replaces the whole AtomicBoolean instance rather than calling set
     * on it.
     */
    private static AtomicBoolean enabled = new AtomicBoolean(false);
    /**
     * Absolute expiry in epoch milliseconds. It stays 0 until a record is loaded, so with no
     * stored record initialize always schedules a refresh.
     */
    private static long expireTime = 0;
    /**
     * Null until initialize gets past the app key check; once TRUE, neither isEnabled nor
     * initialize loads state again in this process.
     */
    private static Boolean initialized = null;
    /**
     * Request endpoint; sendRequest returns -1 without posting when it is empty.
     */
    private static final String requestUrl = StringDecoder.decode(new byte[]{});

    /**
     * Background job that initialize schedules to fetch fresh state for the context it is given.
     */
    private static class ReportTask extends TaskCallback {
        private Context context;

        ReportTask(Context context) {
            this.context = context;
            this.taskName = StringResolver._se_v1("").intern();
        }

        @Override // cn.jiguang.executor.TaskCallback
        public void runTask() {
            String message = StringResolver._se_v1("").intern();
            String logTag = StringResolver._se_v1("").intern();
            Logger2.debug(logTag, message);
            // A nonzero result (-1 or -2) is only logged; nothing is retried from here.
            int sendRequest = sendRequest(this.context);
            if (sendRequest != 0) {
                Logger2.warn(logTag, StringResolver._se_v1("").intern() + sendRequest);
            }
        }

        /**
         * Returns 0 when the sender reports code 0, -2 for any other sender code including -3, and
         * -1 when the app key or URL is empty or anything throws.
         */
        private int sendRequest(Context context) {
            String idKey = StringResolver._se_v1("").intern();
            String logTag = StringResolver._se_v1("").intern();
            try {
                String appKey = AppInfoHelper.getAppKey(context);
                if (TextUtils.isEmpty(appKey)) {
                    Logger2.warn(logTag, "");
                    return -1;
                }
                String requestUrl = KeyValueStore.requestUrl;
                // The server is expected to echo this random id back; a reply with a different id
                // is logged and leaves the state unchanged.
                String uuid = UUID.randomUUID().toString();
                JSONObject request = new JSONObject();
                request.put(StringResolver._se_v1("").intern(), appKey);
                // The long read through ActionDispatcher is unboxed here, so a null value would
                // throw and the outer catch would return -1.
                request.put(StringResolver._se_v1("").intern(), ActionDispatcher.getLong(context, PrefEntry.longEntry()).longValue());
                request.put(idKey, uuid);
                Logger2.debug(logTag, StringResolver._se_v1("").intern() + requestUrl
                        + StringResolver._se_v1("").intern() + request.toString());
                if (TextUtils.isEmpty(requestUrl)) {
                    Logger2.warn(logTag, "");
                    return -1;
                }
                SendResult postEncoded = ReportSender.postEncoded(requestUrl, request.toString(), context, false, 3, 3);
                int code = postEncoded.getCode();
                Logger2.debug(logTag, StringResolver._se_v1("").intern() + code
                        + StringResolver._se_v1("").intern() + postEncoded.getBody());
                // Stays -2 unless the sender code is exactly 0.
                int result = -2;
                if (code != -3) {
                    String prefix = StringResolver._se_v1("").intern();
                    try {
                        if (code == -1) {
                            Logger2.debug(logTag, prefix + request.toString()
                                    + StringResolver._se_v1("").intern() + postEncoded.getBody());
                        } else if (code != 0) {
                            Logger2.debug(logTag, prefix + request.toString()
                                    + StringResolver._se_v1("").intern());
                        } else {
                            // Code 0 with an empty body still returns 0 but changes no state.
                            if (!TextUtils.isEmpty(postEncoded.getBody())) {
                                String optString = new JSONObject(postEncoded.getBody()).optString(idKey);
                                // only accept a response that echoes this request's id
                                if (uuid.equals(optString)) {
                                    // The body is parsed a second time for handleResponse, which
                                    // catches its own failures.
                                    KeyValueStore.handleResponse(context, new JSONObject(postEncoded.getBody()));
                                } else {
                                    Logger2.warn(logTag, StringResolver._se_v1("").intern() + uuid
                                            + StringResolver._se_v1("").intern() + optString);
                                }
                            }
                            result = 0;
                        }
                    } catch (Throwable e) {
                        // Reached when the body is not valid JSON.
                        result = -1;
                    }
                }
                return result;
            } catch (Throwable e) {
                return -1;
            }
        }
    }

    /**
     * Always stores the expiry. When the flag changes, it fires JCoreManager.onEvent with code 81
     * and a bundle holding the new value. For example, a stored false followed by a reply of true
     * fires the event with true, then enabled becomes true.
     */
    private static void updateState(Context context, boolean enable, long expiry) {
        expireTime = expiry;
        boolean previous = enabled.get();
        String logTag = StringResolver._se_v1("").intern();
        if (previous != enable) {
            Logger2.debug(logTag, StringResolver._se_v1("").intern() + enable);
            if (!enable) {
                enabled = new AtomicBoolean(enable);
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean(StringResolver._se_v1("").intern(), enable);
            JCoreManager.onEvent(context, "", 81, null, bundle);
        }
        if (enable) {
            Logger2.error(logTag, StringResolver._se_v1("").intern());
        }
        enabled = new AtomicBoolean(enable);
        Logger2.info(logTag, StringResolver._se_v1("").intern() + enable
                + StringResolver._se_v1("").intern() + expireTime);
    }

    /**
     * While initialized is null and an application context is available, this delegates to
     * initialize. Otherwise it returns the current flag, which is false before anything has been
     * loaded.
     */
    public static boolean isEnabled() {
        if (initialized == null) {
            Context appContext = JConstants.getAppContext(null);
            if (appContext != null) {
                return initialize(appContext);
            }
        }
        return enabled.get();
    }

    /**
     * Synchronized, so concurrent callers load and schedule only once. With no app key it returns
     * the current flag and leaves initialized null, so a later call can try again.
     */
    public static synchronized boolean initialize(Context context) {
        if (TextUtils.isEmpty(AppInfoHelper.getAppKey(context))) {
            return enabled.get();
        }
        if (initialized != null) {
            return enabled.get();
        }
        // Set before loading, so a failed load or request still stops another run in this process.
        initialized = Boolean.TRUE;
        Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        loadState(context);
        // refresh from the server only once the cached state has expired
        if (System.currentTimeMillis() > expireTime) {
            // The value returned below reflects only the stored state; the server reply is applied
            // later, on the executor.
            ExecutorManager.execute(StringResolver._se_v1("").intern(), new ReportTask(context), 0, false);
        } else {
            if (enabled.get()) {
                Logger2.error("", StringResolver._se_v1("").intern());
            }
            Logger2.debug("", StringResolver._se_v1("").intern());
        }
        return enabled.get();
    }

    /**
     * The flag is true only when the config field equals a fixed string. The interval is in
     * seconds and defaults to 43200 when absent.
     */
    private static void handleResponse(Context context, JSONObject response) {
        String logTag = StringResolver._se_v1("").intern();
        if (response == null) {
            return;
        }
        try {
            JSONObject config = response.optJSONObject(StringResolver._se_v1("").intern());
            if (config != null) {
                boolean equals = StringResolver._se_v1("").intern()
                        .equals(config.optString(StringResolver._se_v1("").intern()));
                long optLong = config.optLong(StringResolver._se_v1("").intern(), 43200L);
                Logger2.debug(logTag, StringResolver._se_v1("").intern() + equals
                        + StringResolver._se_v1("").intern() + optLong);
                // interval in seconds, clamped to at most one day
                if (optLong <= 0) {
                    optLong = 0;
                }
                if (optLong >= 86400) {
                    optLong = 86400L;
                }
                // Worked values: an interval of 3600 gives now + 3,600,000 ms. An interval of
                // 100000 is clamped to now + 86,400,000 ms. A negative interval gives now, so the
                // next process start refreshes again.
                long currentTimeMillis = System.currentTimeMillis() + (optLong * 1000);
                // The record is persisted before updateState so a later loadState sees the same
                // flag and expiry that are applied now.
                persistRecord(context, equals + StringResolver._se_v1("").intern() + currentTimeMillis);
                updateState(context, equals, currentTimeMillis);
            }
        } catch (Throwable e) {
            Logger2.warn(logTag, StringResolver._se_v1("").intern() + e.getMessage());
        }
    }

    /**
     * apply() writes the preference in the background; any failure is only logged.
     */
    private static void persistRecord(Context context, String record) {
        String logTag = StringResolver._se_v1("").intern();
        try {
            Logger2.debug(logTag, StringResolver._se_v1("").intern() + record);
            context.getSharedPreferences(StringResolver._se_v1("").intern(), 0).edit()
                    .putString(StringResolver._se_v1("").intern(), record).apply();
        } catch (Throwable e) {
            Logger2.warn(logTag, StringResolver._se_v1("").intern() + e.getMessage());
        }
    }

    /**
     * Returns true only when a stored record was parsed. With no record, both fields keep their
     * current values. A record with no separator or a non-numeric expiry throws before either
     * field is assigned, so both stay unchanged and the method returns false.
     */
    private static boolean loadState(Context context) {
        String logTag = StringResolver._se_v1("").intern();
        try {
            String string = context.getSharedPreferences(StringResolver._se_v1("").intern(), 0)
                    .getString(StringResolver._se_v1("").intern(), "");
            Logger2.info(logTag, StringResolver._se_v1("").intern() + string);
            if (!TextUtils.isEmpty(string)) {
                // stored as "<enabled><separator><expire time>"
                String[] split = string.split(StringResolver._se_v1("").intern());
                boolean parseBoolean = Boolean.parseBoolean(split[0]);
                long parseLong = Long.parseLong(split[1]);
                Logger2.debug(logTag, StringResolver._se_v1("").intern() + parseBoolean
                        + StringResolver._se_v1("").intern() + parseLong);
                expireTime = parseLong;
                enabled = new AtomicBoolean(parseBoolean);
                return true;
            }
        } catch (Throwable e) {
            Logger2.warn(logTag, StringResolver._se_v1("").intern() + e);
        }
        return false;
    }
}
