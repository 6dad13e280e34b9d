/*
 * Gathers device, network, package and process details for the rest of the program, returning
 * empty strings or fixed defaults when a value can't be read. Most identifier getters first ask
 * RuleManager whether their numeric rule is allowed. They then either hand CacheHelper.getOrLoad a
 * provider whose fetch, writeCache and readCache hooks read fresh data and mirror it into a static
 * field, or refresh a static field only when RateLimiter is not throttling. Wi-Fi readers share
 * one cached WifiInfo from getWifiInfo. The MAC and SSID paths also share timestamps so that, on
 * Android 10 and later, a change seen by one invalidates the other. Package lookups go through
 * getPackageInfo3, which memoises the app's own PackageInfo and caches results only for packages
 * pre-registered in packageInfoCache.
 */
package cn.jiguang.device;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.cache.CacheHelper;
import cn.jiguang.info.DeviceInfoReader;
import cn.jiguang.internal.JConstants;
import cn.jiguang.log3.Logger2;
import cn.jiguang.root.RootDetector;
import cn.jiguang.rule.RuleManager;

import java.io.File;
import java.io.FileInputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;

/**
 * Holds only static state and static methods, so all callers in the process share every cached
 * value below. Some accessors are synchronized on the class and others are not, and
 * packageInfoCache is a plain HashMap.
 */
public class DeviceInfo {
    private static String packageName = "";
    private static String externalFilesPath = "";
    private static WifiInfo wifiInfo;
    private static String ssid = "";
    /**
     * Set each time getSsid actually reads the SSID. It is compared with macQueryTime to decide
     * which of the two values changed more recently.
     */
    private static long wifiTimestamp = 0L;
    private static String bssid = "";
    private static int rssi = 0;
    private static int networkId = 0;
    private static String processName;
    private static String wifiMacAddress;
    private static String simSerial = "";
    private static String deviceId = "";
    private static String subscriberId = "";
    private static String androidId = "";
    /**
     * Stays null until the first successful load, so readCache can return null and the public
     * getter then falls back to false.
     */
    private static Boolean isSimulator;
    private static Boolean isPlatformAllowed;
    private static String macAddress = "";
    /**
     * Cache lifetime passed to CacheHelper for the MAC value. It starts at 3600000 and getSsid
     * lowers it to 600000 once an SSID change is seen on Android 10 and later. It is never raised
     * again.
     */
    private static long cacheTtl = 3600000L;
    /**
     * Set when the MAC provider's fetch runs, and compared with wifiTimestamp.
     */
    private static long macQueryTime = 0L;
    private static String ipAddress = "";
    private static PackageInfo packageInfo;
    /**
     * Written when the app's own PackageInfo is loaded. No code here reads it.
     */
    private static long packageInfoTime = 0L;

    /**
     * Maps a package name to a map from lookup flags to result. A key with a null value means
     * "cache this package", and a package without a key is never cached.
     */
    private static HashMap<String, HashMap<Integer, PackageInfo>> packageInfoCache = new HashMap<>();

    // Only packages registered here get their looked-up package info cached.
    static {
        packageInfoCache.put(StringResolver.resolve("").intern(), null);
    }

    /**
     * Loads the app's own PackageInfo once with a broad flag set and keeps it for the life of the
     * process. A failed lookup returns null without caching, so the next call tries again. A
     * successful call that yields null stores null, so it is also retried.
     */
    private static synchronized PackageInfo getSelfPackageInfo(Context context) {
        if (packageInfo != null) {
            return packageInfo;
        } else {
            PackageInfo pi = null;

            try {
                Logger2.debug(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
                int flags = 0;
                // The flag mask depends on the API level, and on 28 and later one extra bit is
                // ORed in.
                if (Build.VERSION.SDK_INT >= 18) {
                    flags |= 65535;
                } else {
                    flags |= 32767;
                }

                if (Build.VERSION.SDK_INT >= 28) {
                    flags |= 134217728;
                }

                PackageManager pm = context.getPackageManager();
                String pkgName = getPackageName(context);
                pi = pm.getPackageInfo(pkgName, flags);
                if (pi == null) {
                    Logger2.warn(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
                }

                packageInfo = pi;
                packageInfoTime = System.currentTimeMillis();
            } catch (Throwable e) {
                Logger2.warn(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + e.getMessage());
                return null;
            }

            return packageInfo;
        }
    }

    /**
     * Reads a per-rule timeout from RuleManager and treats zero or negative values as unset. For
     * example, a rule that returns 0 gives 600000.
     */
    private static int getConfigDuration(int key) {
        int duration = RuleManager.getInstance().getTimeoutMillis(key);
        if (duration <= 0) {
            duration = 600000;
        }

        return duration;
    }

    /**
     * Finds the manifest entry for clazz in the given package by classifying clazz as a service,
     * receiver, activity or provider, in that order. It then fetches the package with the matching
     * component flag and returns the first declared component whose class is clazz or a subtype of
     * it. Null, empty or unmatched input returns null.
     */
    public static ComponentInfo getComponentInfo(Context context, String packageName, Class<?> clazz) {
        String logTag = StringResolver.resolve("").intern();
        if (context != null && !TextUtils.isEmpty(packageName) && clazz != null) {
            try {
                // The value doubles as the lookup flag and as the switch selector below. A class
                // that matches none of the four kinds stays 0, so the switch picks no array and
                // the method returns null.
                int classType = 0;
                if (Service.class.isAssignableFrom(clazz)) {
                    classType = 4;
                } else if (BroadcastReceiver.class.isAssignableFrom(clazz)) {
                    classType = 2;
                } else if (Activity.class.isAssignableFrom(clazz)) {
                    classType = 1;
                } else if (ContentProvider.class.isAssignableFrom(clazz)) {
                    classType = 8;
                }

                PackageInfo packageInfo = getPackageInfo3(context, packageName, classType);
                if (packageInfo == null) {
                    return null;
                } else {
                    ComponentInfo[] compInfos = null;
                    switch(classType) {
                        case 1:
                            compInfos = packageInfo.activities;
                            break;
                        case 2:
                            compInfos = packageInfo.receivers;
                            break;
                        case 4:
                            compInfos = packageInfo.services;
                            break;
                        case 8:
                            compInfos = packageInfo.providers;
                    }

                    if (compInfos == null) {
                        return null;
                    } else {
                        int count = compInfos.length;

                        for(int index = 0; index < count; ++index) {
                            ComponentInfo compInfo = compInfos[index];

                            try {
                                // The component class is loaded without running its static
                                // initialisers. Components that fail to load are skipped, and the
                                // loop moves on to the next one.
                                if (clazz.isAssignableFrom(Class.forName(compInfo.name, false, clazz.getClassLoader()))) {
                                    return compInfo;
                                }
                            } catch (Throwable ignored) {
                            }
                        }

                        return null;
                    }
                }
            } catch (Throwable e) {
                Logger2.warnPlain(logTag, StringResolver.resolve("").intern() + e);
                return null;
            }
        } else {
            Logger2.warn(logTag, StringResolver.resolve("").intern() + context + StringResolver.resolve("").intern() + packageName + StringResolver.resolve("").intern() + clazz);
            return null;
        }
    }

    /**
     * Same lookup as getPackageInfo3, but for the app's own package.
     */
    public static PackageInfo getPackageInfo2(Context context, int type) {
        String packageName = getPackageName(context);
        return getPackageInfo3(context, packageName, type);
    }

    /**
     * Returns PackageInfo for packageName, using type as the PackageManager flags. The app's own
     * package always goes to getSelfPackageInfo, which ignores type. Other packages are served
     * from packageInfoCache when registered there. Null context, an empty name or a negative type
     * return null.
     */
    public static PackageInfo getPackageInfo3(Context context, String packageName, int type) {
        String logTag = StringResolver.resolve("").intern();
        if (context != null && !TextUtils.isEmpty(packageName) && type >= 0) {
            try {
                // If the separator appears after the first character, only the text before it is
                // treated as the package name. A separator at index 0 leaves the name unchanged.
                int colonIndex = packageName.indexOf(StringResolver.resolve("").intern());
                if (colonIndex > 0) {
                    String originalPkg = packageName;
                    packageName = packageName.substring(0, colonIndex);
                    Logger2.warn(logTag, StringResolver.resolve("").intern() + originalPkg + StringResolver.resolve("").intern() + packageName);
                }

                if (TextUtils.equals(getPackageName(context), packageName)) {
                    return getSelfPackageInfo(context);
                } else {
                    HashMap<Integer, PackageInfo> cache = packageInfoCache.get(packageName);
                    PackageInfo pkgInfo = null;
                    String separator = StringResolver.resolve("").intern();
                    // A hit needs both a registered package and an entry for this exact type. A
                    // miss falls through to a live PackageManager query.
                    if (cache != null) {
                        pkgInfo = cache.get(type);
                        if (pkgInfo != null) {
                            // An empty placeholder marks a package that could not be found.
                            if (TextUtils.isEmpty(pkgInfo.packageName)) {
                                pkgInfo = null;
                            }

                            Logger2.debug(logTag, StringResolver.resolve("").intern() + packageName + separator + type + StringResolver.resolve("").intern() + pkgInfo);
                            return pkgInfo;
                        }
                    }

                    try {
                        Logger2.info(logTag, StringResolver.resolve("").intern() + packageName + separator + type);
                        pkgInfo = context.getPackageManager().getPackageInfo(packageName, type);
                    } catch (Throwable ignored) {
                    }

                    // Failures are cached too, as an empty PackageInfo whose packageName is null.
                    // For example, looking up a registered package that is not installed stores
                    // that placeholder, and the next call returns null without asking
                    // PackageManager again. Each store replaces the package's whole map, so only
                    // the latest type is kept.
                    if (packageInfoCache.containsKey(packageName)) {
                        cache = new HashMap<>();
                        cache.put(type, pkgInfo != null ? pkgInfo : new PackageInfo());
                        packageInfoCache.put(packageName, cache);
                        Logger2.debug(logTag, StringResolver.resolve("").intern() + packageName + separator + type);
                    }

                    return pkgInfo;
                }
            } catch (Throwable e) {
                Logger2.warn(logTag, StringResolver.resolve("").intern() + e.getMessage());
                return null;
            }
        } else {
            Logger2.warn(logTag, StringResolver.resolve("").intern());
            return null;
        }
    }

    /**
     * Walks upward from the parent of src until it finds a directory with the resolved name, and
     * returns that directory. src itself is never tested. Reaching the filesystem root returns
     * null, and a null src throws.
     */
    private static File findAncestorDir(File src) {
        File parent = src.getParentFile();
        if (parent == null) {
            return null;
        } else {
            if (!parent.getName().equals(StringResolver.resolve("").intern())) {
                parent = findAncestorDir(parent);
            }

            return parent;
        }
    }

    /**
     * Returns the first non-loopback IPv4 address across all interfaces, in enumeration order, and
     * caches it for later calls. Failure or no match returns "" and caches nothing, so the next
     * call scans again.
     */
    public static String getIpAddress() {
        if (!TextUtils.isEmpty(ipAddress)) {
            return ipAddress;
        } else {
            try {
                Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();

                while(enumeration.hasMoreElements()) {
                    Enumeration<InetAddress> nifAddresses = enumeration.nextElement().getInetAddresses();

                    while(nifAddresses.hasMoreElements()) {
                        InetAddress inetAddress = nifAddresses.nextElement();
                        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                            ipAddress = inetAddress.getHostAddress();
                            return ipAddress;
                        }
                    }
                }
            } catch (Exception e) {
                String logMsg = StringResolver.resolve("").intern() + e.getMessage();
                String logTag = StringResolver.resolve("").intern();
                Logger2.warn(logTag, logMsg);
            }

            return "";
        }
    }

    /**
     * Tries three sources in order: Application.getProcessName on API 28 and later, then
     * ReflectUtils.loadStaticString, then readProcessCmdline. The first non-empty result is
     * cached. If a source throws, the method returns whatever processName holds at that point,
     * which may be null.
     */
    public static String getProcessName(Context context) {
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        } else {
            try {
                if (Build.VERSION.SDK_INT >= 28) {
                    processName = Application.getProcessName();
                    if (!TextUtils.isEmpty(processName)) {
                        return processName;
                    }
                }

                processName = ReflectUtils.loadStaticString();
                if (!TextUtils.isEmpty(processName)) {
                    return processName;
                }

                processName = readProcessCmdline();
            } catch (Throwable e) {
                String logMsg = StringResolver.resolve("").intern() + e.getMessage();
                String logTag = StringResolver.resolve("").intern();
                Logger2.warnPlain(logTag, logMsg);
            }

            return processName;
        }
    }

    /**
     * Loads a class by its resolved name from the app's class loader and calls a static two-String
     * method on it with key and defaultValue. An IllegalArgumentException is rethrown. Any other
     * failure returns "", not defaultValue.
     */
    public static String reflectStaticString(Context context, String key, String defaultValue) {
        String value = "";

        try {
            Class<?> hostClass = context.getClassLoader().loadClass(StringResolver.resolve("").intern());
            value = (String)ReflectUtils.invokeStatic(hostClass, StringResolver.resolve("").intern(), new Object[]{key, defaultValue}, new Class[]{String.class, String.class});
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception ignored) {
        }

        return value;
    }

    /**
     * Reports whether permission is usable. Below API 23 it always returns true. Any exception
     * returns false.
     */
    public static boolean hasPermission(Context context, String permission) {
        boolean granted = true;

        try {
            if (Build.VERSION.SDK_INT >= 23) {
                // Apps targeting below API 23 are checked through app ops.
                if (context.getApplicationInfo().targetSdkVersion < 23) {
                    String op = AppOpsManager.permissionToOp(permission);
                    if (op != null) {
                        granted = false;
                        AppOpsManager appOpsManager = (AppOpsManager)context.getSystemService(StringResolver.resolve("").intern());
                        if (appOpsManager.noteProxyOpNoThrow(op, context.getPackageName()) == 0) {
                            granted = true;
                        }
                    }
                } else if (context.checkSelfPermission(permission) != 0) {
                    granted = false;
                }
            }
        } catch (Throwable e) {
            String logMsg = StringResolver.resolve("").intern() + e.getMessage();
            String logTag = StringResolver.resolve("").intern();
            Logger2.warn(logTag, logMsg);
            granted = false;
        }

        return granted;
    }

    /**
     * A disallowed rule gives "", and a null Build field gives null.
     */
    public static String getManufacturer() {
        return !RuleManager.getInstance().checkAllowed(2008) ? "" : trimToNull(Build.MANUFACTURER);
    }

    /**
     * Caches the first non-empty package name. After that, context is ignored and may even be
     * null.
     */
    public static String getPackageName(Context context) {
        return !TextUtils.isEmpty(packageName) ? packageName : (packageName = context.getPackageName());
    }

    /**
     * Returns the SIM serial through CacheHelper under rule 1023. It returns "" when the rule is
     * disallowed or the loaded value is not a String.
     */
    public static synchronized String getSimSerial(final Context context, final String defaultValue) {
        String serial = "";
        if (!RuleManager.getInstance().checkAllowed(1023)) {
            return serial;
        } else {
            Object cached = CacheHelper.getOrLoad(context, 1023, new CacheHelper.DataProvider() {
                @Override
                public Object fetch() {
                    return DeviceInfo.readSimSerial(context, defaultValue);
                }

                @Override
                public void writeCache(Object data) {
                    if (data instanceof String) {
                        DeviceInfo.simSerial = (String)data;
                    }

                }

                @Override
                public Object readCache() {
                    return TextUtils.isEmpty(DeviceInfo.simSerial) ? "" : DeviceInfo.simSerial;
                }
            });
            if (cached instanceof String) {
                serial = (String)cached;
            }

            return serial;
        }
    }

    public static String getModel() {
        return !RuleManager.getInstance().checkAllowed(2009) ? "" : trimToNull(Build.MODEL);
    }

    @SuppressLint({"MissingPermission"})
    public static synchronized String getDeviceId2(final Context context, final String defaultValue) {
        String deviceId = "";
        if (RuleManager.getInstance().checkAllowed(2004)) {
            Object cached = CacheHelper.getOrLoad(context, 2004, new CacheHelper.DataProvider() {
                @Override
                public Object fetch() {
                    return DeviceInfo.readDeviceId(context);
                }

                @Override
                public void writeCache(Object data) {
                    if (data instanceof String) {
                        DeviceInfo.deviceId = (String)data;
                    }

                }

                @Override
                public Object readCache() {
                    return DeviceInfo.deviceId;
                }
            });
            if (cached instanceof String) {
                deviceId = (String)cached;
            }
        }

        return StringCodec.matchesPattern(deviceId) ? deviceId : defaultValue;
    }

    /**
     * Classifies the app by its APK path prefix. The first resolved prefix means system, and the
     * second or any other path means not system. A blank path logs an error and returns false.
     */
    public static boolean isSystemApp(Context context) {
        String srcPath = context.getApplicationInfo().sourceDir;
        String logTag = StringResolver.resolve("").intern();
        if (StringCodec.isBlank(srcPath)) {
            Logger2.error(logTag, StringResolver.resolve("").intern());
            return false;
        } else {
            Logger2.debug(logTag, StringResolver.resolve("").intern() + srcPath);
            if (srcPath.startsWith(StringResolver.resolve("").intern())) {
                return true;
            } else if (srcPath.startsWith(StringResolver.resolve("").intern())) {
                return false;
            } else {
                Logger2.info(logTag, StringResolver.resolve("").intern());
                return false;
            }
        }
    }

    public static String getBrand() {
        if (!RuleManager.getInstance().checkAllowed(2002)) {
            return "";
        } else {
            // Build.BRAND is passed as the format string itself, with no arguments.
            String raw = String.format(Locale.ENGLISH, Build.BRAND);
            return trimToNull(raw);
        }
    }

    /**
     * Formats the display size as width, resolved separator and height. For example, 1080 by 2340
     * pixels gives "1080", the separator, then "2340". A null context, null resources, a
     * disallowed rule 2012 or null metrics all return the resolved default.
     */
    public static String getScreenResolution(Context context) {
        String resolution = StringResolver.resolve("").intern();
        if (context != null && context.getResources() != null && RuleManager.getInstance().checkAllowed(2012)) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            if (dm == null) {
                return resolution;
            } else {
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                return width + StringResolver.resolve("").intern() + height;
            }
        } else {
            return resolution;
        }
    }

    @SuppressLint({"MissingPermission"})
    public static synchronized String getSubscriberId2(final Context context, final String defaultValue) {
        String subscriberId = "";
        if (RuleManager.getInstance().checkAllowed(2005)) {
            Object cached = CacheHelper.getOrLoad(context, 2005, new CacheHelper.DataProvider() {
                @Override
                public Object fetch() {
                    return DeviceInfo.readSubscriberId(context);
                }

                @Override
                public void writeCache(Object data) {
                    if (data instanceof String) {
                        DeviceInfo.subscriberId = (String)data;
                    }

                }

                @Override
                public Object readCache() {
                    return DeviceInfo.subscriberId;
                }
            });
            if (cached instanceof String) {
                subscriberId = (String)cached;
            }
        }

        return !TextUtils.isEmpty(subscriberId) ? subscriberId : defaultValue;
    }

    @TargetApi(19)
    public static String getExternalFilesPath(Context context) {
        if (context == null) {
            return "";
        } else {
            try {
                // Further attempts are skipped once a path is cached, or while RateLimiter
                // throttles the key within a 30000 window. A null external files dir makes
                // findAncestorDir throw, and the catch below swallows it, leaving the path empty.
                if (TextUtils.isEmpty(externalFilesPath) && !RateLimiter.isThrottled(StringResolver.resolve("").intern(), 30000L)) {
                    File appDir = JConstants.getAppContext(context).getExternalFilesDir(null);
                    File root = findAncestorDir(appDir);
                    if (root != null) {
                        externalFilesPath = root.getAbsolutePath();
                    }

                    Logger2.debug("", StringResolver.resolve("").intern() + externalFilesPath);
                }
            } catch (Throwable ignored) {
            }

            return TextUtils.isEmpty(externalFilesPath) ? "" : externalFilesPath;
        }
    }

    /**
     * Returns the MAC address under rule 2007 through CacheHelper, passing the extra arguments 3
     * and the current cacheTtl. fetch records when it ran, so getSsid and writeCache can tell
     * which of the MAC or SSID changed last.
     */
    public static String getMacAddress(final Context context, final String defaultMac) {
        String macValue = "";
        if (!RuleManager.getInstance().checkAllowed(2007)) {
            return macValue;
        } else {
            Object cached = CacheHelper.getOrLoad(context, 2007, 3, cacheTtl, new CacheHelper.DataProvider() {
                @Override
                public Object fetch() {
                    DeviceInfo.macQueryTime = System.currentTimeMillis();
                    return DeviceInfo.resolveMacAddress(context, defaultMac);
                }

                @Override
                public void writeCache(Object data) {
                    if (data instanceof String) {
                        // On Android 10+ a changed value also invalidates the cached SSID.
                        if (!TextUtils.isEmpty(DeviceInfo.macAddress) && !TextUtils.equals(DeviceInfo.macAddress, (String)data) && Build.VERSION.SDK_INT >= 29 && DeviceInfo.macQueryTime > DeviceInfo.wifiTimestamp) {
                            DeviceInfo.ssid = "";
                        }

                        DeviceInfo.macAddress = (String)data;
                    }

                }

                @Override
                public Object readCache() {
                    return DeviceInfo.macAddress;
                }
            });
            if (cached instanceof String) {
                macValue = (String)cached;
            }

            return macValue;
        }
    }

    /**
     * Requires rules 1600 and 1608. While throttled, or with no WifiInfo, it returns the last
     * stored SSID unchanged.
     */
    public static synchronized String getSsid(Context context) {
        if (RuleManager.getInstance().checkAllowed(1600) && RuleManager.getInstance().checkAllowed(1608)) {
            WifiInfo wifiInfo = getWifiInfo(context);
            if (wifiInfo != null && !RateLimiter.isThrottled(StringResolver.resolve("").intern(), getConfigDuration(1608), 3)) {
                wifiTimestamp = System.currentTimeMillis();
                String tempSsid = wifiInfo.getSSID();
                // On Android 10+ a changed SSID drops the cached MAC value and shortens its lifetime.
                if (!TextUtils.isEmpty(tempSsid) && !TextUtils.isEmpty(ssid) && !TextUtils.equals(ssid, tempSsid) && Build.VERSION.SDK_INT >= 29 && wifiTimestamp > macQueryTime) {
                    String logTag = StringResolver.resolve("").intern();
                    String logMsg = StringResolver.resolve("").intern() + ssid + StringResolver.resolve("").intern() + tempSsid;
                    Logger2.debug(logTag, logMsg);
                    macAddress = "";
                    cacheTtl = 600000L;
                }

                ssid = tempSsid;
                Logger2.debug("", StringResolver.resolve("").intern() + ssid);
            }

            return ssid;
        } else {
            return "";
        }
    }

    /**
     * Uses getPackageInfo3 with flags 0, so a registered package's cached failure also reports
     * false here.
     */
    public static boolean isPackageInstalled(Context context, String pkgName) {
        if (StringCodec.isBlank(pkgName)) {
            return false;
        } else {
            PackageInfo packageInfo = getPackageInfo3(context, pkgName, 0);
            return packageInfo != null;
        }
    }

    /**
     * Requires rules 1600 and 1601. A null BSSID, or one starting with the resolved prefix, is
     * stored as "". While throttled, the last stored value is returned.
     */
    public static synchronized String getBssid(Context context) {
        if (RuleManager.getInstance().checkAllowed(1600) && RuleManager.getInstance().checkAllowed(1601)) {
            WifiInfo wifiInfo = getWifiInfo(context);
            if (wifiInfo != null && !RateLimiter.isThrottled(StringResolver.resolve("").intern(), getConfigDuration(1601), 3)) {
                bssid = wifiInfo.getBSSID();
                Logger2.debug("", StringResolver.resolve("").intern() + bssid);
                if (bssid == null || bssid.startsWith(StringResolver.resolve("").intern())) {
                    bssid = "";
                }
            }

            return bssid;
        } else {
            return "";
        }
    }

    /**
     * Only a null input gives null. Blank text trims to "".
     */
    private static String trimToNull(String value) {
        return value != null ? value.trim() : null;
    }

    /**
     * True only when PackageManager gives the package a launch intent and that intent resolves to
     * an activity. A missing intent or any exception gives false.
     */
    public static boolean isAppLaunchable(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        } else {
            try {
                PackageManager pm = context.getPackageManager();
                Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
                if (launchIntent != null) {
                    return pm.resolveActivity(launchIntent, 65536) != null;
                } else {
                    return false;
                }
            } catch (Throwable e) {
                return false;
            }
        }
    }

    /**
     * Returns the last read signal strength while throttled or when WifiInfo is missing, starting
     * from 0. It returns 0 when either rule is disallowed.
     */
    public static synchronized int getRssi(Context context) {
        if (RuleManager.getInstance().checkAllowed(1500) && RuleManager.getInstance().checkAllowed(1505)) {
            WifiInfo wifiInfo = getWifiInfo(context);
            if (wifiInfo != null && !RateLimiter.isThrottled(StringResolver.resolve("").intern(), getConfigDuration(1505), 3)) {
                rssi = wifiInfo.getRssi();
                Logger2.debug("", StringResolver.resolve("").intern() + rssi);
            }

            return rssi;
        } else {
            return 0;
        }
    }

    /**
     * Checks the app's own manifest-requested permissions. A null context or empty permission
     * throws IllegalArgumentException. A null requestedPermissions array raises inside the try and
     * ends as false.
     */
    public static boolean hasRequestedPermission(Context context, String permission) {
        if (context != null && !TextUtils.isEmpty(permission)) {
            try {
                PackageInfo packageInfo = getSelfPackageInfo(context);
                if (packageInfo != null) {
                    for (String requestedPermission : packageInfo.requestedPermissions) {
                        if (permission.equals(requestedPermission)) {
                            return true;
                        }
                    }
                }
            } catch (Throwable e) {
                String logMsg = StringResolver.resolve("").intern() + e.getMessage();
                String logTag = StringResolver.resolve("").intern();
                Logger2.warnPlain(logTag, logMsg);
            }

            return false;
        } else {
            throw new IllegalArgumentException(StringResolver.resolve("").intern());
        }
    }

    /**
     * Shares rules 1500 and 1505 with getRssi but returns -1 when disallowed. The cached networkId
     * starts at 0.
     */
    public static synchronized int getNetworkId(Context context) {
        if (RuleManager.getInstance().checkAllowed(1500) && RuleManager.getInstance().checkAllowed(1505)) {
            WifiInfo wifiInfo = getWifiInfo(context);
            if (wifiInfo != null && !RateLimiter.isThrottled(StringResolver.resolve("").intern(), getConfigDuration(1505), 3)) {
                networkId = wifiInfo.getNetworkId();
                Logger2.debug("", StringResolver.resolve("").intern() + networkId);
            }

            return networkId;
        } else {
            return -1;
        }
    }

    /**
     * Returns the Android ID under rule 2000 through CacheHelper. Values rejected by readAndroidId
     * come back as "".
     */
    public static String getAndroidId(final Context context) {
        if (!RuleManager.getInstance().checkAllowed(2000)) {
            return "";
        } else {
            Object cached = CacheHelper.getOrLoad(context, 2000, new CacheHelper.DataProvider() {
                @Override
                public Object fetch() {
                    return DeviceInfo.readAndroidId(context);
                }

                @Override
                public void writeCache(Object data) {
                    if (data instanceof String) {
                        DeviceInfo.androidId = (String)data;
                    }

                }

                @Override
                public Object readCache() {
                    return DeviceInfo.androidId;
                }
            });
            return cached instanceof String ? (String)cached : "";
        }
    }

    /**
     * Returns "" when JConstants.isAndroidQ is true. Without the permission, or on error, it
     * returns defaultValue. Otherwise it returns the serial from TelephonyManager, which may be
     * null.
     */
    private static String readSimSerial(Context context, String defaultValue) {
        String simSerial = defaultValue;
        String logTag = StringResolver.resolve("").intern();

        try {
            if (JConstants.isAndroidQ(context, false, StringResolver.resolve("").intern())) {
                return "";
            }

            if (hasPermission(context, StringResolver.resolve("").intern())) {
                TelephonyManager tm = (TelephonyManager)context.getSystemService(StringResolver.resolve("").intern());
                if (tm != null) {
                    simSerial = tm.getSimSerialNumber();
                    Logger2.debug(logTag, StringResolver.resolve("").intern() + simSerial);
                }
            } else {
                Logger2.warn(logTag, StringResolver.resolve("").intern());
            }
        } catch (Throwable e) {
            Logger2.warn(logTag, StringResolver.resolve("").intern() + e.getMessage());
        }

        return simSerial;
    }

    /**
     * Under rule 2500, caches and returns RootDetector's default isRooted result. A disallowed
     * rule or a non-Boolean cached value gives false.
     */
    public static boolean isSimulator(final Context context) {
        if (!RuleManager.getInstance().checkAllowed(2500)) {
            return false;
        } else {
            Object cached = CacheHelper.getOrLoad(context, 2500, new CacheHelper.DataProvider() {
                @Override
                public Object fetch() {
                    return (new RootDetector(context)).isRooted();
                }

                @Override
                public void writeCache(Object data) {
                    if (data instanceof Boolean) {
                        DeviceInfo.isSimulator = (Boolean)data;
                    }

                }

                @Override
                public Object readCache() {
                    return DeviceInfo.isSimulator;
                }
            });
            return cached instanceof Boolean ? (Boolean)cached : false;
        }
    }

    /**
     * When DeviceInfoReader is enabled, it tries the legacy WifiInfo path first, then the named
     * network interface. defaultMac is kept only if both come back blank.
     */
    private static String resolveMacAddress(Context context, String defaultMac) {
        if (!DeviceInfoReader.isEnabled(context)) {
            String logTag = StringResolver.resolve("").intern();
            String logMsg = StringResolver.resolve("").intern();
            Logger2.debug(logTag, logMsg);
            return defaultMac;
        } else {
            String logTag = StringResolver.resolve("").intern();
            String mac = getLegacyWifiMacAddress(context);
            if (StringCodec.isBlank(mac)) {
                mac = getWlanMacAddress(context);
            }

            if (!StringCodec.isBlank(mac)) {
                defaultMac = mac;
            }

            Logger2.debug(logTag, StringResolver.resolve("").intern() + defaultMac);
            return defaultMac;
        }
    }

    /**
     * Under rule 1027, caches the result of a RootDetector configured to check su and test keys
     * but not root packages. A disallowed rule or a non-Boolean value gives false.
     */
    public static boolean isPlatformAllowed(final Context context) {
        if (!RuleManager.getInstance().checkAllowed(1027)) {
            return false;
        } else {
            Object cached = CacheHelper.getOrLoad(context, 1027, new CacheHelper.DataProvider() {
                @Override
                public Object fetch() {
                    return RootDetector.builder(context).checkSu(true).checkTestKeys(true).checkRootPackages(false).isRooted();
                }

                @Override
                public void writeCache(Object data) {
                    if (data instanceof Boolean) {
                        DeviceInfo.isPlatformAllowed = (Boolean)data;
                    }

                }

                @Override
                public Object readCache() {
                    return DeviceInfo.isPlatformAllowed;
                }
            });
            return cached instanceof Boolean ? (Boolean)cached : false;
        }
    }

    @SuppressLint({"MissingPermission"})
    public static String getLegacyWifiMacAddress(Context context) {
        String mac = "";
        String logTag = StringResolver.resolve("").intern();
        if (Build.VERSION.SDK_INT >= 23) {
            return mac;
        } else if (!hasPermission(context, StringResolver.resolve("").intern())) {
            return mac;
        } else {
            try {
                mac = getWifiMacAddress(context);
                Logger2.debug(logTag, StringResolver.resolve("").intern() + mac);
            } catch (Exception e) {
                Logger2.warnWithError(logTag, StringResolver.resolve("").intern(), e);
            }

            return mac;
        }
    }

    private static String readProcessCmdline() {
        FileInputStream fis = null;

        String cmdline;
        try {
            String filePath = StringResolver.resolve("").intern();
            fis = new FileInputStream(filePath);
            int maxBytes = 256;
            byte[] buffer = new byte[maxBytes];
            int offset = 0;

            // Reads up to the first zero byte or the buffer size.
            int byteVal;
            // The read happens before the size test, so with 256 bytes already stored one more
            // byte is consumed and dropped. A return of -1 at end of file also stops the loop.
            while((byteVal = fis.read()) > 0 && offset < maxBytes) {
                buffer[offset] = (byte)byteVal;
                ++offset;
            }

            if (offset <= 0) {
                return "";
            }

            cmdline = new String(buffer, 0, offset, StringResolver.resolve("").intern());
        } catch (Throwable e) {
            return "";
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Throwable ignored) {
                }
            }

        }

        return cmdline;
    }

    /**
     * Returns the MAC of the interface whose name matches the resolved name, ignoring case. This
     * requires the permission and Wi-Fi to be enabled, and otherwise returns "".
     */
    public static String getWlanMacAddress(Context context) {
        String txt = "";
        String logTag = StringResolver.resolve("").intern();
        String mac = "";
        boolean isWifiEnabled = false;

        try {
            if (!hasPermission(context, StringResolver.resolve("").intern())) {
                isWifiEnabled = false;
            } else {
                WifiManager wm = (WifiManager)context.getApplicationContext().getSystemService(StringResolver.resolve("").intern());
                isWifiEnabled = wm.isWifiEnabled();
            }

            if (!isWifiEnabled) {
                Logger2.debug(logTag, StringResolver.resolve("").intern());
                return "";
            }

            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();

            // Interfaces whose name matches but that report no hardware address are skipped, so
            // the scan goes on. An exhausted enumeration resets mac to "".
            while(true) {
                if (!en.hasMoreElements()) {
                    mac = "";
                    break;
                }

                NetworkInterface nif = en.nextElement();
                if (StringResolver.resolve("").intern().equalsIgnoreCase(nif.getName())) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes != null && macBytes.length != 0) {
                        StringBuilder builder = new StringBuilder();

                        for (byte b : macBytes) {
                            builder.append(String.format(Locale.ENGLISH, StringResolver.resolve("").intern(), b));
                        }

                        // Each byte is formatted with the resolved pattern, and the final
                        // character of the joined text is then removed.
                        if (builder.length() > 0) {
                            builder.deleteCharAt(builder.length() - 1);
                        }

                        mac = builder.toString();
                        Logger2.debug(logTag, StringResolver.resolve("").intern() + mac);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger2.warn(logTag, StringResolver.resolve("").intern() + e.getMessage());
        }

        // An exception after Wi-Fi was found enabled still returns the mac value, which is ""
        // unless it was already built.
        if (!isWifiEnabled) {
            Logger2.debug(logTag, StringResolver.resolve("").intern() + mac);
        } else {
            txt = mac;
        }

        return txt;
    }

    /**
     * Reads three values through reflectStaticString. It returns false only when the first equals
     * the resolved value, the second is non-empty and the third starts with the resolved prefix.
     * Every other combination returns true.
     */
    public static boolean isProxyAbsent(Context context) {
        String httpProxyHost = reflectStaticString(context, StringResolver.resolve("").intern(), "");
        String logMsg = StringResolver.resolve("").intern() + httpProxyHost;
        String logTag = StringResolver.resolve("").intern();
        Logger2.debug(logTag, logMsg);
        String httpProxyPort = reflectStaticString(context, StringResolver.resolve("").intern(), "");
        if (!TextUtils.isEmpty(httpProxyHost) && StringResolver.resolve("").intern().equals(httpProxyHost) && !TextUtils.isEmpty(httpProxyPort)) {
            String host = reflectStaticString(context, StringResolver.resolve("").intern(), "");
            if (!TextUtils.isEmpty(host) && host.startsWith(StringResolver.resolve("").intern())) {
                Logger2.warn(logTag, StringResolver.resolve("").intern());
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Under rule 1504, returns the active network's type name, joined to its subtype by the
     * resolved separator when the subtype is not blank. No active network, a null type name or an
     * exception gives the resolved default, and a disallowed rule gives "".
     */
    public static String getNetworkType(Context context) {
        String type = StringResolver.resolve("").intern();
        if (!RuleManager.getInstance().checkAllowed(1504)) {
            return "";
        } else {
            try {
                ConnectivityManager cm = (ConnectivityManager)context.getSystemService(StringResolver.resolve("").intern());
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo == null) {
                    return type;
                } else {
                    String typeName = networkInfo.getTypeName();
                    String subtypeName = networkInfo.getSubtypeName();
                    if (typeName != null) {
                        if (!StringCodec.isBlank(subtypeName)) {
                            type = typeName + StringResolver.resolve("").intern() + subtypeName;
                        } else {
                            type = typeName;
                        }
                    }

                    return type;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return type;
            }
        }
    }

    /**
     * Under rule 2001, returns reflectStaticString for a resolved key and default. A disallowed
     * rule gives "".
     */
    public static String getSystemProperty(Context context) {
        return !RuleManager.getInstance().checkAllowed(2001) ? "" : reflectStaticString(context, StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
    }

    /**
     * Build.SERIAL is returned only when isAndroidQ is false and rule 2013 is allowed. Otherwise
     * the resolved fallback is returned.
     */
    public static String getSerialNumber(Context context) {
        return !JConstants.isAndroidQ(context, false, StringResolver.resolve("").intern()) && RuleManager.getInstance().checkAllowed(2013) ? Build.SERIAL : StringResolver.resolve("").intern();
    }

    /**
     * Refreshes the shared WifiInfo only when RateLimiter is not throttling, using the rule 1505
     * window. It needs both a WifiManager and the permission. Otherwise it returns the previous
     * value, which is null until a read succeeds.
     */
    private static WifiInfo getWifiInfo(Context context) {
        long duration = getConfigDuration(1505);
        if (RateLimiter.isThrottled(StringResolver.resolve("").intern(), duration)) {
            return wifiInfo;
        } else {
            try {
                WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(StringResolver.resolve("").intern());
                if (wifiManager != null && hasPermission(context, StringResolver.resolve("").intern())) {
                    wifiInfo = wifiManager.getConnectionInfo();
                    Logger2.debug("", StringResolver.resolve("").intern() + wifiInfo.toString());
                }
            } catch (Throwable ignored) {
            }

            return wifiInfo;
        }
    }

    @SuppressLint({"HardwareIds"})
    private static String getWifiMacAddress(Context context) {
        if (RuleManager.getInstance().checkAllowed(2007) && RuleManager.getInstance().checkAllowed(1606)) {
            WifiInfo wifiInfo = getWifiInfo(context);
            if (wifiInfo != null) {
                long duration = getConfigDuration(1606);
                if (!RateLimiter.isThrottled(StringResolver.resolve("").intern(), duration, 3)) {
                    wifiMacAddress = wifiInfo.getMacAddress();
                    String logMsg = StringResolver.resolve("").intern() + wifiMacAddress;
                    Logger2.debug(StringResolver.resolve("").intern(), logMsg);
                }
            }

            return wifiMacAddress;
        } else {
            return "";
        }
    }

    /**
     * Returns "" when isAndroidQ is true, when the permission is missing, or on an exception.
     * Otherwise it returns TelephonyManager's device id, which is checked later by getDeviceId2.
     */
    private static String readDeviceId(Context context) {
        String logTag = StringResolver.resolve("").intern();
        String devId = "";

        try {
            if (JConstants.isAndroidQ(context, false, StringResolver.resolve("").intern())) {
                return "";
            }

            if (hasPermission(context, StringResolver.resolve("").intern())) {
                TelephonyManager tm = (TelephonyManager)context.getSystemService(StringResolver.resolve("").intern());
                devId = tm.getDeviceId();
                Logger2.warn(logTag, StringResolver.resolve("").intern() + devId);
            }
        } catch (Exception e) {
            Logger2.error(logTag, e.getMessage());
        }

        return devId;
    }

    /**
     * Same gating as readDeviceId, returning the subscriber id or "".
     */
    private static String readSubscriberId(Context context) {
        String logTag = StringResolver.resolve("").intern();
        String subId = "";

        try {
            if (JConstants.isAndroidQ(context, false, StringResolver.resolve("").intern())) {
                return "";
            }

            if (hasPermission(context, StringResolver.resolve("").intern())) {
                TelephonyManager tm = (TelephonyManager)context.getSystemService(StringResolver.resolve("").intern());
                subId = tm.getSubscriberId();
                Logger2.warn(logTag, StringResolver.resolve("").intern() + subId);
            }
        } catch (Throwable e) {
            Logger2.warn(logTag, StringResolver.resolve("").intern() + e.getMessage());
        }

        return subId;
    }

    /**
     * A null or failed read, or a value that StringCodec.matchesPatternAlt rejects, gives "".
     */
    private static String readAndroidId(Context context) {
        String androidID = "";

        try {
            androidID = Settings.Secure.getString(context.getContentResolver(), StringResolver.resolve("").intern());
            Logger2.debug(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + androidID);
        } catch (Throwable ignored) {
        }

        return StringCodec.matchesPatternAlt(androidID) ? androidID : "";
    }
}
