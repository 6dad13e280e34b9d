package cn.jiguang.device4;

import static org.junit.Assert.*;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

// J20: the device report JSON for operation 53 (property names are hidden, so no SIM ids are found).
@RunWith(RobolectricTestRunner.class)
public class IdentityReportTest {

    @Test
    public void deviceReportJson() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertNotNull(new JSONObject(DeviceInfo.buildReportJson(context, 53)));
        assertNull(DeviceInfo.buildReportJson(context, 1));
        assertEquals("", IdResolver.getDeviceId(context));
        // emulated external storage, the usual kind, still lets the data folder be measured; the mounted states are
        // hidden names, which the stand-in leaves empty
        ShadowEnvironment.setExternalStorageState("");
        ShadowEnvironment.setIsExternalStorageEmulated(true);
        assertNotEquals(-1L, DeviceInfo.getTotalStorage(context));
    }
}
