package app.wifi;

import com.meiqia.core.crash.NetworkTypes;

/**
 * Names the network class ("2G" to "5G", "" when unknown) of a TelephonyManager network type.
 */
public final class HashUtil {
    public static String hash(int networkType) {
        return NetworkTypes.getMobileNetworkType(networkType);
    }
}
