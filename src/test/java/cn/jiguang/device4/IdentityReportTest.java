package cn.jiguang.device4;

import static org.junit.Assert.*;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// J20: the device report JSON for operation 53 (property names are hidden, so no SIM ids are found).
@RunWith(RobolectricTestRunner.class)
public class IdentityReportTest {

    @Test
    public void deviceReportJson() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertNotNull(new JSONObject(DeviceInfo.buildReportJson(context, 53)));
        assertNull(DeviceInfo.buildReportJson(context, 1));
        assertEquals("", IdResolver.getDeviceId(context));
    }
}
