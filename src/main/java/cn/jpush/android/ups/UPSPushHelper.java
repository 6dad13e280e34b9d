package cn.jpush.android.ups;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.helper.Logger;

// Tells the app the result of a unified-push call (register, stop, resume): a broadcast to its own package.
public class UPSPushHelper {

    public static void upsCallBack(Context context, int platform, String action, int status, String regId) {
        Logger.d("UPSPushHelper", "callback " + action + " platform=" + platform + " status=" + status + " regId=" + regId);
        if (context == null || TextUtils.isEmpty(action)) {
            return;
        }
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        intent.putExtra("platform", platform).putExtra("status", status).putExtra("reg_id", regId);
        context.sendBroadcast(intent);
    }
}
