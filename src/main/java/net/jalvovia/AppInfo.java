package net.jalvovia;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import app.location.AuthManager;
import app.location.RequestExtras;

import com.baidu.location.f_2;

/**
 * Facts about the app the location service runs for, sent with its requests.
 */
public final class AppInfo {
    private static final AppInfo instance = new AppInfo();

    /** The app's id and key, handed over by the binding client */
    public static String appId = null;
    public static String appKey = null;

    public static String channelId = "";
    public static String processName = "";

    /** Title and name of the last client registered */
    public static String prefixText = "";
    public static String suffixText = "";

    /** The device's id */
    public String identifier = null;

    /** A key that replaces appKey in the offline-data update; none is set in this app */
    public String alternateKey = null;

    public static AppInfo getInstance() {
        return instance;
    }

    /** Reads the process name, the installer as the channel, and the device id */
    public static void load() {
        Context context = f_2.b();
        processName = Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : context.getPackageName();
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        channelId = installer == null ? "" : installer;
        instance.identifier = AuthManager.getDeviceId(context);
    }

    public String getAppKey() {
        return appKey;
    }

    /** The app's parameters of a request; the full form adds the device model and OS version */
    public String getRequestParams(boolean full) {
        StringBuilder sb = new StringBuilder(128);
        sb.append("&key=").append(appKey).append("&app=").append(appId)
                .append("&process=").append(processName).append("&channel=").append(channelId);
        if (full) {
            sb.append(RequestExtras.getExtraParams());
        }
        return sb.toString();
    }

    /** Records the title and name of a client that registers */
    public void record(String title, String clientName) {
        prefixText = title;
        suffixText = clientName;
    }
}
