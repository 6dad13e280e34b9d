package app.location;

import android.os.Build;

import java.util.UUID;

/**
 * Parameters a network location request carries besides the location data.
 */
public class RequestExtras {
    private static final String sessionId = UUID.randomUUID().toString();

    /** The device model and OS version, sent once after the first request */
    public static String getExtraParams() {
        return "&model=" + Build.MODEL + "&os=" + Build.VERSION.RELEASE;
    }

    /** The id of this run of the service */
    public static String getSessionId() {
        return sessionId;
    }
}
