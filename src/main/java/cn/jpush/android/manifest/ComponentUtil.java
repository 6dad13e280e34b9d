/*
 * Looks up manifest component metadata for a package and checks the device maker against a filter.
 * findComponent maps the requested class to a PackageManager query flag, reads the matching
 * component array from PackageInfo, and returns the first entry whose class loads and is
 * assignable to the requested type. isManufacturerAllowed compares Build.MANUFACTURER with
 * manufacturerFilter. Both methods report problems through Logger2 and return null or false rather
 * than throwing.
 */
package cn.jpush.android.manifest;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.log.Logger2;

public final class ComponentUtil {
    /**
     * Lowercased once when the class loads, so the comparison in isManufacturerAllowed only needs
     * to lowercase the device side.
     */
    private static final String manufacturerFilter = "".toLowerCase();
    private static String sFirstValue = "";
    private static String sSecondValue = "";


    /**
     * 查找组件信息
     * <p/>
     * 1) 获取应该查找的组件
     * a. {@link android.app.Service} : {@link PackageManager#GET_SERVICES}
     * b. {@link android.content.BroadcastReceiver} :
     * {@link PackageManager#GET_RECEIVERS}
     * c. {@link Activity} : {@link PackageManager#GET_ACTIVITIES}
     * d. {@link android.content.ContentProvider} :
     * {@link PackageManager#GET_PROVIDERS}
     * <p/>
     * 2) 遍历查找指定的组件
     * 3) 返回查找到的信息
     */
    public static ComponentInfo findComponent(Context context, String packageName,
                                              Class<?> clazz) {
        String TAG = StringResolver._se_v1("").intern();

        String msg;
        // Without a context or package name there is nothing to query; the warning includes all
        // three arguments.
        if (null == context || TextUtils.isEmpty(packageName)) {
            msg = StringResolver._se_v1("").intern()
                    + context
                    + StringResolver._se_v1("").intern()
                    + packageName + StringResolver._se_v1("").intern() + clazz;
            Logger2.warn(TAG, msg);
            return null;
        }

        try {
            int query = 0;

            // The checks run in this order, and the first base type that clazz extends wins; a
            // class of none of the four kinds leaves query at 0, so no case below matches and the
            // method returns null.
            if (Service.class.isAssignableFrom(clazz)) {
                query = PackageManager.GET_SERVICES;
            } else if (BroadcastReceiver.class.isAssignableFrom(clazz)) {
                query = PackageManager.GET_RECEIVERS;
            } else if (Activity.class.isAssignableFrom(clazz)) {
                query = PackageManager.GET_ACTIVITIES;
            } else if (ContentProvider.class.isAssignableFrom(clazz)) {
                query = PackageManager.GET_PROVIDERS;
            }

            // Throws NameNotFoundException for a package that is not installed, which the outer
            // catch logs before returning null.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    query);
            ComponentInfo[] componentInfos = null;

            switch (query) {
                case PackageManager.GET_SERVICES:
                    componentInfos = packageInfo.services;
                    break;
                case PackageManager.GET_RECEIVERS:
                    componentInfos = packageInfo.receivers;
                    break;
                case PackageManager.GET_ACTIVITIES:
                    componentInfos = packageInfo.activities;
                    break;
                case PackageManager.GET_PROVIDERS:
                    componentInfos = packageInfo.providers;
                    break;
            }

            // The array is null when the package declares no component of the requested kind.
            if (null == componentInfos) {
                return null;
            }
            // 比较查找
            for (ComponentInfo ci : componentInfos) {
                try {
                    // Matches when the declared class is clazz itself or a subclass of it; for
                    // example, asking for Service returns the first declared service that loads.
                    // Classes that cannot be loaded in this process are logged and skipped, and
                    // the search continues.
                    if (clazz.isAssignableFrom(Class.forName(ci.name))) {
                        return ci;
                    }
                } catch (Throwable ex_0) {
                    msg = StringResolver._se_v1("").intern()
                            + ex_0;
                    Logger2.warn(TAG, msg);
                }
            }
        } catch (Throwable ex) {
            msg = StringResolver._se_v1("").intern()
                    + ex;
            Logger2.warnTagged(TAG, msg);
        }

        return null;
    }

    public static boolean isManufacturerAllowed(Context context) {
        String TAG = StringResolver._se_v1("").intern();

        String msg;
        // The context is only null-checked and is not otherwise used.
        if (context == null) {
            msg = StringResolver._se_v1("").intern();
            Logger2.warnTagged(TAG, msg);
            return false;
        }

        String manufacturer = null;
        try {
            manufacturer = Build.MANUFACTURER;
            msg = StringResolver._se_v1("").intern()
                    + manufacturer;
            Logger2.debug(TAG, msg);
        } catch (Throwable ex) {
            msg = StringResolver._se_v1("").intern()
                    + ex;
            Logger2.warnTagged(TAG, msg);
        }

        // A missing manufacturer, or a failed lookup, denies.
        if ((TextUtils.isEmpty(manufacturer))) {
            msg = StringResolver._se_v1("").intern();
            Logger2.warnTagged(TAG, msg);
            return false;
        }

        // An empty filter accepts any maker; otherwise the lowercased maker must equal the filter
        // exactly, so "Xiaomi" becomes "xiaomi" and passes only a filter of "xiaomi".
        String filter = manufacturerFilter;
        if (TextUtils.isEmpty(filter)) {
            return true;
        }
        if (TextUtils.equals(filter, manufacturer.toLowerCase())) {
            return true;
        }

        return false;
    }

}
