package cn.jiguang.report2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.jiguang.component.WakeReportManager;
import cn.jiguang.config.IntentTarget;
import cn.jpush.android.service.DaemonService;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// J17 a periodic reporter's life cycle (ReportService), J18 wake-up of other apps; both follow the report policy,
// which nothing in the program stores, so its defaults hold.
@RunWith(RobolectricTestRunner.class)
public class ReportTasksTest {

    @Test
    public void policyGatesWakingAndEachTargetsDaemonServiceIsStarted() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse((Boolean) WakeupTask.checkEnabled(app));

        IntentTarget other = new IntentTarget("com.other.app", "com.other.app", 30);
        other.flags = Intent.FLAG_FROM_BACKGROUND;
        WakeupTask.buildResults(app, Arrays.asList(other, new IntentTarget(app.getPackageName(), "", 30)));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.other.app", started.getComponent().getPackageName());
        assertEquals(DaemonService.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void reportServiceKeepsTheWakeRecordsUnderTheDefaultPolicy() {
        Application app = RuntimeEnvironment.getApplication();
        WakeReportManager.cacheWakeEntry(app, "com.other.app");
        assertEquals(1, WakeReportManager.loadWakeRecords(app).length());

        ReportService service = ReportService.getInstance();
        String name = service.getName(app);
        service.clearCache(app, name);
        service.finishTask(app, name);
        assertEquals(1, WakeReportManager.loadWakeRecords(app).length());
    }
}
