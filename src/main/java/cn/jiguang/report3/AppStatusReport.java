package cn.jiguang.report3;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.action2.CoreBridge;
import cn.jiguang.appinfo3.PackageHelper;
import cn.jiguang.log3.Logger2;

import org.json.JSONObject;

// App-status report the cloud config asks for: which of the listed packages are installed
public class AppStatusReport {
    private static final String PREFS = "cn.jiguang.report3.AppStatusReport";
    private static final String KEY_ENTRIES = "entries";
    private static final AppStatusReport instance = new AppStatusReport();
    private volatile ReportConfig callback;

    public static AppStatusReport getInstance() {
        return instance;
    }

    public ReportConfig getCallback() {
        return callback;
    }

    public void setCallback(ReportConfig config) {
        callback = config;
    }

    // The entries of the last report, for a config whose source has not changed
    public String loadData(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ENTRIES, "");
    }

    // entries: package names separated by commas
    public void runTask(final Context context, final String entries) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_ENTRIES, entries).apply();
        CoreBridge.postBackgroundTask(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject status = new JSONObject();
                    for (String name : entries.split(",")) {
                        if (!TextUtils.isEmpty(name.trim())) {
                            status.put(name.trim(), PackageHelper.isPackageInstalled(context, name.trim()) ? 1 : 0);
                        }
                    }
                    JSONObject json = new JSONObject();
                    json.put("type", "app_status");
                    json.put("time", System.currentTimeMillis());
                    json.put("data", status);
                    CoreBridge.reportObject(context, json);
                } catch (Throwable e) {
                    Logger2.warn("AppStatusReport", "report failed: " + e);
                }
            }
        });
    }

    public static class ReportConfig {
        private String source;
        private String entries;
        private boolean enabled;

        public ReportConfig setSource(String source) {
            this.source = source;
            return this;
        }

        public ReportConfig setEntries(String entries) {
            this.entries = entries;
            return this;
        }

        public ReportConfig setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public String getSource() {
            return source;
        }
    }
}
