/*
 * Static accessors for one stored text value and one stored flag in the shared preferences store.
 * Each reader, and the flag clearer, first initializes the store from the given context.
 */
package cn.jpush.android.prefs;

import android.content.Context;

import apkmanager.stringen.v1.StringResolver;

/**
 * 应用参数获取
 */
public final class AppPrefs extends SpStore{

    /**
     * This setter skips init, so the write is dropped unless an earlier call already opened the
     * store.
     */
    public static void setStoredText(String value) {
        SpStore.putString(StringResolver._se_v1("").intern(), value);
    }

    public static String readStoredText(Context context) {
        SpStore.init(context);
        return SpStore.getString(StringResolver._se_v1("").intern(), "");
    }

    public static boolean readStoredFlag(Context context) {
        SpStore.init(context);
        return SpStore.getBoolean(StringResolver._se_v1("").intern(), true);
    }

    public static void clearStoredFlag(Context context) {
        SpStore.init(context);
        SpStore.putBoolean(StringResolver._se_v1("").intern(), false);
    }

}
