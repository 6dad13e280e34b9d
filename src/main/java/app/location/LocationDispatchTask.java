package app.location;

import android.location.Location;

/**
 * Hands a GPS fix to the trajectory recorder on its handler.
 */
class LocationDispatchTask implements Runnable {
    final LocationCollector2 owner;
    final Location location;

    LocationDispatchTask(LocationCollector2 owner, Location location) {
        this.owner = owner;
        this.location = location;
    }

    @Override
    public void run() {
        owner.onLocation(location);
    }
}
