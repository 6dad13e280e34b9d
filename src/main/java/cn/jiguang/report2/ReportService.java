/*
 * Sends stored statistics and stored wake records as a single BaseTask, kept as one shared
 * instance. The run is allowed every time, and its interval check goes to PrefsCache. finishTask
 * reads settings, which only clearCache assigns, so clearCache must have run on this instance
 * before finishTask. getName also marks WakeReportManager as reported.
 */
package cn.jiguang.report2;

import android.annotation.SuppressLint;
import android.content.Context;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.action2.BaseTask;
import cn.jiguang.action2.CoreBridge;
import cn.jiguang.action2.PrefsCache;
import cn.jiguang.component.ConfigStore;
import cn.jiguang.component.PushServiceHelper;
import cn.jiguang.component.WakeReportManager;
import cn.jiguang.config.ReportPolicy;
import cn.jiguang.log3.Logger2;

import org.json.JSONArray;

public class ReportService extends BaseTask {
    /**
     * The volatile field together with the second null check inside the lock ensures that racing
     * callers of getInstance all get the same instance.
     */
    @SuppressLint({"StaticFieldLeak"})
    private static volatile ReportService instance;
    private Context appContext;
    private ReportPolicy settings;

    public static ReportService getInstance() {
        if (instance == null) {
            synchronized (ReportService.class) {
                if (instance == null) {
                    instance = new ReportService();
                }
            }
        }
        return instance;
    }

    @Override
    protected boolean checkCache(Context context, String name) {
        return PrefsCache.isIntervalElapsedByKey(context, name);
    }

    @Override
    protected void finishTask(Context context, String name) {
        String tag = StringResolver._se_v1("").intern();
        // The two data sets are handled independently, each behind its own policy flag. For each,
        // the data is sent and its storage cleared only when something was loaded, so an empty
        // load keeps the data and sends nothing.
        if (this.settings.compressed) {
            JSONArray loadStats = PushServiceHelper.loadStats(context);
            if (loadStats == null || loadStats.length() == 0) {
                Logger2.debug(tag, StringResolver._se_v1("").intern());
            } else {
                Logger2.debug(tag, StringResolver._se_v1("").intern() + loadStats);
                CoreBridge.reportObject(context, loadStats);
                PushServiceHelper.clearStorage(context);
                // When both sets have data, super.finishTask is called twice in one run, once per
                // report.
                super.finishTask(context, name);
            }
        } else {
            Logger2.warn(tag, StringResolver._se_v1("").intern());
        }
        if (this.settings.encrypted) {
            JSONArray loadWakeRecords = WakeReportManager.loadWakeRecords(context);
            if (loadWakeRecords == null || loadWakeRecords.length() == 0) {
                Logger2.debug(tag, StringResolver._se_v1("").intern());
                return;
            }
            Logger2.debug(tag, StringResolver._se_v1("").intern() + loadWakeRecords);
            CoreBridge.reportObject(context, loadWakeRecords);
            WakeReportManager.clearWakeRecords(context);
            super.finishTask(context, name);
        } else {
            Logger2.warn(tag, StringResolver._se_v1("").intern());
        }
    }

    @Override
    protected String getName(Context context) {
        this.appContext = context;
        // Besides naming the task, this sets the shared WakeReportManager flag every time the name
        // is requested.
        WakeReportManager.wakeReported = true;
        return StringResolver._se_v1("").intern();
    }

    @Override
    protected boolean isAllowed(Context context, String name) {
        return true;
    }

    @Override
    protected void clearCache(Context context, String name) {
        this.settings = ConfigStore.loadPolicy(context);
        super.clearCache(context, name);
    }
}
