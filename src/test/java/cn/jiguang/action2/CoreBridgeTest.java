package cn.jiguang.action2;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.internal.JConstants;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreBridgeTest {
    @Test
    public void featuresReachTheCoreThroughCoreBridge() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        JConstants.mApplicationContext = ctx;
        CountDownLatch ran = new CountDownLatch(1);
        CoreBridge.postTask(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertTrue(CoreBridge.isDebugMode());
    }

    static class Task extends BaseTask {
        @Override
        protected String getName(Context ctx) {
            return "task-a";
        }
    }

    // A periodic run waits for registration (uid > 0; its prefs name is hidden, so it stays 0);
    // a posted bundle runs on the core thread and stamps the task's time window
    @Test
    public void reportTaskGatesAndStampsItsWindow() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        JConstants.mApplicationContext = ctx;
        new Task().execute(ctx);
        Thread.sleep(300);
        assertEquals(0L, PrefsCache.getTimestampForKey(ctx, "task-a"));
        new Task().postBundle(ctx, new Bundle());
        for (int i = 0; i < 100 && PrefsCache.getTimestampForKey(ctx, "task-a") == 0L; i++) {
            Thread.sleep(50);
        }
        assertTrue(PrefsCache.getTimestampForKey(ctx, "task-a") > 0L);
        assertFalse(PrefsCache.isWindowElapsed(ctx, "task-a"));
    }
}
