package cn.jiguang.report7;

import static org.junit.Assert.*;

import android.content.Context;

import cn.jiguang.executor.TaskCallback;
import cn.jiguang.internal.JConstants;
import cn.jiguang.uuid.AnrReport;

import java.util.concurrent.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashCaptureTest {

    // An uncaught throwable goes through the crash handler (report built and saved) and on to the handler before it.
    @Test
    public void uncaughtThrowableIsHandedOnToThePreviousHandler() {
        Context context = RuntimeEnvironment.getApplication();
        JConstants.mApplicationContext = context;
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        Object[] seen = new Object[2];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            seen[0] = t;
            seen[1] = e;
        });
        try {
            CrashHandler.getInstance().register();
            assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
            RuntimeException boom = new RuntimeException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
            assertSame(Thread.currentThread(), seen[0]);
            assertSame(boom, seen[1]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
            JConstants.mApplicationContext = null;
        }
    }

    // Reported once: when the watched thread does not run the monitor's reset task within the interval, an ANR report names that thread.
    @Test
    public void blockedThreadIsReportedAsAnr() throws Exception {
        Thread watched = new Thread("watched");
        TimeSource blocked = new TimeSource() {
            @Override
            public void post(TaskCallback task) {
            }

            @Override
            public Thread now() {
                return watched;
            }
        };
        BlockingQueue<AnrReport> reports = new LinkedBlockingQueue<>();
        AnrMonitor monitor = new AnrMonitor(50, true, reports::add, blocked, RuntimeEnvironment.getApplication());
        monitor.start();
        try {
            AnrReport report = reports.poll(5, TimeUnit.SECONDS);
            assertSame(watched, report.getTime());
            Thread.sleep(300);
            assertEquals(0, reports.size());
        } finally {
            monitor.interrupt();
        }
    }
}
