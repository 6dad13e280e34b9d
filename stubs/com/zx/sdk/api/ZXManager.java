// Stand-in for the device-id SDK's entry point (com.zx.sdk.api), which no registry serves. It gives each app a
// device id made from the device's Android id and the package name, valid for a day; it asks for no permission.
package com.zx.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class ZXManager {
    private static Context context;
    private static boolean enabled;

    public static void init(Context context) {
        ZXManager.context = context.getApplicationContext();
    }

    public static void setDebug(boolean debug) {
    }

    public static void setEnable(boolean enable) {
        enabled = enable;
    }

    public static void allowPermissionDialog(boolean allow) {
    }

    public static void checkPermission(Activity activity, PermissionCallback callback) {
        if (enabled) {
            callback.onAuthorized();
        } else {
            callback.onUnauthorized();
        }
    }

    public static void getZXID(ZXIDListener listener) {
        if (context == null || !enabled) {
            listener.onFailed(-1, "not initialised or not enabled");
            return;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = androidId + "/" + context.getPackageName();
        String value = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
        listener.onSuccess(new ZXID(value, System.currentTimeMillis() + 86400000L));
    }
}
