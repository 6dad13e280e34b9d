package cn.jiguang.config3;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// J6: the default hosts and ports. The JSON keys, host names and the cipher of the stored host prefs are
// hidden, so a host from the server's JSON can't be read back here.
@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {

    @Test
    public void defaultHostsAndPorts() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(ServerConfig.getDefaultPorts().containsValue(19000));
        assertTrue(ServerConfig.getHostPorts().containsValue(19000));
        ServerConfig.applyJsonConfig(context, "not json");
        ServerConfig.applyJsonConfig(context, null);
        assertEquals("", ServerConfig.getChannel());
    }
}
