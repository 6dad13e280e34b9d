/*
 * Background thread that detects stalls on the thread that timeSource.post runs tasks on. Each
 * round it adds the wait time to a counter and, if the counter was zero, posts a task that resets
 * the counter and the reported flag. If the counter is still non-zero after sleeping, the posted
 * task has not run, so a stall is assumed, checked against ActivityManager's error-state list when
 * a manager is available, and reported once to the listener. The reset task re-arms reporting once
 * it finally runs.
 */
package cn.jiguang.report7;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.executor.TaskCallback;
import cn.jiguang.log2.Logger2;
import cn.jiguang.uuid.AnrReport;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

final class AnrMonitor extends Thread {

    /**
     * Milliseconds waited without an answer; zero means the last posted reset task has run.
     */
    private final AtomicLong idleCounter = new AtomicLong(0L);
    private final AtomicBoolean anrReported = new AtomicBoolean(false);

    private final TaskCallback resetListener = new TaskCallback() {
        @Override
        public void runTask() {
            idleCounter.set(0L);
            anrReported.set(false);
        }
    };
    private final Context context;
    private final boolean ignoreDebugger;
    private final AnrListener listener;
    private final long interval;
    private final TimeSource timeSource;

    AnrMonitor(long interval, boolean ignoreDebugger, AnrListener listener, Context context) {
        this(interval, ignoreDebugger, listener, new SystemTimeSource(), context);
    }

    AnrMonitor(long interval, boolean ignoreDebugger, AnrListener listener, TimeSource timeSource, Context context) {
        this.ignoreDebugger = ignoreDebugger;
        this.listener = listener;
        this.interval = interval;
        this.timeSource = timeSource;
        this.context = context;
    }

    public interface AnrListener {
        void onAnr(AnrReport reportInfo);
    }

    @Override
    public void run() {
        String TAG = StringResolver._se_v1("").intern();
        setName(StringResolver._se_v1("")
                .intern());

        long waitTime = interval;
        while (!isInterrupted()) {
            // Posting only at zero keeps at most one reset task pending; with interval 10000 and a
            // blocked target the counter grows to 10000, 20000 and so on with no new posts.
            boolean needPost = (idleCounter.get() == 0L);
            idleCounter.addAndGet(waitTime);

            // Post only if counter is 0 which means that is being handled or idle
            if (needPost) {
                timeSource.post(resetListener);
            }

            try {
                Thread.sleep(waitTime);
            } catch (InterruptedException e) {
                // The interrupt flag is restored before the thread exits the loop.
                Thread.currentThread().interrupt();
                Logger2.warn(TAG, String.format(StringResolver._se_v1("")
                        .intern(), e.getMessage()));
                return;
            }

            if (idleCounter.get() != 0L && !anrReported.get()) {
                // When ignoreDebugger is false and a debugger is attached or awaited, nothing is
                // reported, but the flag is still set so the warning is logged once per stall.
                if (ignoreDebugger || (!Debug.isDebuggerConnected() && !Debug.waitingForDebugger())) {
                    boolean isAnr = true;

                    ActivityManager activityManager = (ActivityManager) context.getSystemService(StringResolver._se_v1("")
                            .intern());
                    if (activityManager != null) {
                        List<ActivityManager.ProcessErrorStateInfo> processesInErrorState = activityManager.getProcessesInErrorState();
                        // A null list skips the round without setting anrReported, so the same
                        // stall is checked again after the next sleep.
                        if (processesInErrorState == null) {
                            continue;
                        }

                        // With a manager, a report needs at least one process in the
                        // NOT_RESPONDING state; without one, isAnr stays true and the stall is
                        // reported.
                        isAnr = false;
                        for (ActivityManager.ProcessErrorStateInfo process : processesInErrorState) {
                            if (process.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                                isAnr = true;
                                break;
                            }
                        }
                    }
                    if (!isAnr) {
                        continue;
                    }

                    Logger2.warn(TAG, StringResolver._se_v1("")
                            .intern());
                    String exception = StringResolver._se_v1("")
                            .intern() + interval + StringResolver._se_v1("").intern();
                    AnrReport info = new AnrReport(exception, timeSource.now());
                    listener.onAnr(info);

                    waitTime = interval;
                } else {
                    Logger2.warn(TAG, StringResolver._se_v1("")
                            .intern());
                }
                // Setting the flag stops repeat reports of one stall until the reset task runs and
                // clears it.
                anrReported.set(true);
            }
        }
    }
}
