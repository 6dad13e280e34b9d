// Stand-in for the location service's native library bridge (a .so that no registry serves). Its coordinate
// systems and ciphers are the library's own: here coordinates stay as they are (WGS84), queries, records and
// bodies are Base64-encoded (URL-safe, one line, so they stay ASCII as LocationCache needs), and a BSSID is
// hashed with 64-bit FNV-1a.
package com.baidu.location;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Jni {
    /** Converts a WGS84 position into the coordinate type named; returns {longitude, latitude} */
    public static double[] c(double longitude, double latitude, String coordType) {
        return new double[]{longitude, latitude};
    }

    /** Encodes a query for a URL */
    public static String d(String query) {
        return encode(query);
    }

    /** Encodes a record before it is stored or uploaded */
    public static String e(String record) {
        return encode(record);
    }

    /** Hashes a BSSID */
    public static Long f(String bssid) {
        long hash = 0xcbf29ce484222325L;
        for (byte b : bssid.getBytes(StandardCharsets.UTF_8)) {
            hash = (hash ^ (b & 0xff)) * 0x100000001b3L;
        }
        return hash;
    }

    /** Encodes a request body */
    public static String g(String body) {
        return encode(body);
    }

    private static String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
