/*
 * Counts SDK API calls per event in a private preferences file and periodically sends the whole
 * tally through ErrorReporter. reportEvent turns an event name into a counter key and queues a
 * ReportTask that increments it. reportPeriodically queues a ReportTask with an empty key, which
 * instead reads all counts, sends them and clears them on success. Both paths run through
 * JCoreHelper.normalExecutor and depend on init having set the shared context and store.
 */
package cn.jpush.android.stats;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.appinfo.CrashGuardTask;
import cn.jpush.android.cache.Key;
import cn.jpush.android.cache.Sp;
import cn.jpush.android.helper.ErrorReporter;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ApiStatReporter {
    private ApiStatReporter() {}

    public static final ApiStatReporter getInstance() {
        return InstanceHolder.instance;
    }

    private Context context;
    private StatStore store;

    /**
     * Only the first call takes effect; later contexts are ignored. Keeping the application
     * context means the singleton holds no activity.
     */
    public void init (Context context) {
        if (this.context == null || store == null) {
            this.context = context.getApplicationContext();
            store = new StatStore(this.context);
        }
    }

    public void reportEvent(Context context, String event) {
        init (context);

        // Map the API event name to its counter key
        String key = "";
        // An event name that matches none of these branches leaves key empty.
        if (event.equals(StringResolver._se_v1("").intern())) {
            key = StringResolver._se_v1("").intern();
        } else if (event.equals(StringResolver._se_v1("").intern())) {
            key = StringResolver._se_v1("").intern();
        } else if (event.equals(StringResolver._se_v1("").intern())) {
            key = StringResolver._se_v1("").intern();
        } else if (event.equals(StringResolver._se_v1("").intern())) {
            key = StringResolver._se_v1("").intern();
        } else if (event.equals(StringResolver._se_v1("").intern())) {
            key = StringResolver._se_v1("").intern();
        } else if (event.equals(StringResolver._se_v1("").intern())) {
            key = StringResolver._se_v1("").intern();
        } else if (event.equals(StringResolver._se_v1("").intern())) {
            key = StringResolver._se_v1("").intern();
        } else if (event.equals(StringResolver._se_v1("").intern())) {
            key = StringResolver._se_v1("").intern();
        } else if (event.equals(StringResolver._se_v1("").intern())) {
            key = StringResolver._se_v1("").intern();
        } else if (event.equals(StringResolver._se_v1("").intern())) {
            key = StringResolver._se_v1("").intern();
        } else if (event.equals(StringResolver._se_v1("").intern())) {
            key = StringResolver._se_v1("").intern();
        } else if (event.equals(StringResolver._se_v1("").intern())) {
            key = StringResolver._se_v1("").intern();
        }
        // ReportTask reads an empty key as a flush request, so unknown events must stop here
        // rather than trigger a report.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        String msg = StringResolver._se_v1("").intern() + key;
        Logger.d(StringResolver._se_v1("").intern(), msg);
        JCoreHelper.normalExecutor(this.context,null, new ReportTask(key));
    }

    /**
     * Reads the context field, so init must have run earlier.
     */
    public void reportPeriodically() {
        long lastReport = Sp.get(context, Key.LastReportApiStatisticTime());
        long now = System.currentTimeMillis();

        // Because of abs, a clock set back by a day or more triggers a report just as elapsed time
        // would.
        long diff = Math.abs(now - lastReport);

        // Zero means no report time was ever stored; otherwise at least 86,400,000 ms must have
        // passed.
        if (lastReport == 0 || diff >= TimeUnit.DAYS.toMillis(1)) {
            JCoreHelper.normalExecutor(context,null, new ReportTask(""));
        } else {
            String msg = StringResolver._se_v1("").intern() + lastReport
                    + StringResolver._se_v1("").intern() + now
                    + StringResolver._se_v1("").intern() + diff;
            Logger.dd(StringResolver._se_v1("").intern(), msg);
        }
    }

    /**
     * The instance is created once, when getInstance first loads this holder class.
     */
    private static class InstanceHolder {
        private static final ApiStatReporter instance = new ApiStatReporter();
    }

    class ReportTask extends CrashGuardTask {
        private String key;

        public ReportTask(String key) {
            this.key = key;
        }

        @Override
        public void execute() {
            // A non-empty key means one increment; the empty key from reportPeriodically means
            // send everything.
            if (!TextUtils.isEmpty(key)) {
                store.increment(key);
            } else {
                Map<String, Integer> all = store.getAllCounts();
                if (all != null && all.size() > 0) {
                    // The time is stored before sending, so a failed report still waits another
                    // day, while its counts stay in the store and keep growing until a send
                    // succeeds.
                    Sp.set(context, Key.LastReportApiStatisticTime().set(System.currentTimeMillis()));
                    boolean isSuccess = ErrorReporter.reportApiStats(context, all);
                    if (isSuccess) {
                        store.clear();
                    }
                }
            }
        }
    }
}
