package cn.jiguang.cache3;

import static org.junit.Assert.*;

import android.content.Context;

import cn.jiguang.internal.JConstants;
import cn.jiguang.net.HttpRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkMetricsTest {
    @Test
    public void requestsAreTrackedOnlyWhileMetricsAreOn() {
        Context ctx = RuntimeEnvironment.getApplication();
        JConstants.mApplicationContext = ctx;
        CacheManager metrics = CacheManager.getInstance();
        HttpRequest request = new HttpRequest("http://127.0.0.1:9/x");
        metrics.setEnabled(ctx, false);
        assertEquals("", metrics.cacheHttpRequest(ctx, request, false));
        assertEquals("", metrics.cacheData("localhost"));
        metrics.setEnabled(ctx, true);
        assertFalse(metrics.cacheHttpRequest(ctx, request, false).isEmpty());
        assertFalse(metrics.cacheData("localhost").isEmpty());
        metrics.setEnabled(ctx, false);
    }
}
