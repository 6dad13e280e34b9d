/*
 * Reads and writes one string entry in a private SharedPreferences file, reusing a single
 * SharedPreferences instance across calls.
 */
package cn.jpush.android.prefs2;

import android.content.Context;
import android.content.SharedPreferences;

import apkmanager.stringen.v1.StringResolver;

public class PrefsStore {

    /**
     * Set on the first getPrefs call; after that, the context passed in is not used to look up
     * preferences.
     */
    private static SharedPreferences cachedPrefs;

    public static String getStoredValue(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // Returns an empty string when nothing has been stored.
        return prefs.getString(StringResolver._se_v1("").intern(), "");
    }

    public static void putStoredValue(Context context, String value) {
        SharedPreferences prefs = getPrefs(context);
        // apply updates the in-memory value at once and writes it to disk asynchronously, so a
        // following getStoredValue already sees the new value.
        prefs.edit().putString(StringResolver._se_v1("").intern(), value).apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        if (cachedPrefs == null) {
            cachedPrefs = context.getApplicationContext()
                    .getSharedPreferences(StringResolver._se_v1("").intern(), 0);
        }
        return cachedPrefs;
    }
}
