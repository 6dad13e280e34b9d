package cn.jiguang.cache;

import static org.junit.Assert.*;

import android.content.Context;

import cn.jiguang.action2.PrefsCache;
import cn.jiguang.internal.JConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest {
    // Both keep state in statics (the prefs of an earlier test's app, the try count): start afresh
    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(PrefsCache.class, "prefs", null);
        ReflectionHelpers.setStaticField(RemoteConfigManager.class, "instance", null);
    }

    // Without an app key no request is made; after three failed tries the window is stamped and the next
    // refresh waits for it (the window's name is hidden: "")
    @Test
    public void threeFailedTriesStampTheWindow() {
        Context ctx = RuntimeEnvironment.getApplication();
        JConstants.mApplicationContext = ctx;
        RemoteConfigManager manager = RemoteConfigManager.getInstance();
        for (int i = 0; i < 3; i++) {
            manager.refreshConfig(ctx);
        }
        assertEquals(0L, PrefsCache.getTimestampForKey(ctx, ""));
        manager.refreshConfig(ctx);
        assertTrue(PrefsCache.getTimestampForKey(ctx, "") > 0L);
    }
}
