package net.jalvovia;

/**
 * Log tag, time-outs and the network types of the location service's requests.
 */
public final class LocationLog {
    public static String tag = "location";

    /** Connect and read time-outs of a request, in ms */
    public static int timeout = 12000;
    public static int readTimeout = 12000;

    /** Most characters of samples sent in one upload */
    public static int maxUploadLength = 8000;

    public static final int netTypeNone = 0;
    public static final int netTypeMobile = 1;
    public static final int netTypeMobileProxy = 2;
    public static final int netTypeWifi = 3;
    public static final int netTypeWifiProxy = 4;
}
