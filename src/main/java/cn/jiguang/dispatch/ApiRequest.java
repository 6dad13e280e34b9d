package cn.jiguang.dispatch;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

// A named string store of the core (cached server replies and values the features keep through it)
public class ApiRequest {
    static final String PREFS = "cn.jiguang.dispatch.ApiRequest";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static Object submit(Context context, String name, String value) {
        putString(context, name, value);
        return true;
    }

    public static Object fetch(Context context, String name) {
        return getString(context, name);
    }

    public static Object submitJson(Context context, String name, JSONObject json) {
        return submit(context, name, json == null ? null : json.toString());
    }

    public static Object cancel(Context context, String name) {
        return prefs(context).edit().remove(name).commit();
    }

    public static void putString(Context context, String name, String value) {
        prefs(context).edit().putString(name, value).commit();
    }

    public static String getString(Context context, String name) {
        return prefs(context).getString(name, null);
    }

    // The JSON kept under the name (by submitJson), null when there is none.
    public static JSONObject load(Context context, String name) {
        try {
            String value = getString(context, name);
            return value == null ? null : new JSONObject(value);
        } catch (Throwable e) {
            return null;
        }
    }
}
