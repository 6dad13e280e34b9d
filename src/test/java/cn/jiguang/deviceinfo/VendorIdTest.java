package cn.jiguang.deviceinfo;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// J24: vendor anonymous ids. Not on the main thread and not without the rule; off it, the vendor sources
// (hidden names, absent services and SDK stand-ins) give no id.
@RunWith(RobolectricTestRunner.class)
public class VendorIdTest {

    @Test
    public void vendorIdsAreCollectedOffTheMainThreadOnly() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", DeviceInfoProvider.getDeviceId(context));
        assertNull(DeviceInfoProvider.getDeviceInfo(context));
        JSONObject ids = Executors.newSingleThreadExecutor().submit(new DeviceInfoProvider.DeviceInfoTask(context)).get();
        assertEquals(0, ids.length());
    }
}
