/*
 * Builds a JSON object describing the device from CloudConfig fields and from lookups made through
 * SafeInvoker, and caches its serialized form in a static field so later calls can skip the
 * lookups. buildInfo returns null only for a null context; otherwise it always returns an object,
 * which may be partly filled if a step throws. applyFlag reads a boolean from a JSON object,
 * stores it in SharedPreferences and holds it in memory. The two methods share no state.
 */
package cn.jiguang.appinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.device5.CloudConfig;
import cn.jiguang.log2.Logger2;
import cn.jiguang.scheduler.SafeInvoker;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppInfo {
    private static AtomicBoolean enabledFlag;
    private static String cachedValue;
    private static String cachedJson;

    /**
     * The keys are resolved once at the start because each is used both to read the lookup result
     * and to write the output, so both sides stay the same.
     */
    public static Object buildInfo(Context context) {
        String copiedKey = StringResolver._se_v1("").intern();
        String otherCopiedKey = StringResolver._se_v1("").intern();
        String fallbackKey = StringResolver._se_v1("").intern();

        if (context == null) {
            return null;
        }

        JSONObject object = new JSONObject();
        try {
            if (!TextUtils.isEmpty(cachedJson)) {
                try {
                    // A new object is parsed on each call, so callers can change it without
                    // touching the cache. If parsing fails, the object is rebuilt.
                    return new JSONObject(cachedJson);
                } catch (Throwable ignored) {
                }
            }

            CloudConfig config = CloudConfig.getInstance(context);
            object.put(StringResolver._se_v1("").intern(), config.brand);
            object.put(StringResolver._se_v1("").intern(), config.os);
            object.put(StringResolver._se_v1("").intern(), config.version);

            Object info = SafeInvoker.invoke(context, StringResolver._se_v1("").intern(), null);
            if (info instanceof JSONObject) {
                Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
                JSONArray items = ((JSONObject) info).getJSONArray(StringResolver._se_v1("").intern());
                String primaryKey = StringResolver._se_v1("").intern();
                String primaryValue = "";
                String secondaryValue = "";
                // The first item with a non-empty value under one key fills the primary entry.
                // After that, each later item writes the secondary entry, so the last non-empty
                // one wins. For items [{a:""},{a:"X"},{b:"Y"},{b:"Z"}], primary is X and secondary
                // is Z.
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    if (TextUtils.isEmpty(primaryValue)) {
                        primaryValue = item.optString(StringResolver._se_v1("").intern(), "");
                        if (!TextUtils.isEmpty(primaryValue)) {
                            object.put(primaryKey, primaryValue);
                        }
                    } else {
                        secondaryValue = item.optString(StringResolver._se_v1("").intern(), "");
                        if (!TextUtils.isEmpty(secondaryValue)) {
                            object.put(StringResolver._se_v1("").intern(), secondaryValue);
                        }
                    }
                }

                // The country is used only when no item gave either value.
                if (TextUtils.isEmpty(primaryValue) && TextUtils.isEmpty(secondaryValue)) {
                    object.put(primaryKey, config.country);
                }

                object.put(otherCopiedKey, ((JSONObject) info).optString(otherCopiedKey, ""));
                object.put(copiedKey, ((JSONObject) info).optString(copiedKey, ""));

                String fallbackValue = "";
                try {
                    // If the nested object is absent, getJSONObject throws and the catch skips the
                    // cached value, so the direct query below runs instead.
                    fallbackValue = object.getJSONObject(StringResolver._se_v1("").intern()).optString(fallbackKey, "");
                    if (TextUtils.isEmpty(fallbackValue) && !TextUtils.isEmpty(cachedValue)) {
                        fallbackValue = cachedValue;
                    }
                } catch (Throwable ignored) {
                }

                // Neither the nested object nor the cache had a value: query it directly and remember it
                if (TextUtils.isEmpty(fallbackValue)) {
                    info = SafeInvoker.invoke(context, StringResolver._se_v1("").intern(), null);
                    if (info != null && info instanceof JSONObject) {
                        fallbackValue = ((JSONObject) info).optString(fallbackKey, "");
                        // An empty result is cached too, which leaves the direct query to run
                        // again on the next call.
                        cachedValue = fallbackValue;
                        Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + fallbackValue);
                    }
                }

                if (!TextUtils.isEmpty(fallbackValue)) {
                    object.put(fallbackKey, fallbackValue);
                }
            }

            // A result equal to the resolved comparison string clears the cache, so the next call
            // rebuilds. If an earlier step throws, this line is skipped and the cache keeps its
            // old value.
            cachedJson = object.toString().equals(StringResolver._se_v1("").intern()) ? null : object.toString();
            Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + object.toString());
        } catch (Throwable ignored) {
        }
        return object;
    }

    public static void applyFlag(Context context, JSONObject flag) {
        String TAG = StringResolver._se_v1("").intern();
        // With a null argument, nothing is stored and the in-memory flag is unchanged.
        if (context == null || flag == null) {
            Logger2.warn(TAG, StringResolver._se_v1("").intern() + context + StringResolver._se_v1("").intern() + flag);
            return;
        }
        // optBoolean yields false when the key is missing or not a boolean.
        boolean newEnabled = flag.optBoolean(StringResolver._se_v1("").intern());
        SharedPreferences preferences = context.getSharedPreferences(StringResolver._se_v1("").intern(), Context.MODE_PRIVATE);
        // apply writes asynchronously, so the stored value may land after this method returns.
        preferences.edit().putBoolean(StringResolver._se_v1("").intern(), newEnabled).apply();
        enabledFlag = new AtomicBoolean(newEnabled);
        Logger2.info(TAG, StringResolver._se_v1("").intern() + newEnabled);
    }
}
