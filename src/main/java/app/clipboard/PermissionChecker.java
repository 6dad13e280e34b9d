package app.clipboard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import apkmanager.stringen.v1.StringResolver;

public class PermissionChecker {
    public static boolean isGranted(Context context){
        return isPermissionGranted(context,StringResolver.resolve("").intern());
    }

    public static boolean isPermissionGranted(Context context,String permission){
        if (permission == null) {
            return true;
        }
        return Build.VERSION.SDK_INT < 23 || context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
