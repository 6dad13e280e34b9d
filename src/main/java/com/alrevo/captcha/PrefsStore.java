package com.alrevo.captcha;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

final class PrefsStore {
    static String readPref(Context context, String key) {
        try {
            return context.getSharedPreferences(StringResolver.resolve("").intern(), Context.MODE_PRIVATE)
                    .getString(key, null);
        } catch (Exception ignored) {
            return StringResolver.resolve("").intern();
        }
    }

    static void writePref(Context context, String key, String value) {
        try {
            context.getSharedPreferences(StringResolver.resolve("").intern(), Context.MODE_PRIVATE)
                    .edit()
                    .putString(key, value)
                    .apply();
        } catch (Exception ignored) {
        }
    }

    static boolean isBlank(String value) {
        return TextUtils.isEmpty(value) || StringResolver.resolve("").intern().equals(value);
    }

    static long readLongPref(Context context, String key) {
        try {
            return context.getSharedPreferences(StringResolver.resolve("").intern(), Context.MODE_PRIVATE)
                    .getLong(key, 0L);
        } catch (Exception ignored) {
            return 0L;
        }
    }

    static String saveHashed(Context context, String value) {
        String result = HashUtil.hash(value.getBytes());
        if (!isBlank(result)) {
            writePref(context, StringResolver.resolve("").intern(), result);
            return result;
        }
        return null;
    }
}
