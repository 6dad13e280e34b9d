/*
 * Answers questions about the running app and other installed packages through PackageManager:
 * component and provider lookup, process names, permission state, broadcasts, a status
 * notification, signing-certificate checks and several configuration strings fetched from
 * DataDispatcher. Package lookups go through getPackageInfo4. It sends the app's own package to
 * the synchronized queryPackageInfo, which keeps one cumulative PackageInfo plus per-flag
 * fallbacks. It keeps other packages in a per-name cache. The process name, package name,
 * component process name and notification id are cached in static fields, so the first non-empty
 * result wins for the life of the process. sendNotification must run before cancelNotification has
 * any id to cancel.
 */
package cn.jiguang.appinfo3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.dispatch2.DataDispatcher;
import cn.jiguang.receiver.ReceiverHelper;
import cn.jiguang.log2.Logger2;
import cn.jiguang.startup.CoreBootstrap;

import cn.jpush.android.service.PushReceiver;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

/**
 * Holds only static members and static state; nothing here is per-instance, and the caches are
 * never cleared.
 */
public class PackageHelper {
    /**
     * Process name cached by getProcessName once a non-empty value is found; empty results are
     * retried on the next call.
     */
    private static String processName;
    /**
     * Process name of the first service resolved by getServiceProcessName; once set it is returned
     * for every later class passed in.
     */
    private static String componentProcessName;
    /**
     * Id of the last notification posted by sendNotification; zero means none was posted, and
     * cancelNotification then does nothing.
     */
    private static int notificationId;
    /**
     * PackageInfo of this app from the last successful cumulative query; getCachedPackageInfo
     * reuses it when the requested flag bits overlap queriedFlags.
     */
    private static PackageInfo cachedPackageInfo;
    /**
     * Empty until getPackageName2 first runs, after which it holds the context's package name.
     */
    private static String packageName = "";
    /**
     * Per-package results for other packages keyed by flag value; only names already present as
     * keys get their results stored, and the static initializer seeds one such key.
     */
    private static HashMap<String, HashMap<Integer, PackageInfo>> packageInfoCache = new HashMap<>();
    /**
     * Running OR of every flag set requested for this app; it is widened before each query, even
     * one that then fails.
     */
    private static int queriedFlags = 0;
    /**
     * Fallback results for this app keyed by the single flag value, filled only when the
     * cumulative query returns null or throws.
     */
    private static final HashMap<Integer, PackageInfo> packageInfoByFlags;

    /**
     * Returns the first component declared by targetPackage whose class is cls or a subclass of
     * it, or null on bad input, an unknown component type, a missing package or no match.
     */
    public static ComponentInfo findComponentInfo(Context context, String targetPackage, Class<?> cls) {
        String tag = StringResolver.resolve("").intern();
        if (context == null || TextUtils.isEmpty(targetPackage) || cls == null) {
            // Null context, empty package or null class is logged and answered with null, without
            // touching PackageManager.
            Logger2.warn(tag, StringResolver.resolve("").intern() + context + StringResolver.resolve("").intern()
                    + targetPackage + StringResolver.resolve("").intern() + cls);
            return null;
        }
        try {
            // package query flag matching the component type
            int i = 0;
            // The checks run in this order, so a class matching none of the four types leaves i at
            // 0, no array is picked, and the method returns null.
            if (Service.class.isAssignableFrom(cls)) {
                i = 4;
            } else if (BroadcastReceiver.class.isAssignableFrom(cls)) {
                i = 2;
            } else if (Activity.class.isAssignableFrom(cls)) {
                i = 1;
            } else if (ContentProvider.class.isAssignableFrom(cls)) {
                i = 8;
            }
            // The values 1, 2, 4 and 8 are PackageManager's GET_ACTIVITIES, GET_RECEIVERS,
            // GET_SERVICES and GET_PROVIDERS, so only the matching array is filled in.
            PackageInfo packageInfo = getPackageInfo4(context, targetPackage, i);
            if (packageInfo == null) {
                return null;
            }
            // Picks the array for the flag chosen above; for example, a Service subclass gives i =
            // 4 and reads packageInfo.services.
            ComponentInfo[] componentInfoArr = null;
            if (i != 1) {
                if (i != 2) {
                    if (i != 4) {
                        if (i == 8) {
                            componentInfoArr = packageInfo.providers;
                        }
                    } else {
                        componentInfoArr = packageInfo.services;
                    }
                } else {
                    componentInfoArr = packageInfo.receivers;
                }
            } else {
                componentInfoArr = packageInfo.activities;
            }
            // A package that declares no component of this type leaves the array null.
            if (componentInfoArr == null) {
                return null;
            }
            // Declared components are tried in order, and the first one whose class loads and is
            // assignable to cls wins.
            for (ComponentInfo componentInfo : componentInfoArr) {
                try {
                    // Loads with initialize set to false, so static initializers of the scanned
                    // classes do not run; classes that fail to load through cls's loader are
                    // skipped.
                    if (cls.isAssignableFrom(Class.forName(componentInfo.name, false, cls.getClassLoader()))) {
                        return componentInfo;
                    }
                } catch (Throwable th) {
                }
            }
            return null;
        } catch (Throwable th) {
            Logger2.warnFile(tag, StringResolver.resolve("").intern() + th);
            return null;
        }
    }

    /**
     * Looks up this app's PackageInfo from memory only and never calls PackageManager; it returns
     * null when nothing stored fits the flag value i.
     */
    private static PackageInfo getCachedPackageInfo(int i) {
        PackageInfo packageInfo = cachedPackageInfo;
        // Any overlap between i and queriedFlags is enough: after a first query with i = 4,
        // queriedFlags holds 4 | 15 | 4096 | 128 | 64 = 4303, so a later i = 4096 is served from
        // cachedPackageInfo.
        if (packageInfo != null && (i == 0 || (queriedFlags & i) != 0)) {
            return packageInfo;
        }
        // Falls back to a result stored under exactly this flag value by the single-flag retry in
        // queryPackageInfo.
        if (packageInfoByFlags.containsKey(i) && packageInfoByFlags.get(i) != null) {
            return packageInfoByFlags.get(i);
        }
        // A request for flag 0 needs no extra data, so any non-null fallback entry will do.
        if (i == 0 && packageInfoByFlags.size() > 0) {
            for (Integer num : packageInfoByFlags.keySet()) {
                PackageInfo storedInfo = packageInfoByFlags.get(num.intValue());
                if (storedInfo != null) {
                    return storedInfo;
                }
            }
        }
        return null;
    }

    /**
     * Same as getPackageInfo4 with the app's own package name, so it always takes the cached
     * queryPackageInfo path.
     */
    public static PackageInfo getCurrentPackageInfo(Context context, int i) {
        return getPackageInfo4(context, getPackageName2(context), i);
    }

    /**
     * Finds the provider of targetPackage whose authority string equals str exactly; null on any
     * bad input, missing package, missing providers or exception.
     */
    public static ProviderInfo findProviderInfo(Context context, String targetPackage, String str) {
        if (context != null) {
            if (!TextUtils.isEmpty(targetPackage) && !TextUtils.isEmpty(str)) {
                try {
                    // Flag 8 is GET_PROVIDERS; for the app's own package this goes through the
                    // cumulative cache.
                    PackageInfo packageInfo = getPackageInfo4(context, targetPackage, 8);
                    if (packageInfo != null) {
                        ProviderInfo[] providerInfoArr = packageInfo.providers;
                        if (!(providerInfoArr == null || providerInfoArr.length == 0)) {
                            for (ProviderInfo providerInfo : providerInfoArr) {
                                // Compares against the whole authority field, so str must match it
                                // character for character.
                                if (str.equals(providerInfo.authority)) {
                                    return providerInfo;
                                }
                            }
                            return null;
                        }
                    }
                } catch (Throwable th) {
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Tries three sources in turn and keeps the first non-empty one in processName:
     * Application.getProcessName on API 28 and later, then AppReflection.getVersionName, then the
     * command line read by readProcessCmdline.
     */
    public static String getProcessName(Context context) {
        // A cached non-empty name short-circuits all lookups; an empty or null one causes the
        // sources to be tried again.
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                processName = Application.getProcessName();
                if (!TextUtils.isEmpty(processName)) {
                    return processName;
                }
            }
            // Reached below API 28, or when the platform call gave an empty name.
            processName = AppReflection.getVersionName();
            if (!TextUtils.isEmpty(processName)) {
                return processName;
            }
            // Last source; readProcessCmdline returns "" rather than null on failure, so
            // processName is then empty and not cached.
            processName = readProcessCmdline();
            return processName;
        } catch (Throwable th) {
            // On an exception the value assigned so far, possibly null, is returned.
            String message = StringResolver.resolve("").intern() + th.getMessage();
            Logger2.warnFile(StringResolver.resolve("").intern(), message);
            return processName;
        }
    }

    /**
     * Returns the class name of the service that intent resolves to, or "" when nothing resolves
     * or the permission check fails; every exception also yields "".
     */
    public static String getServiceName(Context context, Intent intent, String str) {
        String serviceName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            // Flags 0 means no extra match options; only the single best match is considered.
            ResolveInfo resolveService = packageManager.resolveService(intent, 0);
            PackageManager permissionManager = context.getPackageManager();
            if (resolveService != null && resolveService.serviceInfo != null && !TextUtils.isEmpty(resolveService.serviceInfo.name)) {
                boolean permitted = false;
                // An empty permission accepts any service; otherwise the service's package must
                // hold permission str, since 0 is PERMISSION_GRANTED.
                if (!TextUtils.isEmpty(str)) {
                    if (permissionManager.checkPermission(str, resolveService.serviceInfo.packageName) == 0) {
                        permitted = true;
                    }
                } else {
                    permitted = true;
                }
                if (permitted) {
                    serviceName = resolveService.serviceInfo.name;
                }
            }
        } catch (Throwable unused) {
        }
        return serviceName;
    }

    /**
     * Reads the android:process value of service cls in this app and caches it in
     * componentProcessName.
     */
    public static String getServiceProcessName(Context context, Class<?> cls) {
        // The cache ignores cls, so after one successful lookup every later call returns that same
        // value.
        if (!TextUtils.isEmpty(componentProcessName)) {
            return componentProcessName;
        }
        try {
            // On NameNotFoundException or any other Exception the field stays as before, which may
            // be null.
            componentProcessName = context.getPackageManager().getServiceInfo(new ComponentName(context.getPackageName(), cls.getCanonicalName()), PackageManager.GET_META_DATA).processName;
            return componentProcessName;
        } catch (Exception unused) {
            return componentProcessName;
        }
    }

    /**
     * Looks up str in this app as a service component via getServiceInfo and returns its process
     * name, or "" on any failure.
     */
    public static String getReceiverProcessName(Context context, String str) {
        try {
            return context.getPackageManager().getServiceInfo(new ComponentName(context.getPackageName(), str), PackageManager.GET_META_DATA).processName;
        } catch (Throwable unused) {
            return "";
        }
    }

    /**
     * Returns the subset of list that isPermissionGranted reports as not granted, in input order;
     * null or empty input returns null, not an empty list.
     */
    public static List<String> filterDeniedPermissions(Context context, List<String> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        ArrayList<String> deniedList = new ArrayList<>();
        for (String str : list) {
            if (!isPermissionGranted(context, str)) {
                deniedList.add(str);
            }
        }
        return deniedList;
    }

    /**
     * Sends intent as an ordinary broadcast and, if sendBroadcast throws, retries it as one
     * explicit broadcast per matching receiver.
     */
    public static void sendBroadcastSafely(Context context, Intent intent) {
        try {
            context.sendBroadcast(intent);
        } catch (Throwable th) {
            String message = StringResolver.resolve("").intern() + th.getMessage();
            Logger2.warnFile(StringResolver.resolve("").intern(), message);
            // Only reached on failure, so a successful broadcast is never sent twice.
            sendBroadcastToReceivers(context, intent);
        }
    }

    /**
     * Posts one ongoing notification with id 10000 whose tap sends a broadcast to PushReceiver
     * carrying str and i; does nothing unless hasValidSignature passes.
     */
    public static void sendNotification(Context context, String str, int i) {
        boolean validSignature = hasValidSignature(context);
        String tag = StringResolver.resolve("").intern();
        // The signature check runs first, so an app whose certificate does not match never builds
        // a notification.
        if (!validSignature) {
            Logger2.debug(tag, StringResolver.resolve("").intern());
            return;
        }
        Logger2.debug(tag, StringResolver.resolve("").intern());
        // Explicit component plus the app's package as category; the two added extras are str and
        // i, next to a boolean true flag.
        Intent intent = new Intent(context, PushReceiver.class);
        intent.setAction(StringResolver.resolve("").intern());
        intent.addCategory(context.getPackageName());
        intent.putExtra(StringResolver.resolve("").intern(), true);
        intent.putExtra(StringResolver.resolve("").intern(), str);
        intent.putExtra(StringResolver.resolve("").intern(), i);
        // 134217728 is FLAG_UPDATE_CURRENT, so an existing PendingIntent gets the new extras; on
        // API 31 and later FLAG_IMMUTABLE is added because the platform requires a mutability flag
        // there.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent, Build.VERSION.SDK_INT >= 31 ? 134217728 | PendingIntent.FLAG_IMMUTABLE : 134217728);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(StringResolver.resolve("").intern());
        int icon;
        try {
            // Uses the app's launcher icon and falls back to a platform share icon if the lookup
            // throws.
            icon = context.getPackageManager().getApplicationInfo(context.getApplicationContext().getPackageName(), 0).icon;
        } catch (Throwable th) {
            Logger2.errorFileTrace(tag, StringResolver.resolve("").intern(), th);
            icon = android.R.drawable.ic_menu_share;
        }
        long currentTimeMillis = System.currentTimeMillis();
        int sdkInt = Build.VERSION.SDK_INT;
        Notification.Builder builder = new Notification.Builder(context.getApplicationContext())
                .setContentTitle(StringResolver.resolve("").intern())
                .setContentText(StringResolver.resolve("").intern())
                .setContentIntent(broadcast).setSmallIcon(icon).setTicker(str).setWhen(currentTimeMillis);
        // Channels exist from API 26; the channel is created once and reused after, with
        // importance 3, which is IMPORTANCE_DEFAULT.
        if (sdkInt >= 26) {
            String channelId = StringResolver.resolve("").intern();
            if (notificationManager.getNotificationChannel(channelId) == null) {
                notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelId, 3));
            }
            builder.setChannelId(channelId);
        }
        // getNotification is the older name of build and returns the same Notification.
        Notification notification = builder.getNotification();
        // 34 is FLAG_ONGOING_EVENT (2) plus FLAG_NO_CLEAR (32), so the user cannot swipe it away
        // and cancelNotification is needed to remove it.
        notification.flags = 34;
        // Stored before notify, so cancelNotification targets this id even if notify then throws.
        notificationId = 10000;
        notificationManager.notify(10000, notification);
    }

    /**
     * Compares Environment.getExternalStorageState with a resolved state string; an exception
     * counts as not mounted, and a false result is logged.
     */
    public static boolean isExternalStorageMounted() {
        String tag = StringResolver.resolve("").intern();
        boolean mounted;
        try {
            mounted = Environment.getExternalStorageState().equals(StringResolver.resolve("").intern());
        } catch (Throwable th) {
            Logger2.warn(tag, StringResolver.resolve("").intern() + th);
            mounted = false;
        }
        if (!mounted) {
            Logger2.debug(tag, StringResolver.resolve("").intern());
        }
        return mounted;
    }

    /**
     * Fetches this app's PackageInfo, preferring memory, and otherwise queries PackageManager with
     * every flag ever requested so one object serves later calls. Synchronized because it reads
     * and writes the shared caches.
     */
    private static synchronized PackageInfo queryPackageInfo(Context context, int i) {
        String ownPackage = getPackageName2(context);
        PackageInfo packageInfo = null;
        try {
            // A cache hit returns at once without widening queriedFlags.
            packageInfo = getCachedPackageInfo(i);
            if (packageInfo != null) {
                return packageInfo;
            }
            Logger2.debug(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
            int flags;
            // Only the first real query adds the broad flag set, meaning components, permissions
            // (4096), meta-data (128) and signatures (64); later queries add just the new bits.
            if (queriedFlags == 0) {
                // first query: components, signatures, meta-data and permissions at once
                flags = i | 15 | 4096 | 128 | 64;
                // 134217728 is GET_SIGNING_CERTIFICATES, which only exists from API 28.
                if (Build.VERSION.SDK_INT >= 28) {
                    flags |= 134217728;
                }
            } else {
                // Later misses add only the new bits, and the query still asks for the whole
                // accumulated set.
                flags = i;
            }
            // Widened before the call, so even a failing query leaves these bits marked as
            // requested.
            queriedFlags |= flags;
            // Asks with the whole accumulated mask, so the new object also holds everything
            // earlier calls asked for; for example, a later i = 16384 queries 4303 | 16384 =
            // 20687.
            packageInfo = context.getPackageManager().getPackageInfo(ownPackage, queriedFlags);
            String tag;
            String message;
            // If the broad query returns null, retries with just i and keeps that result apart in
            // packageInfoByFlags.
            if (packageInfo == null) {
                Logger2.warn(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
                packageInfo = context.getPackageManager().getPackageInfo(ownPackage, i);
                if (packageInfo == null) {
                    return packageInfo;
                }
                // Stored under the single flag so getCachedPackageInfo can find it by exact key.
                packageInfoByFlags.put(Integer.valueOf(i), packageInfo);
                tag = StringResolver.resolve("").intern();
                message = StringResolver.resolve("").intern() + i;
            } else {
                // Replaces the previous cumulative result with the wider one.
                cachedPackageInfo = packageInfo;
                tag = StringResolver.resolve("").intern();
                message = StringResolver.resolve("").intern() + i + StringResolver.resolve("").intern() + queriedFlags;
            }
            Logger2.debug(tag, message);
        } catch (Throwable th) {
            Logger2.warn(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + th.getMessage());
            // After an exception the same narrow retry runs; its own failure is logged and leaves
            // packageInfo null.
            try {
                Logger2.debug(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
                packageInfo = context.getPackageManager().getPackageInfo(ownPackage, i);
                if (packageInfo == null) {
                    Logger2.warn(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
                } else {
                    packageInfoByFlags.put(Integer.valueOf(i), packageInfo);
                    Logger2.debug(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + i);
                }
            } catch (Throwable th2) {
                Logger2.warn(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + th2.getMessage());
            }
        }
        return packageInfo;
    }

    /**
     * Returns PackageInfo for package str with flags i, or null on bad input, an unknown package
     * or any exception. The app's own package goes to queryPackageInfo; other packages go to
     * PackageManager with an optional per-package cache.
     */
    public static PackageInfo getPackageInfo4(Context context, String str, int i) {
        String tag = StringResolver.resolve("").intern();
        // Negative flags are rejected along with a null context and an empty name.
        if (context == null || TextUtils.isEmpty(str) || i < 0) {
            Logger2.warn(tag, StringResolver.resolve("").intern());
            return null;
        }
        try {
            // When the resolved separator occurs after position 0, only the part before it is kept
            // as the package name; a separator at index 0 or an absent one leaves str unchanged.
            int indexOf = str.indexOf(StringResolver.resolve("").intern());
            if (indexOf > 0) {
                String substring = str.substring(0, indexOf);
                Logger2.warn(tag, StringResolver.resolve("").intern() + str + StringResolver.resolve("").intern() + substring);
                str = substring;
            }
            // Own-package requests share the cumulative cache instead of the per-name map.
            if (TextUtils.equals(getPackageName2(context), str)) {
                return queryPackageInfo(context, i);
            }
            // A key mapped to null, as seeded by the static initializer, skips the lookup below
            // but still allows storing.
            HashMap<Integer, PackageInfo> hashMap = packageInfoCache.get(str);
            String separator = StringResolver.resolve("").intern();
            PackageInfo packageInfo = null;
            // A cached object with an empty packageName marks an earlier failed lookup and is
            // returned as null without querying again.
            if (hashMap != null) {
                packageInfo = hashMap.get(Integer.valueOf(i));
                if (packageInfo != null) {
                    if (TextUtils.isEmpty(packageInfo.packageName)) {
                        packageInfo = null;
                    }
                    Logger2.debug(tag, StringResolver.resolve("").intern() + str + separator + i + StringResolver.resolve("").intern() + packageInfo);
                    return packageInfo;
                }
            }
            // A NameNotFoundException or other failure is swallowed here, leaving packageInfo
            // null.
            try {
                Logger2.info(tag, StringResolver.resolve("").intern() + str + separator + i);
                packageInfo = context.getPackageManager().getPackageInfo(str, i);
            } catch (Throwable unused) {
            }
            // Results are cached only for names already present as keys; the new map replaces the
            // old one, keeping only the latest flag value for that package.
            if (packageInfoCache.containsKey(str)) {
                HashMap<Integer, PackageInfo> freshCache = new HashMap<>();
                // A failed lookup is stored as an empty PackageInfo, whose null packageName later
                // reads as a cached miss.
                freshCache.put(Integer.valueOf(i), packageInfo == null ? new PackageInfo() : packageInfo);
                packageInfoCache.put(str, freshCache);
                Logger2.debug(tag, StringResolver.resolve("").intern() + str + separator + i);
            }
            return packageInfo;
        } catch (Throwable th) {
            Logger2.warn(tag, StringResolver.resolve("").intern() + th.getMessage());
            return null;
        }
    }

    /**
     * Looks up provider class cls in package str; 65536 is the value of MATCH_DEFAULT_ONLY. Any
     * failure, including a missing provider, gives null.
     */
    public static ProviderInfo getProviderInfo2(Context context, String str, Class<? extends ContentProvider> cls) {
        try {
            // Uses getName, so nested classes keep their binary name with '$', matching the
            // manifest entry.
            return context.getPackageManager().getProviderInfo(new ComponentName(str, cls.getName()), 65536);
        } catch (Throwable unused) {
            return null;
        }
    }

    /**
     * Asks DataDispatcher for a string value with no context, bundle or extra argument; any
     * non-String result or Exception yields "".
     */
    public static String queryConfigStringNoContext() {
        try {
            Object data = DataDispatcher.getData(null, StringResolver.resolve("").intern(), null, null);
            if (data instanceof String) {
                return (String) data;
            }
            return "";
        } catch (Exception unused) {
            return "";
        }
    }

    /**
     * Returns the package name, caching it after the first call; context must be non-null on that
     * first call, since it is dereferenced there.
     */
    public static String getPackageName2(Context context) {
        if (!TextUtils.isEmpty(packageName)) {
            return packageName;
        }
        // Once set, later calls never read their context argument again.
        packageName = context.getPackageName();
        return packageName;
    }

    /**
     * Looks up str as a broadcast receiver of this app via getReceiverInfo and returns its process
     * name, or "" on any failure.
     */
    public static String getReceiverProcessNameByClass(Context context, String str) {
        try {
            return context.getPackageManager().getReceiverInfo(new ComponentName(context.getPackageName(), str), PackageManager.GET_META_DATA).processName;
        } catch (Throwable unused) {
            return "";
        }
    }

    /**
     * Lists the class names of receivers matching intent, keeping only those whose package holds
     * permission str when str is non-empty; errors give the names collected so far.
     */
    private static List<String> getBroadcastReceiverNames(Context context, Intent intent, String str) {
        List<String> receiverNames = new ArrayList<>();
        try {
            PackageManager packageManager = context.getPackageManager();
            // Flags 0 means no extra match options; entries without an activityInfo or a name are
            // skipped.
            for (ResolveInfo resolveInfo : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                if (resolveInfo.activityInfo != null && !TextUtils.isEmpty(resolveInfo.activityInfo.name)) {
                    boolean permitted = false;
                    // The checkPermission result 0 is PERMISSION_GRANTED.
                    if (TextUtils.isEmpty(str)) {
                        permitted = true;
                    } else if (packageManager.checkPermission(str, resolveInfo.activityInfo.packageName) == 0) {
                        permitted = true;
                    }
                    if (permitted) {
                        receiverNames.add(resolveInfo.activityInfo.name);
                    }
                }
            }
        } catch (Throwable unused) {
        }
        return receiverNames;
    }

    /**
     * Delivers intent to each matching receiver as its own explicit broadcast; logs and returns
     * when none match.
     */
    public static void sendBroadcastToReceivers(Context context, Intent intent) {
        String tag = StringResolver.resolve("").intern();
        try {
            // Passes a null permission, so every resolved receiver is kept.
            List<String> broadcastReceiverNames = getBroadcastReceiverNames(context, intent, null);
            if (broadcastReceiverNames == null || broadcastReceiverNames.isEmpty()) {
                Logger2.warnFile(tag, StringResolver.resolve("").intern() + intent.getAction());
                return;
            }
            // Each receiver is sent to separately, so one failure is logged and the rest still get
            // the broadcast.
            for (String str : broadcastReceiverNames) {
                try {
                    // Clones so the caller's intent keeps no component, and each send targets
                    // exactly one class.
                    Intent explicitIntent = (Intent) intent.clone();
                    // The component always pairs this app's package name with the resolved class
                    // name.
                    explicitIntent.setComponent(new ComponentName(context.getPackageName(), str));
                    context.sendBroadcast(explicitIntent);
                } catch (Exception e) {
                    Logger2.warnFile(tag, StringResolver.resolve("").intern() + e.getMessage()
                            + StringResolver.resolve("").intern() + intent.getAction());
                }
            }
        } catch (Throwable th) {
            Logger2.warnFile(tag, StringResolver.resolve("").intern() + th.getMessage());
        }
    }

    /**
     * Registers with a null receiver for the resolved action and reads two int extras from the
     * returned Intent. It returns -1 for a null context, a failed or empty registration, or a
     * first extra other than 2 or 5.
     */
    public static int getServiceStatus(Context context) {
        String tag = StringResolver.resolve("").intern();
        if (context == null) {
            return -1;
        }
        // The receiver permission passed below is this app's package name followed by
        // CoreBootstrap.channelName.
        IntentFilter filter = new IntentFilter(StringResolver.resolve("").intern());
        Intent intent = null;
        try {
            // A SecurityException and other exceptions are logged apart; both leave intent null
            // and lead to -1.
            intent = ReceiverHelper.registerReceiver(context, null, filter, context.getPackageName() + CoreBootstrap.channelName, null);
        } catch (SecurityException unused) {
            Logger2.warn(tag, StringResolver.resolve("").intern());
        } catch (Exception e) {
            Logger2.warn(tag, StringResolver.resolve("").intern() + e.getMessage());
        }
        // Without an Intent back there are no extras to read.
        if (intent == null) {
            return -1;
        }
        int intExtra = intent.getIntExtra(StringResolver.resolve("").intern(), -1);
        boolean matched = false;
        // Only first-extra values 2 and 5 let the second extra through.
        if (intExtra == 2 || intExtra == 5) {
            matched = true;
        }
        if (!matched) {
            return -1;
        }
        // The second extra itself defaults to -1 when absent.
        return intent.getIntExtra(StringResolver.resolve("").intern(), -1);
    }

    /**
     * Reads a NUL-terminated name from the resolved file path, keeping at most 256 bytes, and
     * returns it decoded, or "" when nothing was read or anything throws.
     */
    private static String readProcessCmdline() {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(StringResolver.resolve("").intern());
            // Fixed 256-byte buffer; longer content is cut at 256 bytes.
            byte[] buffer = new byte[256];
            int length = 0;
            // read up to the first zero byte, at most 256 bytes
            while (true) {
                // Reads one byte at a time; the value is -1 at end of stream and 0 at the first
                // NUL.
                int read = fileInputStream.read();
                // Stops at end of stream, at a zero byte, or once 256 bytes are stored; the 257th
                // byte is read but dropped.
                if (read <= 0 || length >= 256) {
                    break;
                }
                buffer[length] = (byte) read;
                length++;
            }
            // Decodes only the bytes actually stored, with the resolved charset name.
            if (length > 0) {
                String result = new String(buffer, 0, length, StringResolver.resolve("").intern());
                try {
                    fileInputStream.close();
                } catch (Throwable unused) {
                }
                return result;
            }
            try {
                fileInputStream.close();
            } catch (Throwable unused) {
            }
            // An empty file or one starting with NUL gives "".
            return "";
        } catch (Throwable th) {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Throwable unused) {
                }
            }
            return "";
        }
    }

    /**
     * Reports whether this app holds permission str; below API 23 it always answers true, and any
     * exception answers false.
     */
    public static boolean isPermissionGranted(Context context, String str) {
        boolean granted = false;
        try {
            // Before API 23 permissions are granted at install, so the method falls through to
            // true.
            if (Build.VERSION.SDK_INT >= 23) {
                // Apps targeting below 23 keep install-time grants, so the user's choice shows
                // only in AppOps; 0 from noteProxyOpNoThrow is MODE_ALLOWED.
                if (context.getApplicationInfo().targetSdkVersion < 23) {
                    String permissionToOp = AppOpsManager.permissionToOp(str);
                    // Permissions with no AppOps counterpart count as granted.
                    if (permissionToOp == null) {
                        return true;
                    }
                    if (((AppOpsManager) context.getSystemService(StringResolver.resolve("").intern())).noteProxyOpNoThrow(permissionToOp, context.getPackageName()) == 0) {
                        granted = true;
                    }
                    return granted;
                } else if (context.checkSelfPermission(str) != 0) {
                    return false;
                }
            }
            return true;
        } catch (Throwable th) {
            String message = StringResolver.resolve("").intern() + th.getMessage();
            Logger2.warn(StringResolver.resolve("").intern(), message);
            return false;
        }
    }

    /**
     * Sends str to DataDispatcher under a resolved bundle key and returns the String result, or ""
     * for other types or exceptions; synchronized on the class, so calls serialize with the other
     * synchronized methods.
     */
    @SuppressLint({"MissingPermission"})
    public static synchronized String queryStringWithBundle(Context context, String str) {
        try {
            Bundle bundle = new Bundle();
            // The bundle carries str as its only entry.
            bundle.putString(StringResolver.resolve("").intern(), str);
            Object data = DataDispatcher.getData(context, StringResolver.resolve("").intern(), bundle, null);
            if (data instanceof String) {
                return (String) data;
            }
            return "";
        } catch (Exception unused) {
            return "";
        }
    }

    /**
     * True only when the permission check passes and the active network reports isConnected; any
     * failure, missing permission or missing network gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean connected = false;
        try {
            // Checked first so getActiveNetworkInfo is never called without the permission.
            if (isPermissionGranted(context, StringResolver.resolve("").intern())) {
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(StringResolver.resolve("").intern())).getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                    connected = true;
                }
                return connected;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return false;
    }

    /**
     * Same shape as queryStringWithBundle without synchronization: one string in a bundle, a
     * String result or "".
     */
    public static String queryStringWithBundleAlt(Context context, String str) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(StringResolver.resolve("").intern(), str);
            Object data = DataDispatcher.getData(context, StringResolver.resolve("").intern(), bundle, null);
            if (data instanceof String) {
                return (String) data;
            }
            return "";
        } catch (Exception unused) {
            return "";
        }
    }

    /**
     * Checks whether any signing certificate of this app matches an expected subject, either by
     * whole X500Principal equality or by its name containing all three expected parts. Returns
     * false when package info, certificate parsing or any setup step fails.
     */
    public static boolean hasValidSignature(Context context) {
        String tag = StringResolver.resolve("").intern();
        boolean valid = false;
        X500Principal expectedPrincipal;
        String[] expectedNameParts;
        Signature[] signatures;
        CertificateFactory certificateFactory;
        int count;
        int index;
        try {
            // Flag 2 is ApplicationInfo.FLAG_DEBUGGABLE; it is only logged and does not change the
            // result.
            boolean debuggable = (context.getApplicationInfo().flags & 2) != 0;
            Logger2.debug(tag, StringResolver.resolve("").intern() + debuggable);
            expectedPrincipal = new X500Principal(StringResolver.resolve("").intern());
            expectedNameParts = new String[]{StringResolver.resolve("").intern(), StringResolver.resolve("").intern(),
                    StringResolver.resolve("").intern()};
            // Flag 64 is GET_SIGNATURES, served from the cumulative cache when possible.
            PackageInfo packageInfo = getCurrentPackageInfo(context, 64);
            if (packageInfo == null) {
                return valid;
            }
            signatures = packageInfo.signatures;
            // Any setup failure, including a null signatures array, returns false before the loop.
            certificateFactory = CertificateFactory.getInstance(StringResolver.resolve("").intern());
            count = signatures.length;
            index = 0;
        } catch (Throwable th) {
            return valid;
        }
        // a signing certificate matches by its whole subject or by all expected name parts
        while (index < count) {
            X509Certificate certificate;
            try {
                Signature signature = signatures[index];
                // A certificate that fails to parse ends the loop with the current result, so
                // later signatures are not tried.
                certificate = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
                // Checks the exact principal first; a match ends the search.
                valid = certificate.getSubjectX500Principal().equals(expectedPrincipal);
                Logger2.debug(tag, StringResolver.resolve("").intern() + valid);
                if (valid) {
                    break;
                }
            } catch (Throwable th) {
                break;
            }
            // If reading the subject name throws, it stays null and the name check fails for this
            // certificate.
            String subjectName = null;
            try {
                try {
                    subjectName = certificate.getSubjectX500Principal().getName();
                } catch (Exception ignored) {
                }
                Logger2.debug(tag, StringResolver.resolve("").intern() + subjectName);
                // All three parts must appear somewhere in the subject name, in any order.
                if (subjectName != null && subjectName.contains(expectedNameParts[0]) && subjectName.contains(expectedNameParts[1])
                        && subjectName.contains(expectedNameParts[2])) {
                    valid = true;
                    break;
                }
                // Only a certificate that matched neither way advances the loop.
                index++;
                continue;
            } catch (Throwable th) {
            }
            // Reached only if logging or the contains checks throw, which ends the search with the
            // current result.
            break;
        }
        return valid;
    }

    /**
     * Cancels the notification posted by sendNotification if one was recorded; errors are logged.
     */
    public static void cancelNotification(Context context) {
        try {
            // Zero means sendNotification never got as far as storing an id.
            if (notificationId != 0) {
                ((NotificationManager) context.getSystemService(StringResolver.resolve("").intern())).cancel(notificationId);
            }
        } catch (Throwable th) {
            String message = StringResolver.resolve("").intern() + th.getMessage();
            Logger2.warn(StringResolver.resolve("").intern(), message);
        }
    }

    /**
     * Blank names return false at once; otherwise asks getPackageInfo4 with flags 0, so a cached
     * failed lookup also yields false.
     */
    public static boolean isPackageInstalled(Context context, String str) {
        if (StringUtils.isBlank(str)) {
            return false;
        }
        // Flags 0 fetch the cheapest PackageInfo; the own package is always found through
        // queryPackageInfo.
        if (getPackageInfo4(context, str, 0) != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns the configured value with a resolved suffix appended, or the empty value unchanged
     * so callers never get a bare suffix.
     */
    public static String getAppTag(Context context) {
        String queryConfigString = queryConfigString(context);
        // queryConfigString never returns null, so this test only catches "".
        if (TextUtils.isEmpty(queryConfigString)) {
            return queryConfigString;
        }
        return queryConfigString + StringResolver.resolve("").intern();
    }

    /**
     * Reports whether this app's manifest requests permission str, as opposed to whether it is
     * granted. A null context or empty name throws IllegalArgumentException before any lookup.
     */
    public static boolean hasRequestedPermission(Context context, String str) {
        if (context == null || TextUtils.isEmpty(str)) {
            throw new IllegalArgumentException(StringResolver.resolve("").intern());
        }
        try {
            // Flag 4096 is GET_PERMISSIONS; the first own-package query already includes it.
            PackageInfo packageInfo = queryPackageInfo(context, 4096);
            if (packageInfo != null) {
                // Any exception here, including iterating a null requestedPermissions array, is
                // logged and gives false.
                for (String requested : packageInfo.requestedPermissions) {
                    if (str.equals(requested)) {
                        return true;
                    }
                }
            }
        } catch (Throwable th) {
            String message = StringResolver.resolve("").intern() + th.getMessage();
            Logger2.warnFile(StringResolver.resolve("").intern(), message);
        }
        return false;
    }

    /**
     * Fetches a string value from DataDispatcher for the given context, giving "" for a null
     * context, a non-String result or any Throwable.
     */
    public static String queryConfigString(Context context) {
        if (context == null) {
            return "";
        }
        try {
            Object data = DataDispatcher.getData(context, StringResolver.resolve("").intern(), null, null);
            if (data instanceof String) {
                return (String) data;
            }
            return "";
        } catch (Throwable unused) {
            return "";
        }
    }

    /**
     * Same String-or-"" lookup as queryConfigString, synchronized on the class, without the
     * null-context guard, and catching only Exception.
     */
    public static synchronized String queryConfigStringSync(Context context) {
        try {
            Object data = DataDispatcher.getData(context, StringResolver.resolve("").intern(), null, null);
            if (data instanceof String) {
                return (String) data;
            }
            return "";
        } catch (Exception unused) {
            return "";
        }
    }

    /**
     * Another keyed String-or-"" lookup through DataDispatcher with no bundle; only Exception is
     * caught.
     */
    public static String queryConfigStringB(Context context) {
        try {
            Object data = DataDispatcher.getData(context, StringResolver.resolve("").intern(), null, null);
            if (data instanceof String) {
                return (String) data;
            }
            return "";
        } catch (Exception unused) {
            return "";
        }
    }

    /**
     * Reads a Boolean value from DataDispatcher; anything other than a Boolean, and any Exception,
     * gives false.
     */
    public static boolean queryConfigBoolean(Context context) {
        try {
            Object data = DataDispatcher.getData(context, StringResolver.resolve("").intern(), null, null);
            // The value is unboxed only after the type check.
            if (data instanceof Boolean) {
                return ((Boolean) data).booleanValue();
            }
            return false;
        } catch (Exception unused) {
            return false;
        }
    }

    /**
     * Returns a digest of a device value lowercased and joined with Build.MODEL, or null when the
     * value is empty or anything fails.
     */
    public static String getHashedDeviceId(Context context) {
        String tag = StringResolver.resolve("").intern();
        try {
            // queryStringWithBundleAlt returns "" instead of null on failure, and that is treated
            // here as no value.
            String deviceValue = queryStringWithBundleAlt(context, "");
            if (deviceValue == null || deviceValue.equals("")) {
                return null;
            }
            Logger2.info(tag, StringResolver.resolve("").intern() + deviceValue);
            // Lowercasing first means values that differ only in case digest the same way.
            return StringUtils.digestCharsHex(deviceValue.toLowerCase() + Build.MODEL);
        } catch (Exception e) {
            Logger2.errorTrace(tag, "", e);
            return null;
        }
    }

    /**
     * Keyed String-or-"" lookup through DataDispatcher, like the others but with its own key.
     */
    public static String queryConfigStringC(Context context) {
        try {
            Object data = DataDispatcher.getData(context, StringResolver.resolve("").intern(), null, null);
            if (data instanceof String) {
                return (String) data;
            }
            return "";
        } catch (Exception unused) {
            return "";
        }
    }

    /**
     * Calls a no-argument method on a system service by reflection, then reads a String and an int
     * from the object it returns. The String comes back only when the int is 0 or 1; otherwise, or
     * on any failure, the result is "".
     */
    public static String getReflectedTypeName(Context context) {
        String tag = StringResolver.resolve("").intern();
        int code = -1;
        String name = null;
        if (context != null) {
            try {
                Object systemService = context.getApplicationContext().getSystemService(StringResolver.resolve("").intern());
                if (systemService != null) {
                    // getDeclaredMethod sees only methods declared on the service's runtime class,
                    // not inherited ones.
                    Method declaredMethod = systemService.getClass().getDeclaredMethod(StringResolver.resolve("").intern(), new Class[0]);
                    if (declaredMethod != null) {
                        Object result = declaredMethod.invoke(systemService, new Object[0]);
                        if (result != null) {
                            // Both getters are looked up on the result's runtime class; a cast
                            // failure or a null Integer lands in the catch below.
                            name = (String) result.getClass().getDeclaredMethod(StringResolver.resolve("").intern(), new Class[0]).invoke(result, new Object[0]);
                            code = ((Integer) result.getClass().getDeclaredMethod(StringResolver.resolve("").intern(), new Class[0]).invoke(result, new Object[0])).intValue();
                        }
                    }
                } else {
                    Logger2.debug(tag, StringResolver.resolve("").intern());
                }
            } catch (Throwable th) {
                Logger2.error(tag, StringResolver.resolve("").intern() + th);
            }
        }
        Logger2.debug(tag, StringResolver.resolve("").intern() + name + StringResolver.resolve("").intern() + code);
        // code keeps its initial -1 whenever the reflection did not finish, so failures fall
        // through to "".
        if (code == 1 || code == 0) {
            return name;
        }
        return "";
    }

    /**
     * Gets a singleton through a static no-argument method on a class loaded by name, then reads a
     * private Map field and walks its values. It returns the Activity of the first record whose
     * boolean flag field is false, provided it belongs to this app; otherwise null.
     */
    public static Activity getForegroundActivity(Context context) {
        String tag = StringResolver.resolve("").intern();
        if (context != null) {
            try {
                // Any missing class, method or field, or a failing access, is caught below and
                // answered with null.
                Class<?> cls = Class.forName(StringResolver.resolve("").intern());
                Object instance = cls.getMethod(StringResolver.resolve("").intern(), new Class[0]).invoke(null, new Object[0]);
                Field declaredField = cls.getDeclaredField(StringResolver.resolve("").intern());
                declaredField.setAccessible(true);
                // setAccessible above is needed because the field is private; a null map means no
                // records.
                Map map = (Map) declaredField.get(instance);
                if (map == null) {
                    Logger2.warn(tag, StringResolver.resolve("").intern());
                    return null;
                }
                // Records are visited in the map's own iteration order.
                for (Object record : map.values()) {
                    Class recordClass = record.getClass();
                    Field flagField = recordClass.getDeclaredField(StringResolver.resolve("").intern());
                    flagField.setAccessible(true);
                    // Only the first record with the flag false is judged; if its activity is null
                    // or from another package, null is returned without looking at later records.
                    if (!flagField.getBoolean(record)) {
                        Field activityField = recordClass.getDeclaredField(StringResolver.resolve("").intern());
                        activityField.setAccessible(true);
                        Activity activity = (Activity) activityField.get(record);
                        // A null activity reference on the chosen record ends the search with
                        // null.
                        if (activity == null) {
                            Logger2.warn(tag, StringResolver.resolve("").intern());
                            return null;
                        } else if (!activity.getPackageName().equals(context.getPackageName())) {
                            Logger2.warn(tag, StringResolver.resolve("").intern() + activity.getPackageName()
                                    + StringResolver.resolve("").intern() + context.getPackageName());
                            return null;
                        } else {
                            Logger2.debug(tag, StringResolver.resolve("").intern() + activity.getLocalClassName());
                            return activity;
                        }
                    }
                }
                // No record had the flag false.
                return null;
            } catch (Throwable th) {
                Logger2.warn(tag, StringResolver.resolve("").intern() + th.getMessage());
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the application's label resolved through PackageManager; context must be non-null.
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * These four fields are assigned "" in the static initializer.
     */
    private static String reservedName;
    private static String reservedLabel;
    private static String reservedTag;
    private static String reservedValue;

    static {
        // Seeds one key with a null map, so getPackageInfo4 will store results for that package
        // name; runs before packageInfoByFlags is created, so nothing may use that map earlier.
        packageInfoCache.put(StringResolver.resolve("").intern(), null);
        packageInfoByFlags = new HashMap<>();
        reservedName = "";
        reservedLabel = "";
        reservedTag = "";
        reservedValue = "";
    }
}
