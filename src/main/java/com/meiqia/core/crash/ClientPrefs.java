/*
 * Keeps per-client settings in one private SharedPreferences file, with typed getters and setters
 * for longs, strings and booleans. Most accessors do not use their base key directly:
 * buildClientKey or buildAppKey appends the client's identity and digests the result with
 * StringDigest, so one base key gives a separate entry per client. With a null client, the string
 * kept by saveStoredString is appended instead, so null-client calls depend on it having been
 * saved first. Every write goes through a fresh editor and apply(), so readers see the new value
 * in memory at once while the disk write finishes later.
 */
package com.meiqia.core.crash;

import android.content.Context;
import android.content.SharedPreferences;

import apkmanager.stringen.v1.StringResolver;

import com.meiqia.core.bean.MQClient;

public class ClientPrefs {
    /**
     * Backing store opened once in the constructor; every getter and setter reads or writes this
     * instance.
     */
    private SharedPreferences prefs;
    /**
     * Replaced by a new editor on every write, so it holds no pending changes between calls.
     */
    private SharedPreferences.Editor editor;

    public ClientPrefs(Context context) {
        // The file name is resolved at runtime, and MODE_PRIVATE keeps the file to this app.
        prefs = context.getSharedPreferences((StringResolver.resolve("")).intern(), Context.MODE_PRIVATE);
    }

    private void saveLong(String key, long value) {
        // Each private saver opens its own editor and applies it straight away, so a value is
        // never left waiting for a later commit.
        editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    private void saveString(String key, String value) {
        editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private void saveBoolean(String key, boolean value) {
        editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private long getLong(String key, long defaultValue) {
        // SharedPreferences throws ClassCastException if the entry holds another type, and these
        // wrappers do not catch it.
        return prefs.getLong(key, defaultValue);
    }

    private String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * 以 key + appKey + trackId 生成 MD5 键；无 client 时改用已存字符串
     */
    private String buildClientKey(MQClient client, String key) {
        String clientString;
        if (client != null) {
            // Example: base key "k", app key "a" and track id "t" give digest("kat"), so two track
            // ids under one app key get different entries.
            clientString = key + client.getAppKey() + client.getTrackId();
        } else {
            // With a null client, every caller shares the entry built from the base key plus the
            // stored string; if nothing was stored, the empty default is appended.
            clientString = key + getStoredString();
        }
        return StringDigest.digest(clientString);
    }

    /**
     * 以 key + appKey 生成 MD5 键；无 client 时改用已存字符串
     */
    private String buildAppKey(MQClient client, String key) {
        String clientString;
        if (client != null) {
            // Leaves out the track id, so every client with the same app key reads and writes one
            // shared entry.
            clientString = key + client.getAppKey();
        } else {
            clientString = key + getStoredString();
        }
        return StringDigest.digest(clientString);
    }

    public long getClientLong(MQClient client) {
        // A result of -1 means no entry exists for this client.
        return prefs.getLong(buildClientKey(client, (StringResolver.resolve("").intern())), -1);
    }

    public String getStoredString() {
        // Read under a plain, undigested key; this value is the fallback identity used by the key
        // builders and legacy lookups.
        return prefs.getString((StringResolver.resolve("").intern()), "");
    }

    public void saveClientLong(MQClient client, long time) {
        editor = prefs.edit();
        editor.putLong(buildClientKey(client, (StringResolver.resolve("").intern())), time);
        editor.apply();
    }

    public void saveClientString(MQClient client, String id) {
        saveString(buildClientKey(client, (StringResolver.resolve("").intern())), id);
    }

    public void saveClientFlagForKey(MQClient client, String key, boolean value) {
        // The caller's key is combined with the client identity and digested, so callers can add
        // flags without a new method.
        saveBoolean(buildClientKey(client, key), value);
    }

    public void saveClientBoolean(MQClient client, boolean value) {
        saveBoolean(buildClientKey(client, (StringResolver.resolve("").intern())), value);
    }

    public void saveStoredString(String id) {
        editor = prefs.edit();
        editor.putString((StringResolver.resolve("").intern()), id);
        editor.apply();
    }

    public long getClientTimeLong(MQClient client) {
        // A missing entry reads as the current time, so each call on an absent key returns a
        // different value.
        return prefs.getLong(buildClientKey(client, (StringResolver.resolve("").intern())), System.currentTimeMillis());
    }

    public String getStoredAppString() {
        // The key is the resolved prefix plus the stored string, not digested, so changing the
        // stored string points this lookup at another entry.
        return prefs.getString((StringResolver.resolve("").intern()) + getStoredString(), null);
    }

    public void saveClientLongValue(MQClient client, long time) {
        editor = prefs.edit();
        editor.putLong(buildClientKey(client, (StringResolver.resolve("").intern())), time);
        editor.apply();
    }

    public void saveClientStringValue(MQClient client, String id) {
        editor = prefs.edit();
        editor.putString(buildClientKey(client, (StringResolver.resolve("").intern())), id);
        editor.apply();
    }

    public void saveClientFlagValue(MQClient client, boolean value) {
        saveBoolean(buildClientKey(client, (StringResolver.resolve("").intern())), value);
    }

    public void saveStoredAppString(String id) {
        editor = prefs.edit();
        editor.putString((StringResolver.resolve("").intern()) + getStoredString(), id);
        editor.apply();
    }

    public boolean getClientFlagForKey(MQClient client, String key, boolean defaultValue) {
        return getBoolean(buildClientKey(client, key), defaultValue);
    }

    public long getClientTimestamp(MQClient client) {
        return prefs.getLong(buildClientKey(client, (StringResolver.resolve("").intern())), System.currentTimeMillis());
    }

    /**
     * 本方法废弃
     */
    @Deprecated
    public String getLegacyValue() {
        // Looked up under a key from buildLegacyKey, which depends on two stored strings and not
        // on any client.
        return getString(buildLegacyKey((StringResolver.resolve("").intern())), null);
    }

    public void saveClientTimestamp(MQClient client, long id) {
        editor = prefs.edit();
        editor.putLong(buildClientKey(client, (StringResolver.resolve("").intern())), id);
        editor.apply();
    }

    public void saveClientText(MQClient client, String id) {
        editor = prefs.edit();
        editor.putString(buildClientKey(client, (StringResolver.resolve("").intern())), id);
        editor.apply();
    }

    public void saveAppFlag(MQClient client, boolean value) {
        saveBoolean(buildAppKey(client, (StringResolver.resolve("").intern())), value);
    }

    /**
     * 本方法废弃
     */
    @Deprecated
    public void saveLegacyString(String id) {
        saveString((StringResolver.resolve("").intern()), id);
    }

    /**
     * 本方法废弃
     */
    @Deprecated
    public String getLegacyFallback() {
        return getString(buildLegacyKey((StringResolver.resolve("").intern())), null);
    }

    /**
     * 本方法废弃
     */
    @Deprecated
    public String buildLegacyKey(String key) {
        // Digests key + stored string + getAppStoredString(), so the key changes whenever either
        // stored string changes.
        return StringDigest.digest(key + getStoredString() + getAppStoredString());
    }

    public void saveClientLegacyLong(MQClient client, long id) {
        saveLong(buildClientKey(client, (StringResolver.resolve("").intern())), id);
    }

    public void putClientString(MQClient client, String id) {
        editor = prefs.edit();
        editor.putString(buildClientKey(client, (StringResolver.resolve("").intern())), id);
        editor.apply();
    }

    public boolean isClientEnabled(MQClient client) {
        try {
            // Defaults to false when the entry is absent.
            return getBoolean(buildClientKey(client, (StringResolver.resolve("").intern())), false);
        } catch (Exception e) {
            // Any failure, such as a non-boolean value stored under this key, is reported as
            // enabled.
            return true;
        }
    }

    /**
     * 本方法废弃
     */
    @Deprecated
    public String getLegacyName() {
        return getString(buildLegacyKey((StringResolver.resolve("").intern())), null);
    }

    public String getClientString(MQClient client) {
        return getString(buildClientKey(client, (StringResolver.resolve("").intern())), null);
    }

    public void putClientLong(MQClient client, long time) {
        editor = prefs.edit();
        editor.putLong(buildClientKey(client, (StringResolver.resolve("").intern())), time);
        editor.apply();
    }

    public void storeClientString(MQClient client, String id) {
        saveString(buildClientKey(client, (StringResolver.resolve("").intern())), id);
    }

    public long getClientRawLong(MQClient client) {
        return getLong(buildClientKey(client, (StringResolver.resolve("").intern())), -1);
    }

    /**
     * 本方法废弃
     */
    @Deprecated
    public String getLegacyAlias() {
        return getString(buildLegacyKey((StringResolver.resolve("").intern())), null);
    }

    public void writeClientLong(MQClient client, long time) {
        saveLong(buildClientKey(client, (StringResolver.resolve("").intern())), time);
    }

    public void writeClientString(MQClient client, String id) {
        saveString(buildClientKey(client, (StringResolver.resolve("").intern())), id);
    }

    /**
     * 本方法废弃
     */
    @Deprecated
    public String getLegacyDefault() {
        // The default is itself a resolved string rather than null or empty.
        return getString(buildLegacyKey((StringResolver.resolve("").intern())), (StringResolver.resolve("").intern()));
    }

    public String getClientStringOrNull(MQClient client) {
        return prefs.getString(buildClientKey(client, (StringResolver.resolve("").intern())), null);
    }

    public void writeClientTime(MQClient client, long time) {
        saveLong(buildClientKey(client, (StringResolver.resolve("").intern())), time);
    }

    public void writeAppString(MQClient client, String id) {
        saveString(buildAppKey(client, (StringResolver.resolve("").intern())), id);
    }

    /**
     * 本方法废弃
     */
    @Deprecated
    public String getLegacyFallbackNull() {
        return prefs.getString(buildLegacyKey((StringResolver.resolve("").intern())), null);
    }

    public String getClientText(MQClient client) {
        return prefs.getString(buildClientKey(client, (StringResolver.resolve("").intern())), "");
    }

    public void writeAppLong(MQClient client, long time) {
        saveLong(buildAppKey(client, (StringResolver.resolve("").intern())), time);
    }

    /**
     * 本方法废弃
     */
    @Deprecated
    public String getAppStoredString() {
        return getString((StringResolver.resolve("").intern()), "");
    }

    public String getClientLabel(MQClient client) {
        return prefs.getString(buildClientKey(client, (StringResolver.resolve("").intern())), "");
    }

    public String getClientDisplay(MQClient client) {
        return getString(buildClientKey(client, (StringResolver.resolve("").intern())), "");
    }

    public long getClientStartTime(MQClient client) {
        return prefs.getLong(buildClientKey(client, (StringResolver.resolve("").intern())), System.currentTimeMillis());
    }

    public long getClientLastTime(MQClient client) {
        // Its own default is the current time, which gives a fallback chain: this entry, else the
        // start-time entry, else now.
        long clientStartTime = getClientStartTime(client);
        return prefs.getLong(buildClientKey(client, (StringResolver.resolve("").intern())), clientStartTime);
    }

    public String getClientAlias(MQClient client) {
        return getString(buildClientKey(client, (StringResolver.resolve("").intern())), "");
    }

    public boolean isClientFlagSet(MQClient client) {
        return getBoolean(buildClientKey(client, (StringResolver.resolve("").intern())), false);
    }

    public long getClientCounter(MQClient client) {
        // Absent counters read as 0.
        return getLong(buildClientKey(client, (StringResolver.resolve("").intern())), 0);
    }

    public long getAppCounter(MQClient client) {
        return getLong(buildAppKey(client, (StringResolver.resolve("").intern())), 0);
    }

    public String getAppText(MQClient client) {
        return getString(buildAppKey(client, (StringResolver.resolve("").intern())), "");
    }

    public boolean isAppEnabled(MQClient client) {
        // Unlike the client-keyed flags, an absent app-level flag reads as true.
        return getBoolean(buildAppKey(client, (StringResolver.resolve("").intern())), true);
    }
}
