/*
 * Process-wide static holder for the last location, its cell source, a resolved address and a
 * timestamp. Each accessor reads or writes one field directly, with no synchronization or
 * validation.
 */
package app.location;

import android.location.Location;

import app.wifi.CellInfo2;

public class LocationState {
    /**
     * Zero until setTimestamp is first called; the other three fields start as null.
     */
    private static long timestamp = 0;
    private static CellInfo2 locationSource;
    private static Location location;
    private static String address;

    public static String getAddress() {
        return address;
    }

    public static void setTimestamp(long timestamp) {
        LocationState.timestamp = timestamp;
    }

    public static void setLocation(Location location) {
        LocationState.location = location;
    }

    public static void setLocationSource(CellInfo2 locationSource) {
        LocationState.locationSource = locationSource;
    }

    public static void setAddress(String address) {
        LocationState.address = address;
    }

    public static long getTimestamp() {
        return timestamp;
    }

    public static CellInfo2 getLocationSource() {
        return locationSource;
    }

    public static Location getLocation() {
        return location;
    }
}
