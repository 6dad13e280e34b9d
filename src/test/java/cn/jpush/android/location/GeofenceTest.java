package cn.jpush.android.location;

import static org.junit.Assert.*;

import android.content.Context;

import cn.jpush.android.cache.PreferenceCache;
import cn.jpush.android.dispatch.LocationCache;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {
    // fresh fence cache, manager and prefs: all are statics that earlier tests fill (other types under the hidden key "")
    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(PreferenceCache.class, "prefs", null);
        ReflectionHelpers.setStaticField(LocationCache.class, "instance", null);
        ReflectionHelpers.setStaticField(LocationMessageManager.class, "instance", null);
    }

    private static JSONObject fence(String id, long expireSeconds) throws Exception {
        return new JSONObject().put("id", id).put("radius", 100).put("expire", expireSeconds).put("lon", 116.3).put("lat", 39.9);
    }

    // J5: a fence from a message is kept (and its stored form reads back); an expired update removes it and says so
    @Test
    public void fenceIsStoredAndAnExpiredUpdateRemovesIt() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        long later = System.currentTimeMillis() / 1000 + 3600;
        LocationMessageManager.getInstance(ctx).handleCommand(fence("f1", later));
        LocationMessage kept = LocationCache.getInstance().getAll().get("f1");
        assertNotNull(kept);
        assertEquals(100, kept.delay);

        kept.status = 2;
        LocationMessage back = LocationMessage.parseWithContext(ctx, kept.toJson());
        assertEquals(later, back.expireTime);
        assertEquals(39.9, back.latitude, 0.0);
        assertEquals(2, back.status);

        final LocationMessage[] removed = new LocationMessage[1];
        LocationCache.getInstance().setListener(new LocationCache.Listener() {
            public void onAdded(LocationMessage lm) {
            }

            public void onReplaced(LocationMessage oldItem, LocationMessage newItem) {
            }

            public void onEmptyChanged(boolean empty) {
            }

            public void onRemoved(LocationMessage item) {
                removed[0] = item;
            }
        });
        LocationCache.getInstance().addItem(LocationMessage.parse(fence("f1", 1)));
        assertNull(LocationCache.getInstance().getAll().get("f1"));
        assertEquals("f1", removed[0].requestId);
    }

    // a lower limit trims the oldest fences (trimming used to throw ConcurrentModificationException)
    @Test
    public void lowerLimitTrimsTheOldestFences() throws Exception {
        LocationMessageManager.getInstance(RuntimeEnvironment.getApplication());
        LocationCache cache = LocationCache.getInstance();
        // the trim alone: the manager's listener would read setLimit's Integer under the hidden key "" as a Boolean
        cache.setListener(null);
        long later = System.currentTimeMillis() / 1000 + 3600;
        for (String id : new String[] {"t1", "t2", "t3"}) {
            cache.addItem(LocationMessage.parse(fence(id, later)));
        }
        cache.setLimit(1);
        cache.setLimit(100);
        assertFalse(cache.getAll().containsKey("t1"));
        assertFalse(cache.getAll().containsKey("t2"));
        assertTrue(cache.getAll().containsKey("t3"));
    }
}
