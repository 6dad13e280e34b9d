/*
 * Reads single values through DataDispatcher.getData, each getter with its own resolved key. A
 * thrown Exception or a result of another type gives the default: 0 for the int getter and an
 * empty string for the string getters.
 */
package cn.jiguang.appinfo3;

import android.content.Context;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.dispatch2.DataDispatcher;

public class ConfigReader {
    public static int getIntConfig(Context context) {
        int result = 0;
        try {
            Object obj = DataDispatcher.getData(context, StringResolver._se_v1("").intern(), null, null);
            if (obj instanceof Integer) {
                result = ((Integer) obj).intValue();
                return result;
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static void reset() {
        try {
            // Passes a null context and discards the result; any Exception is swallowed.
            DataDispatcher.getData(null, StringResolver._se_v1("").intern(), null, null);
        } catch (Exception e) {
        }
    }

    public static String getStringConfig(Context context) {
        String result = "";
        try {
            Object obj = DataDispatcher.getData(context, StringResolver._se_v1("").intern(), null, null);
            if (obj instanceof String) {
                result = (String) obj;
                return result;
            }
        } catch (Exception e) {
        }
        return result;
    }
    /**
     * Same shape as getStringConfig; only the resolved key string differs.
     */
    public static String getStringSetting(Context context) {
        String result = "";
        try {
            Object obj = DataDispatcher.getData(context, StringResolver._se_v1("").intern(), null, null);
            if (obj instanceof String) {
                result = (String) obj;
                return result;
            }
        } catch (Exception e) {
        }
        return result;
    }
}
