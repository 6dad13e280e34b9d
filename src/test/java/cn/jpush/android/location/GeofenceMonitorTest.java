package cn.jpush.android.location;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;

import cn.jpush.android.cache.PreferenceCache;
import cn.jpush.android.dispatch.LocationCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GeofenceMonitorTest {
    private static LocationMessage fence(String id, long expireSec) {
        LocationMessage lm = new LocationMessage();
        lm.requestId = lm.id = id;
        lm.extra = "in";
        lm.delay = 500;
        lm.latitude = 31.2;
        lm.longitude = 121.5;
        lm.expireTime = expireSec;
        return lm;
    }

    // J15: a fix from the location manager is checked against the fences: expired fences are dropped, live ones kept
    // (the manager's service name is hidden: the test hands the monitor Robolectric's, and the fix through its listener)
    @Test
    public void fixDropsExpiredFencesAndKeepsLiveOnes() {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(PreferenceCache.class, "prefs", null);
        LocationCache.getInstance().init(app);
        long now = System.currentTimeMillis() / 1000;
        LocationCache.getInstance().addItem(fence("live", now + 3600));
        LocationMessage old = fence("old", now + 3600);
        LocationCache.getInstance().addItem(old);
        old.expireTime = now - 10;
        LocationFenceMonitor monitor = new LocationFenceMonitor(app);
        ReflectionHelpers.setField(monitor, "locationManager", app.getSystemService(Context.LOCATION_SERVICE));
        Location fix = new Location("gps");
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        ReflectionHelpers.<LocationListener>getField(monitor, "locationListener").onLocationChanged(fix);
        assertTrue(LocationCache.getInstance().getAll().containsKey("live"));
        assertFalse(LocationCache.getInstance().getAll().containsKey("old"));
    }
}
