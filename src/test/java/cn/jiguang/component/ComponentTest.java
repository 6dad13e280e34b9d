package cn.jiguang.component;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.jiguang.config.IntentTarget;
import cn.jpush.android.service.DownloadProvider;
import cn.jpush.android.service.WakedResultReceiver;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComponentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    public static class HostWakeReceiver extends WakedResultReceiver {
        static HashMap<String, Object> last;

        @Override
        public void onWakeMap(HashMap<String, Object> map) {
            last = map;
        }
    }

    // J1: the host's WakedResultReceiver (a manifest receiver) is told the wake type; the report policy, which nothing
    // in the program stores, keeps wake reports off, so no record is kept.
    @Test
    public void wakeIsReportedToTheHost() throws Exception {
        ActivityInfo receiver = new ActivityInfo();
        receiver.name = HostWakeReceiver.class.getName();
        receiver.packageName = app.getPackageName();
        shadowOf(app.getPackageManager()).addOrUpdateReceiver(receiver);
        Field cached = cn.jiguang.device.DeviceInfo.class.getDeclaredField("packageInfo");
        cached.setAccessible(true);
        cached.set(null, null);
        WakeReportManager.reportWake(app, new Bundle(), 3);
        assertTrue(HostWakeReceiver.last.containsValue(3));
        Thread.sleep(200); // a record would be written on the core's worker thread
        assertNull(WakeReportManager.loadWakeRecords(app));
    }

    // J2: the SDK's provider is switched off and on again in the host package.
    @Test
    public void componentSwitchTurnsTheProviderOffAndOn() {
        ComponentName provider = new ComponentName(app, DownloadProvider.class);
        ComponentEnabler.setComponentsEnabled(app, false);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(provider));
        ComponentEnabler.setComponentsEnabled(app, true);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(provider));
    }

    // J3 (the expected key is hidden: no key matches); J4: only an exported, enabled, translucent activity starts.
    @Test
    public void keyCheckAndTargetActivityCheck() {
        assertFalse(ComponentEnabler.isKeyMatched(app));
        String pkg = app.getPackageName();
        assertTrue(ComponentEnabler.canStartActivity(app, pkg, new Intent().setClassName(pkg, "cn.jpush.android.service.DActivity"), true));
        assertFalse(ComponentEnabler.canStartActivity(app, pkg, new Intent().setClassName(pkg, "org.cocos2dx.javascript.AppActivity"), true));
    }

    // J5: the stored target list drops the entry of (action, category) and adds it back when the status is 1.
    @Test
    public void targetListUpdate() {
        String stored = PushServiceHelper.serializeEntries(Arrays.asList(new IntentTarget("a", "x", 28), new IntentTarget("b", "y", 30)));
        List<IntentTarget> off = RecordListUpdater.updateRecords(stored, "a", "x", 0);
        assertEquals(1, off.size());
        assertEquals("b", off.get(0).action);
        List<IntentTarget> on = RecordListUpdater.updateRecords(stored, "a", "x", 1);
        assertEquals(Arrays.asList("b", "a"), Arrays.asList(on.get(0).action, on.get(1).action));
    }
}
