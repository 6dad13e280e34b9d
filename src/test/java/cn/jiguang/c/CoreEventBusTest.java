package cn.jiguang.c;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.internal.JConstants;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreEventBusTest {
    @Test
    public void eachGroupOfCodesReachesItsHandler() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        JConstants.mApplicationContext = ctx;
        // switches off: the bus answers (49), "blocked" is false (82)
        assertEquals(Boolean.TRUE, JCoreManager.onEvent(ctx, null, 49, null, null));
        assertEquals(Boolean.FALSE, JCoreManager.onEvent(ctx, null, 82, null, null));
        // executor task
        CountDownLatch ran = new CountDownLatch(1);
        JCoreManager.onEvent(ctx, null, 75, null, null, (Runnable) ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // server time saved (37), read in seconds (19)
        long server = System.currentTimeMillis() + 3_600_000L;
        JCoreManager.onEvent(ctx, null, 37, null, null, server);
        assertEquals(server / 1000, (Long) JCoreManager.onEvent(ctx, null, 19, null, null), 5);
        // value of code 9 -> cached pair
        JCoreManager.onEvent(ctx, null, 9, "channel-7", null);
        assertEquals("channel-7", JCoreEventHandler.getCachedPair(ctx).first);
        // remote config: heartbeat clamped to 30..86400, alarm >= heartbeat + 5 (hidden keys: one value feeds all)
        int heartbeat = JConstants.DEFAULT_HEARTBEAT_INTERVAL, alarm = JConstants.DEFAULT_ALARM_DELAY;
        Bundle config = new Bundle();
        config.putInt("", 10);
        JCoreManager.onEvent(ctx, null, 55, null, config);
        assertEquals(30, JConstants.DEFAULT_HEARTBEAT_INTERVAL);
        assertEquals(35, JConstants.DEFAULT_ALARM_DELAY);
        JConstants.DEFAULT_HEARTBEAT_INTERVAL = heartbeat;
        JConstants.DEFAULT_ALARM_DELAY = alarm;
        // disable (66 with mode 0) and enable again (mode 1)
        JCoreManager.onEvent(ctx, null, 66, null, null, 0);
        assertFalse(cn.jiguang.bt.b_2.a);
        JCoreManager.onEvent(ctx, null, 66, null, null, 1);
        assertTrue(cn.jiguang.bt.b_2.a);
        // debug switch: set (96) and read (98)
        JCoreManager.onEvent(ctx, null, 96, null, null, false);
        assertEquals(Boolean.FALSE, JCoreManager.onEvent(ctx, null, 98, null, null));
        JCoreManager.onEvent(ctx, null, 96, null, null, true);
        assertEquals(ctx.getPackageName(), ((android.content.pm.PackageInfo) JCoreManager.onEvent(ctx, null, 99, null, null, 0)).packageName);
        // named dispatch and named queries (100, 103): names are matched by hash, all hidden, so none is found
        assertNull(JCoreManager.onEvent(ctx, null, 100, "any", new Bundle()));
        assertNull(JCoreManager.onEvent(ctx, null, 103, "device_id", new Bundle()));
        // module detection (53): the push module's facade is in the build (the other probed names are hidden)
        assertTrue(cn.jiguang.bm.c_2.getInstance().getFeatureAvailable1());
        assertEquals(Boolean.TRUE, JCoreManager.onEvent(ctx, null, 53, null, null));
    }
}
