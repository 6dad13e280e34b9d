package net.jalvovia;

import android.content.Context;
import android.location.Location;
import android.util.Base64;

import app.wifi.CellInfo2;
import app.wifi.WifiScanSnapshot;

import com.baidu.location.f_2;

import org.cocos2dx.javascript.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;

/**
 * Settings of the location service: its servers, its storage folder, the limits the location modules share,
 * and the formats of a location request and of a collected sample.
 * <p/>
 * The servers come from a setting: the string resources location_server and location_auth_hosts
 * (res/values/location.xml), each overridden by the system property of the same name.
 */
public final class Config {
    public static final int MAX_SCAN_RESULTS = 30;
    public static final float SIMILARITY_RATIO = 0.7F;

    // global flags, set from the clients' options
    public static boolean active = false;
    public static boolean mode = false;
    public static boolean flagH = false;
    public static boolean flagI = false;
    public static boolean flagL = false;
    public static boolean deviceIdEnabled = false;
    public static boolean deviceIdRequired = false;
    public static float threshold = 0.5F;
    public static String currentName = "";

    // the distance filter of the records sent to clients (used when maxRange is at least 10000)
    public static int maxRange = 0;
    public static int distance = 0;
    public static int count = 0;

    // the GPS track cache
    public static boolean cacheEnabled = true;
    public static boolean dedupe = true;
    public static int maxRecords = 64;
    public static int minDistance = 20;
    public static int minInterval = 60;

    // the collected samples: their queue, and when a fix counts as moved
    public static int queueType = 1;
    public static int reportMode = 0;
    public static double distanceCoefA = 0.0;
    public static double distanceCoefB = 0.1;
    public static double distanceOffset = 20.0;

    /** The server of the Wi-Fi quality look-up */
    public static String uploadUrl = getServerUrl();

    private static String setting(String name, int resource) {
        String value = System.getProperty(name);
        return value != null ? value : f_2.b().getString(resource);
    }

    /** The location server: network location requests and the offline-data update */
    public static String getServerUrl() {
        return setting("location_server", R.string.location_server);
    }

    /** The server that collected samples are uploaded to */
    public static String getUrl() {
        return getServerUrl();
    }

    /** The server a request goes to unless it names its own */
    public static String getRequestUrl() {
        return getServerUrl();
    }

    /** The authorisation servers, separated by commas */
    public static String getAuthHosts() {
        return setting("location_auth_hosts", R.string.location_auth_hosts);
    }

    /** The folder of the service's files, with a separator at its end */
    public static String getStoragePath() {
        File dir = new File(f_2.b().getFilesDir(), "location");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getDataDir() {
        return getStoragePath();
    }

    public static String getDataPath() {
        return getStoragePath();
    }

    public static String getUserAgent() {
        return getStoragePath();
    }

    /** A network location request: the cell, its neighbours, the Wi-Fi scan and the GPS fix, then the parameters */
    public static String buildLocationRequest(CellInfo2 cell, WifiScanSnapshot scan, Location location, String params, int kind) {
        StringBuilder sb = new StringBuilder(describe(cell, scan == null ? null : scan.getSignature(), location));
        sb.append("&kind=").append(kind);
        if (params != null) {
            sb.append(params);
        }
        return sb.toString();
    }

    /** A collected sample: the cell, the Wi-Fi scan and the GPS fix it was taken with, then its tag; null without a fix */
    public static String buildPayload(CellInfo2 cell, WifiScanSnapshot scan, Location location, String tag, int kind) {
        if (location == null) {
            return null;
        }
        return describe(cell, scan == null ? null : scan.getShortSignature(), location) + "&kind=" + kind + "&tag=" + tag;
    }

    private static String describe(CellInfo2 cell, String scan, Location location) {
        StringBuilder sb = new StringBuilder(256);
        if (cell != null && cell.isValid()) {
            sb.append("&cell=").append(cell.describe());
        }
        if (scan != null) {
            sb.append("&wifi=").append(scan);
        }
        if (location != null) {
            sb.append(String.format(Locale.US, "&gps=%.6f,%.6f,%.1f,%.1f,%d", location.getLongitude(), location.getLatitude(),
                    location.getAccuracy(), location.getSpeed(), location.getTime() / 1000));
        }
        return sb.toString();
    }

    /** The hex digest of a file, null when it can't be read or the algorithm is unknown */
    public static String getFileDigest(File file, String algorithm) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                digest.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** True when the Base64 signature signs the digest under the Base64 (X.509) RSA public key */
    public static boolean verifySignature(String digest, String signature, String key) {
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(publicKey);
            verifier.update(digest.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    /** A system service by name, e.g. a vendor's telephony service */
    public static Object getService(Context context, String name) {
        return context.getSystemService(name);
    }

    public static Object invokeMethod(Object target, String name) throws Exception {
        return target.getClass().getMethod(name).invoke(target);
    }

    public static int invokeIntMethod(Object target, String name) throws Exception {
        return (Integer) invokeMethod(target, name);
    }

    public static Object invokeMethodWithInt(Object target, String name, int arg) throws Exception {
        return target.getClass().getMethod(name, int.class).invoke(target, arg);
    }
}
