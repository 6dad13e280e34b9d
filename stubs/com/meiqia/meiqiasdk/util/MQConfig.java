// Stand-in for the chat library's set-up (com.meiqia), whose chat server can't be had: init refuses an empty app key,
// else it gives this device a client id, kept in the app's preferences, and calls back.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meiqia.core.callback.OnInitCallback;

import java.util.UUID;

public class MQConfig {
    public static final int ERROR_CODE_APP_KEY = 400;

    public static void init(Context context, String appKey, OnInitCallback callback) {
        if (TextUtils.isEmpty(appKey)) {
            callback.onFailure(ERROR_CODE_APP_KEY, "no app key");
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("chat_stand_in", Context.MODE_PRIVATE);
        String clientId = prefs.getString(appKey, null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
            prefs.edit().putString(appKey, clientId).apply();
        }
        callback.onSuccess(clientId);
    }
}
