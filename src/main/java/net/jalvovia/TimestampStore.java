package net.jalvovia;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.f_2;

/**
 * The time of the last offline-data update check, kept in the service's preferences.
 */
public final class TimestampStore {
    private static final TimestampStore instance = new TimestampStore();

    public static TimestampStore getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        return f_2.b().getSharedPreferences("location", Context.MODE_PRIVATE);
    }

    public long getLastTime() {
        return preferences().getLong("update_time", 0L);
    }

    public void setLastTime(long time) {
        preferences().edit().putLong("update_time", time).apply();
    }
}
