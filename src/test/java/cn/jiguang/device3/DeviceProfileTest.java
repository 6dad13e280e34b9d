package cn.jiguang.device3;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// J19: the device profile is built once from Build and the app's info.
@RunWith(RobolectricTestRunner.class)
public class DeviceProfileTest {

    @Test
    public void profileOfThisDevice() {
        Context context = RuntimeEnvironment.getApplication();
        DeviceInfo info = DeviceInfo.getInstance(context);
        assertSame(info, DeviceInfo.getInstance(context));
        assertEquals(Build.DEVICE, info.device);
        assertEquals("" + Build.VERSION.SDK_INT, info.sdkVersion);
        assertEquals("" + context.getApplicationInfo().targetSdkVersion, info.targetSdkVersion);
        assertEquals(info.targetSdkVersion, info.toJson().opt(""));
    }
}
