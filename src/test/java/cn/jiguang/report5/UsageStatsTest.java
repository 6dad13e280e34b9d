package cn.jiguang.report5;

import static org.junit.Assert.*;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// J19: the cache-config model and its event counters.
@RunWith(RobolectricTestRunner.class)
public class UsageStatsTest {

    @Test
    public void perKeyCountsAddUpLikeTheTotal() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        UsageStats a = new UsageStats(ctx, null, 3, 1);
        UsageStats b = new UsageStats(ctx, null, 3, 1);
        a.addCount("k");
        b.addCount("k");
        b.addCount("k");
        a.merge(b);
        Field counts = UsageStats.class.getDeclaredField("counts");
        counts.setAccessible(true);
        assertEquals(3, ((Map<?, ?>) counts.get(a)).get("k"));
        UsageStats restored = new UsageStats();
        restored.fromJson(new JSONObject()); // no counts array
        assertEquals(0, ((Map<?, ?>) counts.get(restored)).size());
    }

    @Test
    public void configIsParsedFromItsJson() throws Exception {
        JSONObject json = new JSONObject().put(RemoteConfig.KEY_ID, 12);
        assertEquals(12, RemoteConfig.parse(json.toString()).id);
        assertNull(RemoteConfig.parse(""));
    }
}
