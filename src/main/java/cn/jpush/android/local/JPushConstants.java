package cn.jpush.android.local;

import android.Manifest;
import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import cn.jpush.android.helper.Logger;
import cn.jpush.android.service.JPushMessageReceiver;
import cn.jpush.android.version.SdkVersion;

// The push library's run-time settings and state.
public class JPushConstants {
    public static int SDK_VERSION_CODE = SdkVersion.VERSION_CODE;
    public static String SDK_NAME;
    public static boolean SUPPORT_DY = false;
    public static boolean THIRD_ENABLE = true;
    // -1 unknown, 0 foreground, 1 background
    public static int isForeGround = -1;
    public static Context mApplicationContext;
    private static volatile boolean tcpConnected;
    private static String receiverClass;
    private static JPushMessageReceiver receiver;

    public static Context getAppContext(Context context) {
        if (mApplicationContext == null && context != null) {
            mApplicationContext = context.getApplicationContext();
        }
        return mApplicationContext;
    }

    // Class name of the app's JPushMessageReceiver declared in its manifest, or "" when none is.
    public static String getMessageReceiverClass(Context context) {
        if (receiverClass == null && context != null) {
            ComponentInfo info = cn.jpush.android.ac.a_2.a(context, context.getPackageName(), JPushMessageReceiver.class);
            receiverClass = info == null ? "" : info.name;
        }
        return receiverClass == null ? "" : receiverClass;
    }

    // An instance of that receiver, to call in process; null when none is declared.
    public static synchronized JPushMessageReceiver getPushMessageReceiver(Context context) {
        if (receiver == null) {
            String cls = getMessageReceiverClass(context);
            if (cls.length() > 0) {
                try {
                    receiver = (JPushMessageReceiver) Class.forName(cls).newInstance();
                } catch (Throwable e) {
                    Logger.ww("JPushConstants", "can't create " + cls, e);
                }
            }
        }
        return receiver;
    }

    // Location may be read now: before Android 10, in the foreground, or with the background permission.
    public static boolean canGetLbsInBackGround(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || isForeGround == 0
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isTcpConnected() {
        return tcpConnected;
    }

    public static void setTcpConnected(boolean connected) {
        tcpConnected = connected;
    }
}
