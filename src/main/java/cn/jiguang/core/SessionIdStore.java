/*
 * Keeps a small counter in SharedPreferences. Each getOrCreateId call reads the stored value,
 * steps it with nextValue, writes it back and returns it; on first use it seeds the value from
 * SecureRandom. The preferences handle is static and is opened lazily by getPrefs unless init ran
 * first.
 */
package cn.jiguang.core;

import android.content.Context;
import android.content.SharedPreferences;

import apkmanager.stringen.v1.StringResolver;

import java.security.SecureRandom;

public class SessionIdStore {

    private static SharedPreferences prefs = null;

    // Advances to the next odd value, wrapping at 32767
    private static long nextValue(long current) {
        // Traced: 4 gives 5, 5 gives 7, and 32766 gives 32767, which the modulo turns into 0.
        long next = current + 1;
        if (current % 2 != 0) {
            next = current + 2;
        }
        return next % 32767;
    }

    private static long loadAndAdvance(Context context, long defaultValue) {
        String key = StringResolver._se_v1("").intern();
        long value = getPrefs(context).getLong(key, defaultValue);
        // A stored value equal to defaultValue counts as absent; it is returned without being
        // advanced or written.
        if (value != defaultValue) {
            value = nextValue(value);
            getPrefs(context).edit().putLong(key, value).apply();
        }
        return value;
    }

    public static void init(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, and calling init again replaces the cached handle.
        prefs = context.getSharedPreferences(StringResolver._se_v1("").intern(), 0);
    }

    /**
     * The synchronized method and the inner block both lock SessionIdStore.class, so concurrent
     * callers never read the stored value before the previous caller has advanced it.
     */
    public static synchronized long getOrCreateId(Context context) {
        long id;
        synchronized (SessionIdStore.class) {
            id = loadAndAdvance(context, -1);
            if (id == -1) {
                // nextInt(32767) gives 0 to 32766, and the first id is the next step after the
                // seed; for example, seed 10 stores 11.
                id = nextValue(Math.abs(new SecureRandom().nextInt(32767)));
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background.
                getPrefs(context).edit().putLong(StringResolver._se_v1("").intern(), id).apply();
            }
        }
        return id;
    }

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            init(context);
        }
        return prefs;
    }
}
