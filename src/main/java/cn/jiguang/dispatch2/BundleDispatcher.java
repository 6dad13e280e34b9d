/*
 * Turns Bundle-encoded requests into calls on the preference layer, the HTTP client and shared SDK
 * state, all through static methods. Preference reads, writes and removals go through
 * buildRequest, which makes a PrefEntry, and then to one of ActionDispatcher's read, readSync,
 * apply, applySync, applyCommit or remove. HTTP calls run createHttpRequest, then
 * HttpUtils.httpResponse, then packResponse, and the caller gets back a two-slot array of a Bundle
 * and a header map. The other methods forward to ChannelManager, CoreEvents, CrashHandler,
 * CoreBootstrap and JCoreEventHandler. Two JSON handlers apply remote settings to logging and to a
 * reporting toggle.
 */
package cn.jiguang.dispatch2;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.appinfo3.DateUtils;
import cn.jiguang.c.JCoreEventHandler;
import cn.jiguang.core2.ReportHelper;
import cn.jiguang.event2.CoreEvents;
import cn.jiguang.executor.ExecutorManager;
import cn.jiguang.executor.TaskCallback;
import cn.jiguang.prefs.ActionDispatcher;
import cn.jiguang.prefs.PrefEntry;
import cn.jiguang.log2.LogFile;
import cn.jiguang.log2.Logger2;
import cn.jiguang.report7.CrashHandler;
import cn.jiguang.scheduler.ChannelManager;
import cn.jiguang.startup.CoreBootstrap;
import cn.jiguang.sync.DataSyncManager;
import cn.jiguang.internal.JConstants;
import cn.jiguang.net.HttpRequest;
import cn.jiguang.net.HttpResponse;
import cn.jiguang.net.HttpUtils;

import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

public class BundleDispatcher {

    /**
     * Returns the ChannelManager singleton's byte unchanged.
     */
    public static byte getState(Context context) {
        return ChannelManager.getInstance().queryLoginByte(context);
    }

    /**
     * Reads two strings and two booleans from the bundle and wraps them with the given value in
     * one PrefEntry. Missing keys follow Bundle defaults, so they become null strings and false
     * flags rather than errors.
     */
    private static <T> PrefEntry buildRequest(Bundle bundle, Object value) {
        String table = bundle.getString(StringResolver._se_v1("").intern());
        String key = bundle.getString(StringResolver._se_v1("").intern());
        boolean sync = bundle.getBoolean(StringResolver._se_v1("").intern());
        boolean multi = bundle.getBoolean(StringResolver._se_v1("").intern());
        // Table, key and value are logged at debug level before the entry is built, so every batch
        // element also produces three log lines.
        String message = StringResolver._se_v1("").intern() + table;
        String tag = StringResolver._se_v1("").intern();
        Logger2.debug(tag, message);
        Logger2.debug(tag, StringResolver._se_v1("").intern() + key);
        Logger2.debug(tag, StringResolver._se_v1("").intern() + value);
        return new PrefEntry<>(table, key, value, sync, multi);
    }

    /**
     * The params array must hold at least five elements in this fixed order: body, parameter map,
     * request-property map, trust manager and hostname verifier. A shorter array or a wrong type
     * throws inside the try, is logged, and makes the method return null.
     */
    private static HttpRequest createHttpRequest(Bundle bundle, Object... params) {
        HttpRequest apiRequest;
        String url;
        int connectTimeout;
        int readTimeout;
        boolean doOutPut;
        boolean doInPut;
        boolean useCaches;
        boolean haveRspData;
        boolean rspDatazip;
        boolean needErrorInput;
        boolean needRetryIfHttpsFailed;
        Object reqData;
        Map parasMap;
        Map rpGroup;
        X509TrustManager trustManager;
        HostnameVerifier hostnameVerifier;
        try {
            url = bundle.getString(StringResolver._se_v1("").intern());
            connectTimeout = bundle.getInt(StringResolver._se_v1("").intern());
            readTimeout = bundle.getInt(StringResolver._se_v1("").intern());
            doOutPut = bundle.getBoolean(StringResolver._se_v1("").intern());
            doInPut = bundle.getBoolean(StringResolver._se_v1("").intern());
            useCaches = bundle.getBoolean(StringResolver._se_v1("").intern());
            haveRspData = bundle.getBoolean(StringResolver._se_v1("").intern());
            rspDatazip = bundle.getBoolean(StringResolver._se_v1("").intern());
            needErrorInput = bundle.getBoolean(StringResolver._se_v1("").intern());
            needRetryIfHttpsFailed = bundle.getBoolean(StringResolver._se_v1("").intern());
            reqData = params[0];
            parasMap = (Map) params[1];
            rpGroup = (Map) params[2];
            trustManager = (X509TrustManager) params[3];
            hostnameVerifier = (HostnameVerifier) params[4];
            apiRequest = new HttpRequest(url);
            // Bundle.getInt gives 0 for a missing key, so an absent timeout passes this check and
            // is set to 0. Only a negative value such as -1 leaves HttpRequest's own default in
            // place.
            if (connectTimeout >= 0) {
                apiRequest.setConnectTimeout(connectTimeout);
            }
            if (readTimeout >= 0) {
                apiRequest.setReadTimeout(readTimeout);
            }
            apiRequest.setDoOutPut(doOutPut);
            apiRequest.setDoInPut(doInPut);
            apiRequest.setUseCaches(useCaches);
            apiRequest.setHaveRspData(haveRspData);
            apiRequest.setRspDatazip(rspDatazip);
            apiRequest.setNeedErrorInput(needErrorInput);
            apiRequest.setNeedRetryIfHttpsFailed(needRetryIfHttpsFailed);
            apiRequest.setBody(reqData);
            apiRequest.setParasMap(parasMap);
            apiRequest.setRequestProperties(rpGroup);
            apiRequest.setSslTrustManager(trustManager);
            apiRequest.setHostnameVerifier(hostnameVerifier);
            return apiRequest;
        } catch (Throwable t) {
            Logger2.errorFile("", StringResolver._se_v1("").intern() + t);
            return null;
        }
    }

    /**
     * params[0] becomes the entry's value. An empty params array throws here without being caught.
     * The result is an unchecked cast to T, so a type mismatch only shows up as a
     * ClassCastException where the caller assigns it.
     */
    public static <T> T loadEntity(Context context, Bundle bundle, Object... params) {
        PrefEntry req = buildRequest(bundle, params[0]);
        return (T) ActionDispatcher.read(context, req);
    }

    public static Object getValue(Context context, String table, int key) {
        return ChannelManager.getInstance().queryData(context, table, key);
    }

    public static String describeCode(int code) {
        return ChannelManager.getInstance().getSdkVersionByPriority(code);
    }

    /**
     * Only one string is read from the bundle, and it is passed on even when it is null.
     */
    public static void removeByKey(Context context, Bundle bundle) {
        String primaryKey = bundle.getString(StringResolver._se_v1("").intern());
        ActionDispatcher.remove(context, primaryKey);
    }

    /**
     * If the nested object is absent, nothing changes. Any exception is swallowed silently, and
     * values already applied before the failure stay persisted.
     */
    public static void processRemoteConfig(Context context, JSONObject params) {
        try {
            JSONObject cfg = params.optJSONObject(StringResolver._se_v1("").intern());
            if (cfg != null) {
                // optInt returns 0 for a missing field, so a config that lacks it is treated as
                // disabled.
                int enable = cfg.optInt(StringResolver._se_v1("").intern());
                int logEnable = cfg.optInt(StringResolver._se_v1("").intern());
                ActionDispatcher.apply(context,
                        new PrefEntry[]{PrefEntry.createIntZeroCommit().setValue(Integer.valueOf(enable))});
                // Print-all logging is switched on only for exactly 1. The raw value is persisted
                // separately just below.
                JConstants.CMD_TO_PRINT_ALL_LOG = (logEnable == 1);
                ActionDispatcher.apply(context,
                        new PrefEntry[]{PrefEntry.createIntZeroCommitAlt().setValue(Integer.valueOf(logEnable))});
                int timeout = cfg.optInt(StringResolver._se_v1("").intern());
                // A missing, zero or negative value falls back to 7 before it reaches
                // DateUtils.rollDays. For example, 0 becomes 7 and 3 stays 3. The result is stored
                // as a long.
                if (timeout <= 0) {
                    timeout = 7;
                }
                ActionDispatcher.apply(context,
                        new PrefEntry[]{PrefEntry.createLongZeroCommit().setValue(
                                Long.valueOf(DateUtils.rollDays(timeout)))});
                // When enabled, the debug flag is set and the line limit is stored. Otherwise the
                // flag is cleared and the log files are deleted.
                if (enable == 1) {
                    CoreBootstrap.debugLogEnabled = true;
                    int maxLines = cfg.optInt(StringResolver._se_v1("").intern());
                    // Any value up to 10, including a missing one, is raised to 10. For example, 4
                    // becomes 10 and 50 stays 50.
                    if (maxLines <= 10) {
                        maxLines = 10;
                    }
                    ActionDispatcher.apply(context,
                            new PrefEntry[]{PrefEntry.createIntZeroCommitB().setValue(Integer.valueOf(maxLines))});
                } else {
                    CoreBootstrap.debugLogEnabled = false;
                    // Deletion runs on the executor, so this method returns before the files are
                    // gone.
                    ExecutorManager.execute("", new TaskCallback() {
                        @Override
                        public void runTask() {
                            LogFile.clearFiles();
                        }
                    });
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * params[0] must be a Bundle[] and params[1] an Object[], paired by index, and the data array
     * must be at least as long as the bundle array. With fewer than two params, the method logs
     * and returns without writing. All entries go to ActionDispatcher.apply in one call.
     */
    public static void submitBatch(Context context, Object... params) {
        if (params == null || params.length <= 1) {
            Logger2.errorFile(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            return;
        }
        Bundle[] bundles = (Bundle[]) params[0];
        Object[] dataArray = (Object[]) params[1];
        PrefEntry[] requests = new PrefEntry[bundles.length];
        for (int i = 0; i < bundles.length; i++) {
            requests[i] = buildRequest(bundles[i], dataArray[i]);
        }
        ActionDispatcher.apply(context, requests);
    }

    /**
     * Passes the thread and throwable straight to the CrashHandler singleton.
     */
    public static void handleUncaught(Thread thread, Throwable ex) {
        CrashHandler.getInstance().handleCrash(thread, ex);
    }

    public static boolean isEnabled() {
        return CoreEvents.enabled;
    }

    /**
     * Returns null for a null response. Otherwise slot 0 holds a Bundle with seven response fields
     * and slot 1 holds the header map as returned. The Bundle is filled after it is placed in the
     * array, which works because the same reference is stored.
     */
    private static Object[] packResponse(HttpResponse resp) {
        if (resp == null) {
            return null;
        }
        Object[] result = new Object[2];
        Bundle b = new Bundle();
        Map<String, Object> headers = resp.getResponseHeaders();
        result[0] = b;
        result[1] = headers;
        b.putString(StringResolver._se_v1("").intern(), resp.getUrl());
        b.putString(StringResolver._se_v1("").intern(), resp.getResponseBody());
        b.putInt(StringResolver._se_v1("").intern(), resp.getType());
        b.putLong(StringResolver._se_v1("").intern(), resp.getExpiredTime());
        b.putBoolean(StringResolver._se_v1("").intern(), resp.isInCache());
        b.putInt(StringResolver._se_v1("").intern(), resp.getResponseCode());
        b.putInt(StringResolver._se_v1("").intern(), resp.getStatusCode());
        return result;
    }

    /**
     * Same as loadEntity, except the entry is read through ActionDispatcher.readSync.
     */
    public static <T> T fetchEntity(Context context, Bundle bundle, Object... params) {
        PrefEntry req = buildRequest(bundle, params[0]);
        return (T) ActionDispatcher.readSync(context, req);
    }

    public static String getDeviceId(Context context) {
        return ChannelManager.getInstance().queryLoginString(context);
    }

    /**
     * getJSONObject throws when the nested object is missing, and that is caught and logged as a
     * warning with the exception message. Only states 0 and 1 act.
     */
    public static void applyToggle(Context context, JSONObject body) {
        String tag = StringResolver._se_v1("").intern();
        try {
            JSONObject payload = body.getJSONObject(StringResolver._se_v1("").intern());
            Logger2.debug(tag, StringResolver._se_v1("").intern() + payload);
            // -1 is the default here, so both a missing field and an explicit -1 log a warning and
            // return with no report.
            int state = payload.optInt(StringResolver._se_v1("").intern(), -1);
            if (state == -1) {
                Logger2.warn(tag, "");
                return;
            }
            if (state == 0) {
                Logger2.debug(tag, StringResolver._se_v1("").intern());
                CoreEvents.reportIntValue(context, state);
            } else if (state == 1) {
                Logger2.debug(tag, StringResolver._se_v1("").intern());
                CoreEvents.reportIntValue(context, state);
                DataSyncManager md = DataSyncManager.getInstance();
                md.sendAck(context, ReportHelper.getUid(context));
                DataSyncManager.deleteCachedFile(context, context.getPackageName());
            } else {
                Logger2.warn(tag, StringResolver._se_v1("").intern() + state);
            }
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb = sb.append(StringResolver._se_v1("").intern());
            sb = sb.append(e.getMessage());
            Logger2.warn(tag, sb.toString());
        }
    }

    /**
     * Same pairing rules as submitBatch, but the entries are written through
     * ActionDispatcher.applySync.
     */
    public static void submitBatchUpdate(Context context, Object... params) {
        if (params == null || params.length <= 1) {
            Logger2.errorFile(StringResolver._se_v1("").intern(),
                    StringResolver._se_v1("").intern());
            return;
        }
        Bundle[] bundles = (Bundle[]) params[0];
        Object[] dataArray = (Object[]) params[1];
        PrefEntry[] requests = new PrefEntry[bundles.length];
        for (int i = 0; i < bundles.length; i++) {
            requests[i] = buildRequest(bundles[i], dataArray[i]);
        }
        ActionDispatcher.applySync(context, requests);
    }

    /**
     * && binds tighter than ||, so this is true when the initialized flag is TRUE, or when
     * initResult is non-null and equal to 0. Boolean.TRUE.equals also returns false for a null
     * flag.
     */
    public static boolean isAllowed() {
        return Boolean.TRUE.equals(CoreBootstrap.initialized)
                || CoreBootstrap.initResult != null && CoreBootstrap.initResult.intValue() == 0;
    }

    /**
     * Returns ChannelManager's registration-flags value unchanged.
     */
    public static long getCacheTimeout() {
        return ChannelManager.getInstance().getRegFlags();
    }

    /**
     * Returns the cached pair from JCoreEventHandler as is.
     */
    public static Pair<String, Long> getChannelInfo(Context context) {
        return JCoreEventHandler.getCachedPair(context);
    }

    /**
     * Same pairing rules as submitBatch, but the entries are written through
     * ActionDispatcher.applyCommit.
     */
    public static void submitBatchDelete(Context context, Object... params) {
        if (params == null || params.length <= 1) {
            Logger2.errorFile(StringResolver._se_v1("").intern(),
                    StringResolver._se_v1("").intern());
            return;
        }
        Bundle[] bundles = (Bundle[]) params[0];
        Object[] dataArray = (Object[]) params[1];
        PrefEntry[] requests = new PrefEntry[bundles.length];
        for (int i = 0; i < bundles.length; i++) {
            requests[i] = buildRequest(bundles[i], dataArray[i]);
        }
        ActionDispatcher.applyCommit(context, requests);
    }

    /**
     * The sync flag is read before the request is built. The caller gets the two-slot array from
     * packResponse, or null when the response is null or anything throws, and throws are logged to
     * file.
     */
    public static Object[] sendHttpRequest(Context context, Bundle bundle, Object... params) {
        try {
            boolean sync = bundle.getBoolean(StringResolver._se_v1("").intern());
            HttpRequest httpRequest = createHttpRequest(bundle, params);
            HttpResponse resp = HttpUtils.httpResponse(context, httpRequest, sync);
            return packResponse(resp);
        } catch (Throwable t) {
            StringBuilder sb = new StringBuilder();
            sb = sb.append(StringResolver._se_v1("").intern());
            sb = sb.append(t);
            Logger2.errorFile(StringResolver._se_v1("").intern(), sb.toString());
            return null;
        }
    }

    /**
     * Returns ChannelManager's map directly, keyed by integer.
     */
    public static Map<Integer, Bundle> getCachedBundles() {
        return ChannelManager.getInstance().getPInfoMap();
    }
}
