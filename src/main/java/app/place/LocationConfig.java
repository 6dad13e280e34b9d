package app.place;

import java.util.Objects;

/**
 * The options of a location client. The client sends its part to the service in a Bundle; the service keeps
 * what it reads back from it, with the fields it adds, per client.
 */
public final class LocationConfig {
    public enum OptionMode {
        DEFAULT
    }

    // sent by the client
    public String source = null;
    /** The name of the coordinate type the client wants: the service reads it as coordType */
    public String title = null;
    public String category = null;
    /** The client wants GPS */
    public boolean enabled = false;
    /** Each GPS fix goes to the listeners, not only the answers to requests */
    public boolean notifyOnChange = false;
    public boolean cacheDisabled = false;
    public boolean needAddress = false;
    public boolean needDescription = false;
    public boolean needStreet = false;
    public boolean needIndoor = false;
    public boolean needPoi = false;
    public boolean needAltitude = false;
    public boolean keepAlive = false;
    public boolean debugMode = false;
    /** Poll interval in ms; the client polls when it is at least 1000 */
    public int scanInterval = 0;
    public int timeout = 0;
    public int priority = 0;

    // kept by the service
    public String coordType = null;
    public String processName = null;
    public boolean background = false;
    public boolean active = false;
    public boolean flagN = false;
    public boolean silent = false;
    public int level = 0;
    public int interval = 0;
    public int mode = 0;

    public LocationConfig() {
    }

    public LocationConfig(LocationConfig other) {
        source = other.source;
        title = other.title;
        category = other.category;
        enabled = other.enabled;
        notifyOnChange = other.notifyOnChange;
        cacheDisabled = other.cacheDisabled;
        needAddress = other.needAddress;
        needDescription = other.needDescription;
        needStreet = other.needStreet;
        needIndoor = other.needIndoor;
        needPoi = other.needPoi;
        needAltitude = other.needAltitude;
        keepAlive = other.keepAlive;
        debugMode = other.debugMode;
        scanInterval = other.scanInterval;
        timeout = other.timeout;
        priority = other.priority;
        mode = other.mode;
    }

    /** True when the client would send the same options */
    public boolean sameAs(LocationConfig other) {
        return other != null && Objects.equals(source, other.source) && Objects.equals(title, other.title)
                && Objects.equals(category, other.category) && enabled == other.enabled
                && notifyOnChange == other.notifyOnChange && cacheDisabled == other.cacheDisabled
                && needAddress == other.needAddress && needDescription == other.needDescription
                && needStreet == other.needStreet && needIndoor == other.needIndoor && needPoi == other.needPoi
                && needAltitude == other.needAltitude && keepAlive == other.keepAlive
                && debugMode == other.debugMode && scanInterval == other.scanInterval
                && timeout == other.timeout && priority == other.priority && mode == other.mode;
    }

    public void setMode(OptionMode mode) {
        this.mode = mode.ordinal();
    }

    public void setCoordinateType(int type) {
        title = String.valueOf(type);
    }

    public void setOpenGps(boolean open) {
        enabled = open;
    }

    public void setNeedAddress(boolean need) {
        needAddress = need;
    }

    public void setLocationNotify(boolean notify) {
        notifyOnChange = notify;
    }

    public void setUseLastLocation(boolean use) {
        cacheDisabled = !use;
    }

    public void setUpdateOptions(int scanInterval, int timeout, int priority) {
        this.scanInterval = scanInterval;
        this.timeout = timeout;
        this.priority = priority;
    }
}
