package cn.jiguang.bm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

// The value the app hands the core (code 9, command 4096) with the time it was saved
public class a_2 {
    private static final String PREFS = "cn.jiguang.bm.a_2";
    private static final String KEY_VALUE = "value";
    private static final String KEY_TIME = "time";

    public static void a(Context context, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_VALUE, value).putLong(KEY_TIME, System.currentTimeMillis()).apply();
    }

    public static Pair<String, Long> d(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String value = sp.getString(KEY_VALUE, null);
        return value == null ? null : new Pair<String, Long>(value, sp.getLong(KEY_TIME, 0L));
    }
}
