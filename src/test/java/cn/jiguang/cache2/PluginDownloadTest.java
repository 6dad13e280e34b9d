package cn.jiguang.cache2;

import static org.junit.Assert.*;

import android.content.Context;

import cn.jiguang.internal.JConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginDownloadTest {
    // requestFile hands its task to the core by a hidden method name, so the test runs the task as the core would:
    // with no request code known for the plugin, it ends with no file before any request
    @Test
    public void unknownPluginEndsWithoutFile() {
        Context ctx = RuntimeEnvironment.getApplication();
        JConstants.mApplicationContext = ctx;
        List<File> results = new ArrayList<>();
        CacheManager manager = CacheManager.getInstance();
        manager.requestFile(ctx, 7, "http://127.0.0.1:9/plugin", file -> results.add(file) || true);
        assertEquals(0, results.size());
        assertEquals(-1, manager.getCacheVersion(ctx, 7));
        manager.new FetchTask(ctx, 7, "http://127.0.0.1:9/plugin", file -> results.add(file) || true).run();
        assertEquals(1, results.size());
        assertNull(results.get(0));
    }
}
