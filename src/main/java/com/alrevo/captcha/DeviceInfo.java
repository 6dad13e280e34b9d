package com.alrevo.captcha;

import android.content.Context;
import android.util.Pair;

import apkmanager.stringen.v1.StringResolver;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static final class DeviceInfoHolder {
        private static final DeviceInfo INSTANCE = new DeviceInfo();

        public static DeviceInfo getInstance() {
            return INSTANCE;
        }
    }

    public static String buildDeviceJson(Context context) {
        String defaultValue = StringResolver.resolve("").intern();
        JSONObject result = new JSONObject();
        if (context == null) {
            return result.toString();
        }

        String prefName = StringResolver.resolve("").intern();
        String storedId = PrefsStore.readPref(context, prefName);
        String timestampKey = StringResolver.resolve("").intern();
        long timestamp = PrefsStore.readLongPref(context, timestampKey);
        // First run: remember when the timestamp was created.
        if (timestamp == 0L) {
            timestamp = System.currentTimeMillis();
            try {
                context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
                        .edit()
                        .putLong(timestampKey, timestamp)
                        .apply();
            } catch (Exception ignored) {
            }
        }

        try {
            result.put(StringResolver.resolve("").intern(), defaultValue);
            Pair<String, String> identity = IdentityStore.loadIdentity(context);
            String tokenKey = StringResolver.resolve("").intern();
            String idKey = StringResolver.resolve("").intern();
            if (identity != null) {
                result.put(idKey, identity.first);
                result.put(tokenKey, identity.second);
                if (PrefsStore.isBlank(storedId) && !PrefsStore.isBlank(identity.first)) {
                    storedId = PrefsStore.saveHashed(context, identity.first);
                }
            } else {
                result.put(idKey, defaultValue);
                result.put(tokenKey, defaultValue);
            }
            String id = PrefsStore.isBlank(storedId)
                    ? PrefsStore.saveHashed(context, UUID.randomUUID().toString())
                    : storedId;
            result.put("", id);
            result.put("", String.valueOf(timestamp));
            result.put("", StringResolver.resolve("").intern());
            result.put("", StringResolver.resolve("").intern());
        } catch (JSONException ignored) {
        }

        return result.toString();
    }
}
