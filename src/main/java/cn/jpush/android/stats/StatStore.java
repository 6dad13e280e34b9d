/*
 * Keeps per-key integer counters in one private SharedPreferences file, with a single editor
 * shared by all writes.
 */
package cn.jpush.android.stats;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import apkmanager.stringen.v1.StringResolver;

import java.util.Map;

public class StatStore {
    private SharedPreferences prefs;

    private SharedPreferences.Editor editor;

    public StatStore(Context context) {
        this.prefs = context.getSharedPreferences(StringResolver._se_v1("").intern(), Context.MODE_PRIVATE);
        this.editor = prefs.edit();
    }

    public Map<String, Integer> getAllCounts() {
        // The unchecked cast holds only while every entry in the file was written by increment as
        // an int.
        return (Map<String, Integer>) prefs.getAll();
    }

    @SuppressLint("CommitPrefEdits")
    public void increment(String key) {
        // A missing key starts at 0, so its first increment stores 1.
        int count = prefs.getInt(key, 0);
        editor.putInt(key, ++count);
        editor.apply();
    }

    public void clear() {
        // Empties the whole file, and apply writes it asynchronously.
        editor.clear();
        editor.apply();
    }
}
