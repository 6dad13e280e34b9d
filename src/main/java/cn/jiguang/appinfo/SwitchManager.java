/*
 * Keeps a process-wide on/off switch and the time after which it should be refreshed from a
 * server. On the first check, checkEnabled loads the cached value from SharedPreferences and, if
 * the refresh time has passed, queues a FetchTask on the executor. The task posts app key and SDK
 * version info to SWITCH_URL, and applyConfig parses a successful reply. applyConfig then clamps
 * the refresh interval, writes the cache and updates memory through updateState, which raises
 * event 81 when the value changes. The static checked flag makes this load-and-fetch sequence run
 * at most once per process.
 */
package cn.jiguang.appinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.executor.ExecutorManager;
import cn.jiguang.internal.ActionManager;
import cn.jiguang.internal.JConstants;
import cn.jiguang.log2.Logger2;
import cn.jiguang.report6.ReportSender;
import cn.jiguang.report6.SendResult;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 功能开关管理器
 */
public class SwitchManager {
    /**
     * Epoch milliseconds after which a refresh is due; while it is still 0, as with an empty
     * cache, the first check always fetches.
     */
    private static long nextFetchTime = 0;
    /**
     * Starts false; writers swap in a new AtomicBoolean instead of calling set, so readers see
     * whichever instance the field currently holds.
     */
    private static AtomicBoolean enabled = new AtomicBoolean(false);
    /**
     * Request target; fetchSwitch returns -1 without sending anything when this is empty.
     */
    private static final String SWITCH_URL = cn.jiguang.codec.StringDecoder.decode(new byte[0]);

    /**
     * Null means no check has run in this process; once TRUE, checkEnabled only returns the
     * in-memory value.
     */
    private static Boolean checked = null;

    /**
     * Background job queued by checkEnabled; it performs one request and logs any non-zero result
     * code.
     */
    private static class FetchTask extends cn.jiguang.executor.TaskCallback {
        private Context context;

        FetchTask(Context context) {
            this.taskName = StringResolver._se_v1("").intern();
            this.context = context;
        }

        @Override // cn.jiguang.executor.TaskCallback
        public void runTask() {
            String msg = StringResolver._se_v1("").intern();
            String str = StringResolver._se_v1("").intern();
            Logger2.debug(str, msg);

            int iA = fetchSwitch(this.context);
            if (iA != 0) {
                Logger2.warn(str, StringResolver._se_v1("").intern() + iA);
            }
        }

        // 返回 0 表示成功，-2 表示请求结果为 -3，其余情况返回 -1
        private int fetchSwitch(Context context) {
            String strAppKey;
            boolean appKeyEmpty;
            // A failure while reading the app key ends the fetch with -1 before a body is built.
            try {
                strAppKey = AppInfoHelper.getAppKey(context);
                appKeyEmpty = TextUtils.isEmpty(strAppKey);
            } catch (Throwable th) {
                return -1;
            }
            String tag = StringResolver._se_v1("").intern();
            JSONObject jSONObject;
            SendResult sendResultA;
            String strB;
            int iA;
            try {
                if (appKeyEmpty) {
                    Logger2.warn(tag, StringResolver._se_v1("").intern());
                    return -1;
                }
                String strE = SwitchManager.SWITCH_URL;
                jSONObject = new JSONObject();
                // The SDK type and version info fills the request body; if it cannot be written,
                // the request is abandoned.
                if (!ActionManager.getInstance().wrapSdkTypeVersionInfo(jSONObject)) {
                    Logger2.warn(tag, StringResolver._se_v1("").intern());
                    return -1;
                }
                // The app key and the extra fixed field are added only when the version info put
                // at least one entry into the body.
                if (jSONObject.length() > 0) {
                    jSONObject.put(StringResolver._se_v1("").intern(), strAppKey);
                    jSONObject.put(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
                }
                Logger2.debug(tag, StringResolver._se_v1("").intern() + strE + StringResolver._se_v1("").intern() + jSONObject.toString());
                if (TextUtils.isEmpty(strE)) {
                    Logger2.warn(tag, StringResolver._se_v1("").intern());
                    return -1;
                }
                sendResultA = ReportSender.postEncoded(strE, jSONObject.toString(), context, false, 3, 3);
                int iA3 = sendResultA.getCode();
                strB = sendResultA.getBody();
                Logger2.debug(tag, StringResolver._se_v1("").intern() + iA3 + StringResolver._se_v1("").intern() + strB);
                iA = sendResultA.getCode();
                // A send code of -3 is reported as -2 so the task's log can tell it apart from
                // other failures.
                if (iA == -3) {
                    return -2;
                }
            } catch (Throwable th) {
                return -1;
            }
            String str = StringResolver._se_v1("").intern();
            try {
                // Code 0 with a body parses it and applies it; code 0 with an empty body still
                // returns 0 but changes nothing. A JSON parse error is swallowed and gives -1, and
                // every non-zero code also ends at -1 after logging.
                if (iA != -1) {
                    if (iA == 0) {
                        if (!TextUtils.isEmpty(strB)) {
                            SwitchManager.applyConfig(context, new JSONObject(strB));
                        }
                        return 0;
                    }
                    Logger2.debug(tag, str + jSONObject.toString() + StringResolver._se_v1("").intern());
                } else {
                    Logger2.debug(tag, str + jSONObject.toString() + StringResolver._se_v1("").intern() + sendResultA.getBody());
                }
            } catch (Throwable th) {
                // 忽略解析或日志异常
            }
            return -1;
        }
    }

    /**
     * Persists the "flag, separator, time" string built by applyConfig for loadCache to read back;
     * apply() writes asynchronously, and failures are only logged.
     */
    private static void saveCache(Context context, String str) {
        String str2 = StringResolver._se_v1("").intern();
        try {
            Logger2.debug(str2, StringResolver._se_v1("").intern() + str);
            SharedPreferences.Editor editorEdit = context.getSharedPreferences(StringResolver._se_v1("").intern(), 0).edit();
            editorEdit.putString(StringResolver._se_v1("").intern(), str);
            editorEdit.apply();
        } catch (Throwable th) {
            Logger2.warn(str2, StringResolver._se_v1("").intern() + th.getMessage());
        }
    }

    /**
     * Sets the next fetch time and replaces the flag. Event 81, carrying the new value in a
     * Bundle, is sent only when the value differs: false then true fires it, true then true does
     * not.
     */
    private static void updateState(Context context, boolean z2, long j) {
        nextFetchTime = j;
        boolean current = enabled.get();
        String str = StringResolver._se_v1("").intern();
        if (current != z2) {
            Logger2.debug(str, StringResolver._se_v1("").intern() + z2);
            if (!z2) {
                enabled = new AtomicBoolean(z2);
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean(StringResolver._se_v1("").intern(), z2);
            JCoreManager.onEvent(context, "", 81, null, bundle);
        }
        if (z2) {
            Logger2.error(str, StringResolver._se_v1("").intern());
        }
        enabled = new AtomicBoolean(z2);
        Logger2.info(str, StringResolver._se_v1("").intern() + z2 + StringResolver._se_v1("").intern() + nextFetchTime);
    }

    private static void applyConfig(Context context, JSONObject jSONObject) {
        String str = StringResolver._se_v1("").intern();
        if (jSONObject == null) {
            return;
        }
        try {
            // The switch is on only when the integer field is exactly 1; a missing field reads as
            // 0, which means off.
            boolean z2 = jSONObject.optInt(StringResolver._se_v1("").intern()) == 1;
            // The interval is in seconds and defaults to 43200 when absent.
            long jOptLong = jSONObject.optLong(StringResolver._se_v1("").intern(), 43200L);
            Logger2.debug(str, StringResolver._se_v1("").intern() + z2 + StringResolver._se_v1("").intern() + jOptLong);
            // 拉取间隔（秒）限制在 0 到 86400 之间
            long nextTime = (jOptLong <= 0 ? 0L : jOptLong >= 86400 ? 86400L : jOptLong) * 1000 + System.currentTimeMillis();
            // The cache is written before memory is updated, and both use the same clamped time.
            saveCache(context, z2 + StringResolver._se_v1("").intern() + nextTime);
            updateState(context, z2, nextTime);
        } catch (Throwable th) {
            Logger2.warn(str, StringResolver._se_v1("").intern() + th.getMessage());
        }
    }

    /**
     * Expects two parts after the split; a missing part or a bad number throws, returns false and
     * leaves state unchanged. Both fields are assigned only after both parses succeed, and any
     * text other than "true" parses as false.
     */
    private static boolean loadCache(Context context) {
        String str = StringResolver._se_v1("").intern();
        try {
            String string = context.getSharedPreferences(StringResolver._se_v1("").intern(), 0).getString(StringResolver._se_v1("").intern(), "");
            Logger2.info(str, StringResolver._se_v1("").intern() + string);
            if (TextUtils.isEmpty(string)) {
                return false;
            }
            String[] strArrSplit = string.split(StringResolver._se_v1("").intern());
            boolean z2 = Boolean.parseBoolean(strArrSplit[0]);
            long jParseLong = Long.parseLong(strArrSplit[1]);
            Logger2.debug(str, StringResolver._se_v1("").intern() + z2 + StringResolver._se_v1("").intern() + jParseLong);
            nextFetchTime = jParseLong;
            enabled = new AtomicBoolean(z2);
            return true;
        } catch (Throwable th) {
            Logger2.warn(str, StringResolver._se_v1("").intern() + th);
            return false;
        }
    }

    /**
     * With an empty app key, the memory value is returned without any check. A check happens only
     * when defaultCode matches SDK_VERSION_INT and none has run yet. If version info cannot be
     * built, checked is set so no check is tried again. A null context or any exception falls back
     * to the memory value.
     */
    public static boolean isEnabled() {
        try {
            Context appContext = JConstants.getAppContext(null);
            if (TextUtils.isEmpty(AppInfoHelper.getAppKey(appContext))) {
                return enabled.get();
            }
            if (cn.jiguang.startup.CoreBootstrap.defaultCode == JConstants.SDK_VERSION_INT && checked == null) {
                if (ActionManager.wrapSdkTypeVersionInfo(new JSONObject())) {
                    if (appContext != null) {
                        return checkEnabled(appContext);
                    }
                } else {
                    checked = Boolean.TRUE;
                }
            }
        } catch (Throwable th) {
            String msg = StringResolver._se_v1("").intern() + th;
            Logger2.debug(StringResolver._se_v1("").intern(), msg);
        }
        return enabled.get();
    }

    /**
     * True only for codes 1, 3, 4 and 5.
     */
    public static boolean isActiveCode(int i2) {
        return i2 == 1 || i2 == 4 || i2 == 5 || i2 == 3;
    }

    /**
     * Synchronized so only the first caller loads the cache and schedules a fetch. checked is set
     * first, so a failed fetch is not retried in this process. The result reflects the cache, and
     * the async fetch shows only on later calls.
     */
    public static synchronized boolean checkEnabled(Context context) {
        if (checked != null) {
            return enabled.get();
        }
        checked = Boolean.TRUE;
        loadCache(context);
        // A cached time still in the future suppresses the request; the comparison is strict.
        if (System.currentTimeMillis() > nextFetchTime) {
            ExecutorManager.execute(StringResolver._se_v1("").intern(), new FetchTask(context), 0, false);
        } else {
            if (enabled.get()) {
                Logger2.error("", StringResolver._se_v1("").intern());
            }
            Logger2.debug("", StringResolver._se_v1("").intern());
        }
        return enabled.get();
    }

    /**
     * Returns 1 when a channel name is set and 0 otherwise.
     */
    public static int getPlatformFlag() {
        return !TextUtils.isEmpty(cn.jiguang.startup.CoreBootstrap.channelName) ? 1 : 0;
    }
}
