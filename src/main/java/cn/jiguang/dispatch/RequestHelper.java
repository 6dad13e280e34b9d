package cn.jiguang.dispatch;

import android.content.Context;

// Clears every value of ApiRequest's store
public class RequestHelper {
    public static void cancelAll(Context context) {
        context.getSharedPreferences(ApiRequest.PREFS, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
