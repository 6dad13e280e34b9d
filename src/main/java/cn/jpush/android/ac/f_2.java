package cn.jpush.android.ac;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.jpush.android.cache2.PushMessage;
import cn.jpush.android.helper.Logger;

// Clicks on the library's notifications that ActionRouter does not take: a click without a message opens the app;
// a deep-link click opens the link in its target app, or on failure its fallback link (failedAction 1) or the app.
public class f_2 {
    private static final String TAG = "NotificationClick";
    private static final f_2 instance = new f_2();
    private Context appContext;

    public static f_2 a() {
        return instance;
    }

    // Start-up: keeps the application context for clicks that come without one.
    public void a(Context context) {
        appContext = context.getApplicationContext();
    }

    public void a(Context context, Intent intent) {
        Logger.d(TAG, "click without message: " + intent);
        openApp(context != null ? context : appContext);
    }

    public void a(Context context, PushMessage message, Intent intent) {
        Logger.d(TAG, "deep link click " + message.msgId + " " + message.deeplink);
        if (!TextUtils.isEmpty(message.deeplink) && a_2.a(context, message.targetPkgName, message.deeplink)
                && open(context, message.deeplink, message.targetPkgName)) {
            return;
        }
        if (message.failedAction == 1 && !TextUtils.isEmpty(message.failedLink) && open(context, message.failedLink, null)) {
            return;
        }
        openApp(context);
    }

    private static boolean open(Context context, String link, String packageName) {
        try {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!TextUtils.isEmpty(packageName)) {
                view.setPackage(packageName);
            }
            context.startActivity(view);
            return true;
        } catch (Throwable e) {
            Logger.ww(TAG, "can't open " + link, e);
            return false;
        }
    }

    private static void openApp(Context context) {
        Intent launch = context == null ? null : a_2.f(context);
        if (launch != null) {
            context.startActivity(launch);
        }
    }
}
