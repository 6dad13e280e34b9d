package cn.jiguang.by;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.api.JDispatchAction;
import cn.jiguang.device.ErrorCodes;
import cn.jiguang.internal.ActionManager;
import cn.jiguang.internal.JConstants;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HostResolverTest {
    // The hidden separator makes every host an address literal, so names go straight to the system resolver
    @Test
    public void hostsResolveToTheirAddresses() {
        Context ctx = RuntimeEnvironment.getApplication();
        InetAddress[] local = HostResolver.getInstance().resolve(ctx, "localhost", 2000, false);
        assertTrue(local[0].isLoopbackAddress());
        assertEquals("127.0.0.1", HostResolver.getInstance().getAddress(ctx, "127.0.0.1", 2000, false).getHostAddress());
    }

    public static class Listener extends JDispatchAction {
        static final List<String> runs = new ArrayList<>();

        @Override
        public String getSdkVersion(String name) {
            return "";
        }

        @Override
        public void onActionRun(Context context, String name, String action, Bundle bundle) {
            runs.add(name);
        }
    }

    // A lost network goes to the core (code 80): cached network type reset, every SDK action told
    @Test
    public void networkChangeReachesTheRegisteredActions() {
        Context ctx = RuntimeEnvironment.getApplication();
        JConstants.mApplicationContext = ctx;
        ActionManager.addAction("net-test", Listener.class.getName());
        ErrorCodes.networkType = "wifi";
        NetworkChangeListener.getInstance().onLost(null);
        assertEquals("", ErrorCodes.networkType);
        assertTrue(Listener.runs.contains("net-test"));
        ActionManager.getDispatchActionMap().remove("net-test");
    }
}
