package cn.jiguang.dy;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jiguang.action2.CoreBridge;
import cn.jiguang.log.JLogger;
import cn.jiguang.report5.EventType;

import org.json.JSONObject;

// Reports the plugin lifecycle events (request, download, decrypt, ...) when the server turned the reports on
public class ReportManager {
    private static final String PREFS = "cn.jiguang.dy.report";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_FORCED = "forced";
    private static volatile ReportManager instance;

    public static ReportManager getInstance() {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    public void setForced(Context context, boolean forced) {
        prefs(context).edit().putBoolean(KEY_FORCED, forced).apply();
    }

    // status: 0 started, 1 succeeded, 2 failed (detail says why); failures go out when forced even if reports are off
    public void report(Context context, int cacheId, int cacheVersion, EventType event, int status, String detail) {
        try {
            SharedPreferences sp = prefs(context);
            if (!sp.getBoolean(KEY_ENABLED, false) && !(status == 2 && sp.getBoolean(KEY_FORCED, false))) {
                return;
            }
            JSONObject json = new JSONObject();
            json.put(ReportKeys.KEY_CACHE_ID, cacheId);
            json.put(ReportKeys.KEY_CACHE_VERSION, cacheVersion);
            json.put(ReportKeys.KEY_EVENT, event.code);
            json.put(ReportKeys.KEY_EVENT_NAME, event.value);
            json.put(ReportKeys.KEY_STATUS, status);
            if (detail != null) {
                json.put(ReportKeys.KEY_DETAIL, detail);
            }
            json.put(ReportKeys.KEY_TIMESTAMP, System.currentTimeMillis());
            CoreBridge.reportObject(context, json);
        } catch (Throwable e) {
            JLogger.error("ReportManager", "report failed: " + e);
        }
    }
}
