package app.location;

/**
 * Set when a client's process changes: the next record then reaches the clients past the distance filter.
 */
public class LocationSession {
    public static boolean tracking = false;

    private static final LocationSession instance = new LocationSession();

    public static LocationSession getInstance() {
        return instance;
    }

    public void apply() {
        tracking = true;
    }
}
