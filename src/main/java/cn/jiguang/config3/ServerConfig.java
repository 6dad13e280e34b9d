/*
 * Supplies server endpoints and identifiers. Each accessor prefers a test-environment override
 * when JCoreManager reports a test environment and that override is non-empty; otherwise it falls
 * back to a stored preference or a built-in default. Static initialisation fills two
 * insertion-ordered host-to-port tables, with every entry mapped to port 19000. applyJsonConfig
 * writes server-supplied values into the same preference entries that getPrimaryHost and
 * getBackupHost read back, so an applied value replaces the built-in default on later reads.
 */
package cn.jiguang.config3;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.log2.Logger2;
import cn.jiguang.prefs.ActionDispatcher;
import cn.jiguang.prefs.PrefEntry;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class ServerConfig {
    /**
     * Insertion order is kept, so callers iterating the table see entries in the order they were
     * put.
     */
    private static final LinkedHashMap<String, Integer> defaultPorts = new LinkedHashMap<>();
    private static final LinkedHashMap<String, Integer> decodedHosts;
    public static String backupHost;
    public static int backupPort = 0;
    public static String primaryHost;
    public static int primaryPort = 0;
    private static final LinkedHashMap<String, Integer> testHosts = new LinkedHashMap<>();
    private static String testHostA = "";
    private static String testHostB = "";
    private static final LinkedHashMap<String, Integer> testPorts = new LinkedHashMap<>();
    private static String testAppKey = "";
    private static String testChannel = "";

    static {
        // Keys come from the resolver; if two resolve to the same text, the later put overwrites
        // the earlier one and the table holds fewer than three entries.
        defaultPorts.put(StringResolver.decode("").intern(), 19000);
        defaultPorts.put(StringResolver.decode("").intern(), 19000);
        defaultPorts.put(StringResolver.decode("").intern(), 19000);
        decodedHosts = new LinkedHashMap<>();
        // All four decodes run before any put, so a failure in any decode is swallowed and leaves
        // decodedHosts empty rather than partly filled.
        try {
            // host names are stored Base64-encoded (NO_WRAP)
            String host1 = new String(Base64.decode(StringResolver.decode("").intern(), 2));
            String host2 = new String(Base64.decode(StringResolver.decode("").intern(), 2));
            String host3 = new String(Base64.decode(StringResolver.decode("").intern(), 2));
            String host4 = new String(Base64.decode(StringResolver.decode("").intern(), 2));
            decodedHosts.put(host1, 19000);
            decodedHosts.put(host2, 19000);
            decodedHosts.put(host3, 19000);
            decodedHosts.put(host4, 19000);
        } catch (Throwable ignored) {
        }
    }

    public static String getPrimaryHost(Context context) {
        // The test override wins only when the test flag is set and the override is non-empty; an
        // empty override falls through to the stored value.
        if (JCoreManager.isTestEnv() && !TextUtils.isEmpty(testHostA)) {
            return testHostA;
        }
        // Reads the preference entry that applyJsonConfig writes for the primary value; a missing
        // or empty stored value falls back to the resolved default.
        String stored = ActionDispatcher.read(context, PrefEntry.createStringSyncEmptyAlt());
        return !TextUtils.isEmpty(stored) ? stored : StringResolver.decode("").intern();
    }

    public static LinkedHashMap<String, Integer> getDefaultPorts() {
        // Returns the shared static map itself, so any change a caller makes to it affects later
        // reads.
        return JCoreManager.isTestEnv() && !testPorts.isEmpty() ? testPorts : defaultPorts;
    }

    public static void applyJsonConfig(Context context, String json) {
        // Null or empty input is only logged as a warning, and nothing is stored.
        if (TextUtils.isEmpty(json)) {
            Logger2.warn(StringResolver.decode("").intern(), StringResolver.decode("").intern());
            return;
        }
        String tag = StringResolver.decode("").intern();
        Logger2.debug(tag, StringResolver.decode("").intern() + json);
        // Malformed JSON or any failure while storing is swallowed; a backup value already applied
        // stays stored even if the primary step then fails.
        try {
            JSONObject object = new JSONObject(json);
            // optString yields an empty string for a missing key, so an absent field leaves the
            // stored preference as it was instead of clearing it.
            String backupValue = object.optString(StringResolver.decode("").intern());
            Logger2.debug(tag, StringResolver.decode("").intern() + backupValue);
            if (!TextUtils.isEmpty(backupValue)) {
                ActionDispatcher.apply(context, PrefEntry.createStringSyncEmptyB().setValue(backupValue));
            }
            String primaryValue = object.optString(StringResolver.decode("").intern());
            Logger2.debug(tag, StringResolver.decode("").intern() + primaryValue);
            if (!TextUtils.isEmpty(primaryValue)) {
                ActionDispatcher.apply(context, PrefEntry.createStringSyncEmptyAlt().setValue(primaryValue));
            }
        } catch (Throwable ignored) {
        }
    }

    public static LinkedHashMap<String, Integer> getHostPorts() {
        // Same selection rule as getDefaultPorts, returning the shared map rather than a copy.
        return JCoreManager.isTestEnv() && !testHosts.isEmpty() ? testHosts : decodedHosts;
    }

    public static String getBackupHost(Context context) {
        if (JCoreManager.isTestEnv() && !TextUtils.isEmpty(testHostB)) {
            return testHostB;
        }
        // Mirrors getPrimaryHost, but reads the backup preference entry that applyJsonConfig
        // writes.
        String stored = ActionDispatcher.read(context, PrefEntry.createStringSyncEmptyB());
        return !TextUtils.isEmpty(stored) ? stored : StringResolver.decode("").intern();
    }

    public static String getAppKey() {
        if (JCoreManager.isTestEnv() && !TextUtils.isEmpty(testAppKey)) {
            return testAppKey;
        }
        // Outside a test override, the key comes only from the resolver and never from
        // preferences.
        return StringResolver.decode("").intern();
    }

    public static String getChannel() {
        if (JCoreManager.isTestEnv() && !TextUtils.isEmpty(testChannel)) {
            return testChannel;
        }
        // There is no built-in channel, so without a test override the result is an empty string,
        // never null.
        return "";
    }
}
