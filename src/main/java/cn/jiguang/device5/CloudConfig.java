/*
 * Holds one process-wide set of device and app descriptors, filled once from the object that
 * DataDispatcher.getData returns for a lookup key. getInstance builds the single instance lazily
 * with double-checked locking on a private lock, and the constructor calls load, so the fields are
 * set before the instance is published. If the dispatcher returns anything other than a
 * JSONObject, or throws, every field keeps its default: null for strings and 0 for versionCode.
 * Nothing here reloads the fields after construction.
 */
package cn.jiguang.device5;

import android.content.Context;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.dispatch2.DataDispatcher;

import org.json.JSONObject;

public class CloudConfig {
    /**
     * Declared volatile so the null check outside the lock in getInstance sees a fully constructed
     * instance.
     */
    private volatile static CloudConfig instance = null;
    private static final Object lock = new Object();
    public String pkgName;
    public String version;
    public String channel;
    public String os;
    public String platform;
    public String model;
    public String brand;
    public String osVersion;
    public String region;
    public String imei;
    public String carrier;
    public String appKey;
    public int versionCode;
    public String sdkVersion;
    public String ip;
    public String country;
    public String language;
    public String timezone;

    private CloudConfig(Context context) {
        load(context);
    }

    /**
     * Only the context from the first call is used; later calls return the same instance whatever
     * context they pass.
     */
    public static CloudConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new CloudConfig(context);
                }
            }
        }

        return instance;
    }

    private void load(Context context) {
        try {
            Object data = DataDispatcher.getData(context, StringResolver._se_v1("").intern(), null, null);
            // When the result is a JSONObject, optString gives an empty string for an absent key,
            // so missing values end up empty rather than null.
            if (data instanceof JSONObject) {
                JSONObject json = (JSONObject) data;
                pkgName = json.optString(StringResolver._se_v1("").intern());
                version = json.optString(StringResolver._se_v1("").intern());
                channel = json.optString(StringResolver._se_v1("").intern());
                os = json.optString(StringResolver._se_v1("").intern());
                platform = json.optString(StringResolver._se_v1("").intern());
                model = json.optString(StringResolver._se_v1("").intern());
                brand = json.optString(StringResolver._se_v1("").intern());
                osVersion = json.optString(StringResolver._se_v1("").intern());
                region = json.optString(StringResolver._se_v1("").intern());
                imei = json.optString(StringResolver._se_v1("").intern());
                carrier = json.optString(StringResolver._se_v1("").intern());
                appKey = json.optString(StringResolver._se_v1("").intern());
                sdkVersion = json.optString(StringResolver._se_v1("").intern());
                // optInt yields 0 when the key is absent or its value cannot be read as a number.
                versionCode = json.optInt(StringResolver._se_v1("").intern());
                ip = json.optString(StringResolver._se_v1("").intern());
                country = json.optString(StringResolver._se_v1("").intern());
                language = json.optString(StringResolver._se_v1("").intern());
                timezone = json.optString(StringResolver._se_v1("").intern());
            }
        } catch (Exception ignored) {
        }
    }

}
