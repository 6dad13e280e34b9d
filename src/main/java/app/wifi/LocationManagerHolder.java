package app.wifi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import app.location.BackgroundThreadHolder;
import app.location.ClientRegistry;
import app.location.LocationCache;
import app.location.LocationCollector2;
import app.location.LocationState;
import app.place.PlaceRecord;

import com.baidu.location.f_2;

import net.jalvovia.Config;

/**
 * The GPS source. While a client wants GPS, it takes fixes from android.location.LocationManager on the service's
 * thread and hands each to the sample state, the track cache, the trajectory recorder and, as a type-61 record,
 * to the clients.
 */
public class LocationManagerHolder implements LocationListener {
    /** How long a fix counts as current, in ms */
    private static final long FIX_LIFETIME = 5000L;

    private static LocationManagerHolder instance = null;

    private LocationManager manager = null;
    private boolean active = false;
    private Location location = null;
    private long fixTime = 0L;

    public static synchronized LocationManagerHolder getInstance() {
        if (instance == null) {
            instance = new LocationManagerHolder();
        }
        return instance;
    }

    public static LocationManagerHolder getManager() {
        return getInstance();
    }

    /** True when the fix has moved away from the last one, or there is no last one, or the caller forces it */
    public static boolean isMovedFrom(Location last, Location now, boolean force) {
        if (now == null) {
            return false;
        }
        return force || last == null || now.distanceTo(last) > Config.minDistance;
    }

    public void init() {
        manager = (LocationManager) f_2.b().getSystemService(Context.LOCATION_SERVICE);
    }

    public void release() {
        setActive(false);
        manager = null;
    }

    /** Starts or stops the GPS updates */
    public synchronized void setActive(boolean on) {
        if (manager == null || on == active) {
            return;
        }
        try {
            if (on) {
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0.0F, this,
                        BackgroundThreadHolder.getThread().getLooper());
            } else {
                manager.removeUpdates(this);
                location = null;
            }
            active = on;
        } catch (SecurityException e) {
            active = false;
        }
    }

    public boolean hasLocation() {
        return location != null && System.currentTimeMillis() - fixTime < FIX_LIFETIME;
    }

    public Location getLocation() {
        return location;
    }

    @Override
    public void onLocationChanged(Location fix) {
        location = fix;
        fixTime = System.currentTimeMillis();
        LocationState.setLocation(fix);
        LocationState.setTimestamp(fixTime);
        LocationState.setLocationSource(CellLocator.getInstance().getCurrentCell());
        LocationCache.getInstance().addLocation(fix);
        LocationCollector2.getInstance().onLocationChanged(fix);

        PlaceRecord record = new PlaceRecord();
        record.setType(61);
        record.setLatitude(fix.getLatitude());
        record.setLongitude(fix.getLongitude());
        record.setAltitude(fix.getAltitude());
        ClientRegistry.getInstance().dispatchLocation(record);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
