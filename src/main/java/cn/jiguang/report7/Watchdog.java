/*
 * Starts an AnrMonitor that checks every 10000 milliseconds and does not ignore debuggers, and
 * hands each reported stall to CrashHandler as an AnrTask.
 */
package cn.jiguang.report7;

import android.content.Context;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.uuid.AnrReport;
import cn.jiguang.uuid.ErrorContext;

public class Watchdog {

    private static AnrMonitor instance;
    private static final Object lock = new Object();

    /**
     * Each call creates and starts a new monitor thread and overwrites instance; the lock only
     * serializes concurrent calls.
     */
    public static void start2(Context context) {
        synchronized (lock) {
            instance = new AnrMonitor(10000, false, new AnrMonitor.AnrListener() {
                @Override
                public void onAnr(AnrReport reportInfo) {
                    reportAnr(reportInfo);
                }
            }, context);
            instance.start();
        }
    }

    private static void reportAnr(AnrReport info) {
        ErrorContext builder = new ErrorContext();
        builder.setType(StringResolver._se_v1("").intern());
        // The report's own time is passed as the task time.
        AnrTask task = new AnrTask(builder, info, info.getTime(), true);
        CrashHandler.getInstance().handleCrash(task);
    }
}
