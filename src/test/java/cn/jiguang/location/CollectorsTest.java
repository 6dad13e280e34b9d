package cn.jiguang.location;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// J11 one-shot location, J12 Wi-Fi list: the system services' names are hidden, so both find no service.
@RunWith(RobolectricTestRunner.class)
public class CollectorsTest {

    @Test
    public void withoutTheirServicesCollectorsReturnNothing() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertNull(LocationTracker.getInstance(ctx).getLastLocation());
        assertFalse(LocationTracker.getInstance(ctx).isLocationEnabled());
        assertNull(new WifiScanner(ctx).getWifiList(10));
    }
}
