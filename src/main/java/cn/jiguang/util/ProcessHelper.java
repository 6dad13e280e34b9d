/*
 * Decides whether the running process is the app's main process by comparing the current process
 * name with the process of the app's JCommonService subclass. getProcessName tries
 * Application.getProcessName on API 28+, then a reflective static call, then reading a file byte
 * by byte, and keeps the first non-empty result. getMainProcessName finds the service class by
 * resolving an intent action within the app's own package, or failing that by scanning the
 * manifest through ReflectHelper.queryPackageInfo, and then reads that service's processName; when
 * no service is found it uses the package name. Results live in three static fields that are
 * written without locking and never cleared; the process name is looked up again while it is
 * empty, and the other two are computed once.
 */
package cn.jiguang.util;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log.JLogger;
import cn.jpush.android.service.JCommonService;

import java.io.FileInputStream;
import java.lang.reflect.Method;

/**
 * 运行进程帮助类
 */
public class ProcessHelper {

    /**
     * Current process name, cached only in the sense that a non-empty value is returned at once;
     * null or empty makes getProcessName try every source again.
     */
    private static String cachedProcessName;
    /**
     * Holds the main process name, not the package name as such; any non-null value, including ""
     * from a failed service lookup, is returned without recomputing.
     */
    private static String cachedPackageName;
    /**
     * Class name of the app's JCommonService subclass, or "" when none was found; because "" is
     * non-null, the search runs only once.
     */
    private static String cachedServiceName;

    /**
     * 进程是否为主进程
     */
    public static boolean isCurrentProcessMain(Context context) {
        // A null context or an unknown process name counts as not main. Example: current
        // "com.example:push" against main "com.example" gives false.
        if (context == null) {
            return false;
        }
        String processName = getProcessName(context);
        if (TextUtils.isEmpty(processName)) {
            return false;
        }
        String mainProcessName = getMainProcessName(context);
        return processName.equals(mainProcessName);
    }

    /**
     * 从接口/反射方式获取当前进程名称
     */
    public static String getProcessName(Context context) {
        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        }
        try {
            // Application.getProcessName exists only from API 28; each later source runs only when
            // the one before gave null or empty.
            if (Build.VERSION.SDK_INT >= 28) {
                cachedProcessName = Application.getProcessName();
                if (!TextUtils.isEmpty(cachedProcessName)) {
                    return cachedProcessName;
                }
            }
            cachedProcessName = getCurrentProcessName();
            if (!TextUtils.isEmpty(cachedProcessName)) {
                return cachedProcessName;
            }
            // Stored even when empty, so a later call retries all three sources.
            cachedProcessName = readProcessNameFromProc();
            return cachedProcessName;
        } catch (Throwable e) {
            // On an exception, returns whatever the field held at that point, which may be null.
            JLogger.error(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + e.getMessage());
            return cachedProcessName;
        }
    }

    /**
     * 从缓存中得到主进程名称
     */
    public static String getMainProcessName(Context context) {
        // Checks for null rather than emptiness, so an empty result is cached too.
        if (cachedPackageName != null) {
            return cachedPackageName;
        }
        String serviceClass = getServiceClassName(context);
        if (TextUtils.isEmpty(serviceClass)) {
            cachedPackageName = context.getPackageName();
            JLogger.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + cachedPackageName);
        } else {
            // ServiceInfo.processName is the process the service runs in, which is the
            // application's default process unless the manifest assigns another.
            cachedPackageName = getServiceProcessName(context, serviceClass);
            JLogger.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + cachedPackageName);
        }
        return cachedPackageName;
    }

    private static String getServiceProcessName(Context context, String serviceClass) {
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            ComponentName cn = new ComponentName(packageName, serviceClass);
            // Any failure, such as the service not being declared, makes this method return "".
            ServiceInfo si = pm.getServiceInfo(cn, PackageManager.GET_META_DATA);
            return si.processName;
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * 从缓存中得到服务名称
     */
    private static String getServiceClassName(Context context) {
        String log0 = StringResolver._se_v1("").intern();
        String str = StringResolver._se_v1("").intern();
        Class<?> cls = null;
        try {
            if (cachedServiceName != null) {
                return cachedServiceName;
            }
            int i = JCommonService.a;
            cls = JCommonService.class;
            Intent intent = new Intent();
            intent.setAction(StringResolver._se_v1("").intern());
            intent.setPackage(context.getPackageName());
            // An empty third argument skips the permission check in resolveServiceName.
            String cn = resolveServiceName(context, intent, "");
            if (!TextUtils.isEmpty(cn)) {
                // The resolved class must load and extend JCommonService; otherwise the field
                // stays null and the manifest scan below runs.
                Class<?> clz = Class.forName(cn);
                if (JCommonService.class.isAssignableFrom(clz)) {
                    cachedServiceName = cn;
                    JLogger.debug(str, log0 + cachedServiceName + StringResolver._se_v1("").intern());
                }
            }
        } catch (Throwable e) {
            JLogger.debug(str, StringResolver._se_v1("").intern() + e);
        }
        if (TextUtils.isEmpty(cachedServiceName)) { // 遍历 Manifest
            // cls is non-null only if the try block got past its assignment; after an earlier
            // exception findComponentInfo receives null and returns null.
            ComponentInfo ci = findComponentInfo(context, context.getPackageName(), cls);
            if (ci != null) {
                cachedServiceName = ci.name;
                JLogger.debug(str, log0 + cachedServiceName + StringResolver._se_v1("").intern());
            }
        }
        // Stores "" so later calls return at the cache check instead of searching again.
        if (TextUtils.isEmpty(cachedServiceName)) {
            cachedServiceName = "";
        }
        return cachedServiceName;
    }

    private static String resolveServiceName(Context context, Intent service, String targetPackage) {
        try {
            PackageManager pm = context.getPackageManager();
            // With flags 0, resolveService returns the best match for the intent, or null when no
            // service matches.
            ResolveInfo resolveinfo = pm.resolveService(service, 0);
            if (null != resolveinfo) {
                PackageManager pm2 = context.getPackageManager();
                ServiceInfo serviceInfo = resolveinfo.serviceInfo;
                if (serviceInfo != null) {
                    String name = serviceInfo.name;
                    if (!TextUtils.isEmpty(name)) {
                        boolean granted = true;
                        // A permission check happens only for a non-empty third argument; any
                        // exception in it also ends in "".
                        if (!TextUtils.isEmpty(targetPackage)) {
                            granted = pm2.checkPermission(targetPackage, resolveinfo.activityInfo.packageName) == PackageManager.PERMISSION_GRANTED;
                        }
                        if (granted) {
                            return name;
                        }
                    }
                }
            }
        } catch (Throwable th) {
        }
        return "";
    }

    /**
     * Reads up to 256 bytes of the process name, stopping at the first zero byte.
     */
    private static String readProcessNameFromProc() {
        // Reading also stops at end of stream, since read returns -1 there; for bytes 'a', 'b', 0
        // the result is "ab". Nothing read or any failure gives "".
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(StringResolver._se_v1("").intern());
            byte[] buffer = new byte[256];
            int len = 0;
            int b;
            while ((b = fis.read()) > 0 && len < buffer.length) {
                buffer[len++] = (byte) b;
            }
            if (len > 0) {
                String s = new String(buffer, 0, len, StringResolver._se_v1("").intern());
                return s;
            }
        } catch (Throwable t) {
        } finally {
            // The stream is closed on every path; errors from close are ignored.
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Throwable e) {
            }
        }
        return "";
    }

    /**
     * Picks the PackageManager GET_ flag from the kind of Android component clz is, asks
     * ReflectHelper for the PackageInfo with that flag, and returns the first declared component
     * whose class loads and is assignable to clz. A class of none of the four kinds leaves type 0,
     * the switch matches nothing, and the result is null.
     */
    private static ComponentInfo findComponentInfo(Context context, String packageName, Class<?> clz) {
        String log0 = StringResolver._se_v1("").intern();
        if (context == null || TextUtils.isEmpty(packageName) || clz == null) {
            JLogger.debug(log0, StringResolver._se_v1("").intern() + context + StringResolver._se_v1("").intern() + packageName + StringResolver._se_v1("").intern() + clz);
            return null;
        }
        try {
            int type = 0;
            if (Service.class.isAssignableFrom(clz)) {
                type = PackageManager.GET_SERVICES;
            } else if (BroadcastReceiver.class.isAssignableFrom(clz)) {
                type = PackageManager.GET_RECEIVERS;
            } else if (Activity.class.isAssignableFrom(clz)) {
                type = PackageManager.GET_ACTIVITIES;
            } else if (ContentProvider.class.isAssignableFrom(clz)) {
                type = PackageManager.GET_PROVIDERS;
            }
            PackageInfo pi = ReflectHelper.queryPackageInfo(context, packageName, type);
            if (pi == null) {
                return null;
            }
            ComponentInfo[] components = null;
            switch (type) {
                case PackageManager.GET_ACTIVITIES:
                    components = pi.activities;
                    break;
                case PackageManager.GET_RECEIVERS:
                    components = pi.receivers;
                    break;
                case PackageManager.GET_SERVICES:
                    components = pi.services;
                    break;
                case PackageManager.GET_PROVIDERS:
                    components = pi.providers;
                    break;
            }
            if (components == null) {
                return null;
            }
            // Components whose class cannot be loaded are skipped; the first match in declaration
            // order wins.
            for (ComponentInfo ci : components) {
                try {
                    if (clz.isAssignableFrom(Class.forName(ci.name))) {
                        return ci;
                    }
                } catch (Throwable e) {
                }
            }
        } catch (Throwable t) {
            JLogger.error(log0, StringResolver._se_v1("").intern() + t);
        }
        return null;
    }

    /**
     * Loads a class by a resolved name without initialising it and invokes one of its static
     * no-argument declared methods; a non-String result or any failure yields null.
     */
    public static String getCurrentProcessName() {
        String s = null;
        try {
            Class<?> clientLifecycles = Class.forName(StringResolver._se_v1("").intern(), false, Application.class.getClassLoader());
            Method clientLifecycleMethod = clientLifecycles.getDeclaredMethod(StringResolver._se_v1("").intern());
            clientLifecycleMethod.setAccessible(true);
            Object ret = clientLifecycleMethod.invoke(null);
            if (ret instanceof String) {
                s = (String) ret;
            }
        } catch (Throwable throwable) {
            JLogger.error(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + throwable.getMessage());
        }
        return s;
    }

}
