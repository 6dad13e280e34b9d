package app.location;

import app.place.PlaceRecord;

/**
 * A source of location records for a client in the app's own process.
 */
public class LocationCollector {
    public interface LocationCallback {
        void onLocation(PlaceRecord record);
    }
}
