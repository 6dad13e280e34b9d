package app.location;

import android.location.Location;

/**
 * Altitude for network records: on while a client asks for it (its N or S flag), it gives network records the
 * altitude of the last GPS fix.
 */
public class Settings2 {
    private static final Settings2 instance = new Settings2();

    private boolean flagN = false;
    private boolean flagS = false;
    private boolean enabled = false;

    public static Settings2 getInstance() {
        return instance;
    }

    public void setFlagN(boolean flag) {
        flagN = flag;
    }

    public void setFlagS(boolean flag) {
        flagS = flag;
    }

    public void apply() {
        enabled = flagN || flagS;
    }

    public void reset() {
        flagN = false;
        flagS = false;
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The altitude of the last GPS fix, Double.MIN_VALUE without one */
    public double getOption() {
        Location location = LocationState.getLocation();
        return location == null || !location.hasAltitude() ? Double.MIN_VALUE : location.getAltitude();
    }
}
