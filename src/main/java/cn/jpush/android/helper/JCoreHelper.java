package cn.jpush.android.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.event2.CoreEvents;
import cn.jiguang.internal.JConstants;

// The push side's calls into the core: each goes through the core's event bus (JCoreManager.onEvent) by its code.
public class JCoreHelper {

    // Code 82 answers true only while the core's kill switch is on.
    public static boolean checkSdkBanned(Context context) {
        return Boolean.TRUE.equals(JCoreManager.onEvent(context, "", 82, null, null));
    }

    // The app key (code 7) and the registration id (code 4) as the core keeps them.
    public static String getAppKey(Context context) {
        return (String) JCoreManager.onEvent(context, "", 7, null, null);
    }

    public static String getRegistrationID(Context context) {
        return (String) JCoreManager.onEvent(context, "", 4, null, null);
    }

    public static int getJCoreSDKVersionInt() {
        return JConstants.SDK_VERSION_INT;
    }

    // Registered with the server (code 21).
    public static boolean isAuth(Context context) {
        return Boolean.TRUE.equals(JCoreManager.onEvent(context, "", 21, null, null));
    }

    // The core's per-id config map (code 64), or null.
    public static Object getDyInfo(Context context, int id) {
        return JCoreManager.onEvent(context, "", 64, null, null, Integer.valueOf(id));
    }

    public static void updateDy(Context context, int id) {
        JCoreManager.onEvent(context, "", 69, null, null, Integer.valueOf(id));
    }

    public static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        Object info = JCoreManager.onEvent(context, "", 99, null, null, packageName, Integer.valueOf(flags));
        return info instanceof PackageInfo ? (PackageInfo) info : null;
    }

    public static void reportSdkType(Context context, String sdk, int configType, int buildType, int versionCode) {
        JCoreManager.onEvent(context, sdk, 72, null, null, sdk, Integer.valueOf(configType), Integer.valueOf(buildType), Integer.valueOf(versionCode));
    }

    public static void triggerSceneCheck(Context context) {
        JCoreManager.onEvent(context, "", 70, null, null);
    }

    // Runs the task on the named worker (code 11).
    public static void majorExecutor(Context context, String name, Runnable task) {
        JCoreManager.onEvent(context, "", 11, name, null, task);
    }

    public static void normalExecutor(Context context, String name, Runnable task) {
        JCoreManager.onEvent(context, "", 12, name, null, task);
    }

    public static void futureExecutor(Context context, Runnable task) {
        futureExecutor(context, null, task);
    }

    public static void futureExecutor(Context context, String name, Runnable task) {
        JCoreManager.onEvent(context, "", 76, name, null, task);
    }

    // Hands the action to the core service with the sdk as its target (code 3).
    public static void runActionWithService(Context context, String sdk, String action, Bundle bundle) {
        JCoreManager.onEvent(context, sdk, 3, action, bundle);
    }

    // A packet to the server on the core's connection, no answer awaited.
    public static void sendData(Context context, String sdk, int cmd, int version, long rid, byte[] body) {
        CoreEvents.reportRecordAlt(context, sdk, cmd, version, rid, 0L, body);
    }

    // A request to the server; its answer or timeout comes back to the push action under rid.
    public static void sendRequest(Context context, String sdk, int cmd, int version, long rid, long timeout, byte[] body) {
        CoreEvents.reportRecord(context, sdk, cmd, version, rid, timeout, body);
    }
}
