package cn.jiguang.device2;

import static org.junit.Assert.*;

import android.content.Context;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// J18: the hardware profile (the /proc and /sys paths are hidden, so CPU values are -1 or "").
@RunWith(RobolectricTestRunner.class)
public class HardwareProfileTest {

    @Test
    public void profileFromDisplayAndStorage() {
        Context context = RuntimeEnvironment.getApplication();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        assertEquals("" + metrics.widthPixels + metrics.heightPixels, DeviceInfo.getScreenSize(context));
        assertTrue(DeviceInfo.getScreenSizeInches(context) > 0);
        assertEquals(-1, DeviceInfo.countCpuCores());
        assertNotNull(DeviceInfo.collectDeviceInfo(context));
        assertNull(DeviceInfo.collectDeviceInfo(null));
    }
}
