package cn.jpush.android.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.jiguang.prefs.ActionDispatcher;

// Reads and writes the push side's Keys through the core's preference store.
public class Sp {

    public static <T> T get(Context context, Key<T> key) {
        return ActionDispatcher.getPref(context, key);
    }

    public static void set(Context context, Key<?>... keys) {
        ActionDispatcher.save(context, keys);
    }

    // The named file opened afresh, with what other processes wrote to it; null for no name.
    public static SharedPreferences reload(Context context, String name) {
        return TextUtils.isEmpty(name) ? null : context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }
}
