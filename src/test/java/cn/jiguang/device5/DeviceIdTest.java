package cn.jiguang.device5;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {
    private final Context context = RuntimeEnvironment.getApplication();

    // J21 and J22: the id pattern and the cloud config's action id are hidden, so no id passes and the
    // snapshot keeps its defaults.
    @Test
    public void stableIdAndCloudSnapshot() {
        assertEquals("", DeviceId.getDeviceId(context));
        assertNull(CloudConfig.getInstance(context).brand);
    }

    // J23: known codes have a text, others none.
    @Test
    public void errorCodeTexts() {
        assertNotNull(ErrorMessages.getErrorMessage(-1001));
        assertNotNull(ErrorMessages.getErrorMessage(10003));
        assertNull(ErrorMessages.getErrorMessage(4242));
    }
}
