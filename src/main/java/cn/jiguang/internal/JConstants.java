package cn.jiguang.internal;

import android.content.Context;
import android.os.Build;

import java.util.concurrent.atomic.AtomicBoolean;

// Global constants and state of the core.
public class JConstants {
    public static String APP_KEY;
    public static int SDK_VERSION_INT = 400;
    // Seconds; the remote config may change both (30..86400, the alarm at least the heartbeat plus 5).
    public static int DEFAULT_HEARTBEAT_INTERVAL = 290;
    public static int DEFAULT_ALARM_DELAY = 295;
    public static boolean CMD_TO_PRINT_ALL_LOG = false;
    public static boolean DEBUG_MODE = false;
    public static boolean isInstrumentationHookFailed = false;
    public static final AtomicBoolean isCallInit = new AtomicBoolean(false);
    public static Context mApplicationContext;
    public static byte tcpAlgorithm = -1;
    public static int tcpSessionId;
    public static String testCountry;
    private static boolean testQ = false;

    // The application context of the given context (kept for later calls), or the kept one for null.
    public static Context getAppContext(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            mApplicationContext = app != null ? app : context;
        }
        return mApplicationContext;
    }

    // True when the device runs Android 10 or later, and (with checkTarget) the app targets it too.
    public static boolean isAndroidQ(Context context, boolean checkTarget, String reason) {
        if (testQ) {
            return true;
        }
        if (Build.VERSION.SDK_INT < 29) {
            return false;
        }
        if (!checkTarget) {
            return true;
        }
        Context app = getAppContext(context);
        return app != null && app.getApplicationInfo().targetSdkVersion >= 29;
    }

    public static void testAndroidQ() {
        testQ = true;
    }
}
