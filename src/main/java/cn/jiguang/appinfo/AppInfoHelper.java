/*
 * Reads app-level settings for the SDK from the installed package, caches them in static fields
 * and checks them. getAppKey uses a constant while no failure has been recorded, and otherwise
 * falls back to initAppKey, which reads manifest meta-data into appKey. checkAppKey turns the key
 * into a status code. checkRequirements first loads registrationId, may append a receiver name to
 * requiredServices, then checks each list against the package's permission state and returns the
 * first failing code or 0. All state is static and unsynchronized, and a cache is only kept once
 * it holds a non-null or non-empty value.
 */
package cn.jiguang.appinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.internal.JConstants;

import java.util.ArrayList;
import java.util.Locale;

public class AppInfoHelper {
    /**
     * Stays null until a PackageInfo is read successfully, so a failed read is retried on the next
     * call.
     */
    private static Pair<String, Long> versionInfo;
    /**
     * Starts null and becomes false once getAppKey catches an error; from then on getAppKey skips
     * the constant and always goes to initAppKey.
     */
    private static Boolean keyCheckFailed;

    /**
     * Each entry is checked with isPermissionGranted in checkRequirements, and any miss returns
     * 1002. The list can grow at runtime through the receiver branch.
     */
    private static final ArrayList<String> requiredServices = new ArrayList<String>();

    /**
     * Missing entries are only logged at info level and never fail the check.
     */
    private static final ArrayList<String> optionalServices = new ArrayList<String>();

    /**
     * Missing entries log a warning, but checkRequirements still returns 0 unless an earlier check
     * failed.
     */
    private static final ArrayList<String> requiredPermissions = new ArrayList<String>();

    /**
     * Empty means the key is not yet resolved; once it is non-empty, initAppKey returns it at
     * once.
     */
    private static String appKey = "";

    /**
     * Null means not yet resolved; getRegistrationId fills it lazily and setRegistrationId
     * overwrites it.
     */
    private static String registrationId;


    static {
        // These lists are filled once at class load, and their order decides which missing entry
        // is reported first.
        requiredServices.add(StringResolver._se_v1("").intern());
        requiredServices.add(StringResolver._se_v1("").intern());

        requiredPermissions.add(StringResolver._se_v1("").intern());
        requiredPermissions.add(StringResolver._se_v1("").intern());
        requiredPermissions.add(StringResolver._se_v1("").intern());

        optionalServices.add(StringResolver._se_v1("").intern());
        optionalServices.add(StringResolver._se_v1("").intern());
        optionalServices.add(StringResolver._se_v1("").intern());
        optionalServices.add(StringResolver._se_v1("").intern());

    }

    /**
     * getLongVersionCode exists from API 28 (P); older platforms read the int field, widened to
     * long.
     */
    public static long getVersionCode(PackageInfo packageInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return packageInfo.getLongVersionCode();
        } else {
            return getLegacyVersionCode(packageInfo);
        }
    }

    /**
     * 获取Appkey
     */
    public static String getAppKey(Context context) {
        try {
            // The constant is used only while no failure is recorded and it is non-empty;
            // otherwise resolution falls through to the manifest.
            if (keyCheckFailed == null && !TextUtils.isEmpty(JConstants.APP_KEY)) {
                return JConstants.APP_KEY;
            }
        } catch (Throwable th) {
            // Recording the failure makes every later call bypass the constant.
            keyCheckFailed = false;
        }
        return initAppKey(context);

    }

    public static String getMetaDataString(Bundle bundle, String key) {
        if (bundle == null) {
            return null;
        }

        // Bundle.get returns any type, so numeric meta-data such as an integer 42 comes back as
        // the string "42" via toString.
        Object obj = bundle.get(key);

        if (obj == null) {
            return null;
        } else {
            return obj.toString();
        }
    }

    public static void setRegistrationId(Context context, String id) {
        registrationId = id;
        // The new value is persisted through the preferences dispatcher before the cache is
        // re-read.
        cn.jiguang.prefs.ActionDispatcher.save(context,
                new cn.jiguang.prefs.PrefEntry[]{cn.jiguang.prefs.PrefEntry.createStringEmptyPlain().setValue(id)});
        // For a non-null id the cache is already set, so this returns at once; with a null id it
        // starts the lazy lookup.
        getRegistrationId(context);
    }

    private static long getLegacyVersionCode(PackageInfo packageInfo) {
        return packageInfo.versionCode;
    }

    public static String initAppKey(Context context) {
        // Fast path for a cached key, which makes the isEmpty check below always true.
        if (!TextUtils.isEmpty(appKey)) {
            return appKey;
        }
        if (TextUtils.isEmpty(appKey)) {
            String str1 = StringResolver._se_v1("").intern();
            try {
                if (context != null) {
                    // Any failure here, including NameNotFoundException, is swallowed and leaves
                    // appKey empty, so the next call tries again.
                    ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                            context.getPackageName(),
                            PackageManager.GET_META_DATA);
                    String data = "";
                    if (ai != null) {
                        Bundle bl = ai.metaData;
                        if (bl != null) {
                            data = getMetaDataString(bl, StringResolver._se_v1("").intern());
                            if (!TextUtils.isEmpty(data)) {
                                // The key is lowercased with the default locale, so "ABC" is
                                // stored as "abc".
                                data = data.toLowerCase(Locale.getDefault());
                            }
                        }
                    }
                    if (!TextUtils.isEmpty("") && !TextUtils.isEmpty(data)) {
                        String targetKey = "".toLowerCase(Locale.getDefault());
                        if (targetKey.contains(data)) {
                            appKey = data;
                        } else {
                            cn.jiguang.log2.Logger2.debugFile(str1, StringResolver._se_v1("").intern() + data
                                    + StringResolver._se_v1("").intern() + targetKey);
                        }
                    } else {
                        // A null or empty value stored here keeps the cache unresolved, so later
                        // calls read the manifest again.
                        appKey = data;
                    }
                } else {
                    cn.jiguang.log2.Logger2.debug(str1, StringResolver._se_v1("").intern());
                }
            } catch (Throwable th) {
            }
        }
        return appKey;
    }

    public static String getRegistrationId(Context context) {
        if (registrationId == null && context != null) {
            try {
                // The helper's result goes into the cache first; a non-null result ends the
                // lookup, and null falls through to manifest meta-data.
                String tmp = registrationId = cn.jiguang.core2.ReportHelper.getSdkVersion(context);
                String str = StringResolver._se_v1("").intern();
                if (tmp != null) {
                    cn.jiguang.log2.Logger2.debugFile(str, StringResolver._se_v1("").intern() + registrationId);
                } else {
                    ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                            context.getPackageName(),
                            PackageManager.GET_META_DATA);
                    if (ai != null) {
                        Bundle bl = ai.metaData;
                        if (bl != null) {
                            registrationId = getMetaDataString(bl, StringResolver._se_v1("").intern());
                            if (!TextUtils.isEmpty(registrationId)) {
                                // Non-empty meta-data is passed through removeAllMatches before it
                                // is cached.
                                registrationId = cn.jiguang.appinfo3.StringUtils.removeAllMatches(registrationId);
                            }
                        }
                    }
                    cn.jiguang.log2.Logger2.debugFile(str, StringResolver._se_v1("").intern() + registrationId);
                }
            } catch (Throwable th) {
            }
        }
        return registrationId;
    }

    public static Pair<String, Long> getVersionInfo(Context context) {
        String errorMessage = StringResolver._se_v1("").intern();
        String finalStr = StringResolver._se_v1("").intern();
        if (versionInfo == null) {
            try {
                PackageInfo info = cn.jiguang.appinfo3.PackageHelper.getCurrentPackageInfo(context, 0);
                if (info != null) {
                    String version = info.versionName;
                    // The limit counts encoded bytes, not characters; a 40-byte name is rebuilt
                    // from bytes 0 to 29 using the platform default charset.
                    byte[] array = version.getBytes(StringResolver._se_v1("").intern());
                    if (array.length > 30) {
                        version = new String(array, 0, 30);
                    }

                    long versionCode = getVersionCode(info);
                    // This uses the raw Pair constructor, with the values autoboxed to String and
                    // Long.
                    versionInfo = new Pair(version, versionCode);
                } else {
                    // With no PackageInfo, versionInfo stays null and the method returns null.
                    cn.jiguang.log2.Logger2.debugFile(finalStr, errorMessage);
                }
            } catch (Throwable e) {
                cn.jiguang.log2.Logger2.debugFile(finalStr, errorMessage);
            }
        }

        return versionInfo;

    }

    /**
     * Returns 0 for a usable key, 10001 when it is empty and 1008 when its length is not 24; both
     * failures also log and post a notification.
     */
    public static int checkAppKey(Context context) {
        String key = getAppKey(context);
        String finalString = StringResolver._se_v1("").intern();
        if (TextUtils.isEmpty(key)) {
            cn.jiguang.log2.Logger2.errorFilePrefixed(finalString, StringResolver._se_v1("").intern());
            cn.jiguang.appinfo3.PackageHelper.sendNotification(context, StringResolver._se_v1("").intern(), -1);
            return 10001; // appkey empty
        } else {
            // Only the length is checked, not the content; for example, a 23-character key returns
            // 1008.
            if (key.length() != 24) {
                cn.jiguang.log2.Logger2.errorFilePrefixed(finalString, StringResolver._se_v1("").intern() + key
                        + StringResolver._se_v1("").intern());
                cn.jiguang.appinfo3.PackageHelper.sendNotification(context, StringResolver._se_v1("").intern() + key
                        + StringResolver._se_v1("").intern(), -1);
                return 1008;
            }
        }
        return 0;
    }

    public static int checkRequirements(Context context) {
        // This resolves and caches the identifier ahead of the checks; the returned value is not
        // used here.
        getRegistrationId(context);
        String finalString = StringResolver._se_v1("").intern();
        if (cn.jiguang.bm.c_2.getInstance().getFeatureAvailable1() || cn.jiguang.bm.c_2.getInstance().getFeatureAvailable2() ||
                cn.jiguang.bm.c_2.getInstance().getFeatureAvailable5()) {
            // The name is the package name joined with channelName, and it is tested as a
            // requested permission entry.
            String receiverClass = context.getPackageName() + cn.jiguang.startup.CoreBootstrap.channelName;
            if (cn.jiguang.appinfo3.PackageHelper.hasRequestedPermission(context, receiverClass)) {
                // The name is appended on every call that takes this branch, so repeated calls add
                // the same name to the list again.
                requiredServices.add(receiverClass);
            } else {
                cn.jiguang.log2.Logger2.errorFile(finalString, StringResolver._se_v1("").intern() + receiverClass);
                // Returns 1001 before any list is examined.
                return 1001;
            }
        }
        for (String required : requiredServices) {
            if (!cn.jiguang.appinfo3.PackageHelper.isPermissionGranted(context, required)) {
                cn.jiguang.log2.Logger2.errorFile(finalString, StringResolver._se_v1("").intern() + required);
                return 1002;
            }
        }
        String prefix = StringResolver._se_v1("").intern();
        for (String serviceName : optionalServices) {
            if (!cn.jiguang.appinfo3.PackageHelper.hasRequestedPermission(context, serviceName)) {
                cn.jiguang.log2.Logger2.info(finalString, prefix + serviceName);
            }
        }
        for (String permission : requiredPermissions) {
            if (!cn.jiguang.appinfo3.PackageHelper.hasRequestedPermission(context, permission)) {
                cn.jiguang.log2.Logger2.warnFilePrefixed(finalString, prefix + permission
                        + StringResolver._se_v1("").intern());
            }
        }

        // Reached only after every fatal check passes, and its result is ignored.
        cn.jiguang.dispatch2.DataDispatcher.getData(context, StringResolver._se_v1("").intern(), null, null);

        return 0;
    }
}
