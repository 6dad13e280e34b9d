/*
 * Gathers device and app details into strings and one JSON object. GetInfo calls the getters in
 * turn with the same Context and stores each result under its own key. Most getters catch their
 * own exceptions and return a fallback constant, or an error prefix plus the exception text, so
 * one failing probe does not stop the rest. getScreen works only when the Context is an Activity,
 * and getNetworkType is public but is not included in GetInfo.
 */
package com.draviria.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.Display;

import apkmanager.stringen.v1.StringResolver;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceInfo {
    public DeviceInfo(){}

    //权限检测
    private boolean checkAccessNetworkStatePermission(Context context) {
        int perm;
        // checkPermission reports this process's pid and uid against the resolved permission name,
        // and an exception from the call counts as not granted.
        try {
            perm = context
                    .checkPermission(
                            StringResolver._se_v1("").intern(),
                            android.os.Process.myPid(), android.os.Process.myUid());
        } catch (Exception e) {
            return false;
        }
        return (perm == PackageManager.PERMISSION_GRANTED);
    }

    private boolean checkReadPhoneStatePermission(Context context) {
        int perm;
        try {
            perm = context
                    .checkPermission(
                            StringResolver._se_v1("").intern(),
                            android.os.Process.myPid(), android.os.Process.myUid());
        } catch (Exception e) {
            return false;
        }
        return (perm == PackageManager.PERMISSION_GRANTED);
    }

    //信息收集-----
    //设备型号
    public String getPhoneModel() {
        String phoneMobile = Build.BRAND;
        String phoneModel = Build.MODEL;
        // Brand and model are joined by a resolved separator, so both parts always appear even
        // when one of them is empty.
        return phoneMobile + StringResolver._se_v1("").intern() + phoneModel;

    }

    //操作系统
    public String getOS() {
        String osVersion = StringResolver._se_v1("").intern() + Build.VERSION.RELEASE;
        return osVersion;
    }

    //分辨率
    public String getScreen(Context context) {
        try {
            // A Context that is not an Activity throws a ClassCastException here, which the catch
            // below turns into the fallback string.
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            int w = display.getWidth();
            int h = display.getHeight();

            // For example, a 1080 by 1920 display yields 1080, then the separator, then 1920.
            return w + StringResolver._se_v1("").intern() + h;
        } catch (Exception e) {
            return StringResolver._se_v1("").intern();
        }
    }

    //Android ID
    public String getAndroidID(Context context) {
        try {
            return android.provider.Settings.Secure.getString(context.getContentResolver(),
                    StringResolver._se_v1("").intern());
        } catch (Exception e) {
            // On failure, the error text is stored in the same field as a real ID, so only the
            // prefix tells the two apart.
            return StringResolver._se_v1("").intern() + e.toString();
        }
    }

    //deviceid
    public String getDeviceID(Context context) {
        String deviceId;
        // Without the permission, the TelephonyManager is never touched and a fixed constant is
        // returned instead.
        if (!checkReadPhoneStatePermission(context)) {
            return StringResolver._se_v1("").intern();
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(StringResolver._se_v1("").intern());
            // The returned value may be null. JSONObject.put with a null value removes the key, so
            // GetInfo would then omit this field.
            deviceId = telephonyManager.getDeviceId();
        } catch (Exception e) {
            return StringResolver._se_v1("").intern() + e.toString();
        }
        return deviceId;
    }

    //DeviceName
    public String getDeviceName(Context context) {
        String deviceid;
        try {
            deviceid = android.provider.Settings.Global.getString(context
                            .getContentResolver(),
                    StringResolver._se_v1("").intern());
        } catch (Exception e) {
            return StringResolver._se_v1("").intern() + e.toString();
        }
        return deviceid;
    }

    //NetworkOperator
    public String getNetworkOperator(Context context) {
        // This default is returned when the SIM operator code is empty.
        String NetworkOperator = StringResolver._se_v1("").intern();
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(StringResolver._se_v1("").intern());
            String operator = tm.getSimOperator();
            // A null operator would throw a NullPointerException here, which the catch turns into
            // an error string.
            if (operator.length() > 0) {
                // Known operator codes map to fixed names, and the first two codes share one name.
                // Any other non-empty code is returned as a prefix followed by the raw code.
                if (operator.equals(StringResolver._se_v1("").intern())
                        || operator.equals(StringResolver._se_v1("").intern())) {
                    NetworkOperator = StringResolver._se_v1("").intern();
                } else if (operator.equals(StringResolver._se_v1("").intern())) {
                    NetworkOperator = StringResolver._se_v1("").intern();
                } else if (operator.equals(StringResolver._se_v1("").intern())) {
                    NetworkOperator = StringResolver._se_v1("").intern();
                } else {
                    NetworkOperator = StringResolver._se_v1("").intern() + operator;
                }
            }
        } catch (Exception e) {
            return StringResolver._se_v1("").intern() + e.toString();
        }
        return NetworkOperator;
    }

    public String GetInfo(Context context) {
        // The entries are added in a fixed order, and each getter runs even if an earlier one
        // returned an error string.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(StringResolver._se_v1("").intern(), getPhoneModel());
            jsonObj.put(StringResolver._se_v1("").intern(), getOS());
            jsonObj.put(StringResolver._se_v1("").intern(), getScreen(context));
            jsonObj.put(StringResolver._se_v1("").intern(), getAndroidID(context));
            jsonObj.put(StringResolver._se_v1("").intern(), getDeviceID(context));
            jsonObj.put(StringResolver._se_v1("").intern(), getDeviceName(context));
            jsonObj.put(StringResolver._se_v1("").intern(), getNetworkOperator(context));
            jsonObj.put(StringResolver._se_v1("").intern(), getFirstInstallTime(context));
            // Unlike the other entries, this key is a literal rather than a resolved string.
            jsonObj.put("", getBoot());
        } catch (JSONException e) {
            // The getters handle their own errors, so only a JSONException from put lands here,
            // and the whole result becomes an error string instead of JSON.
            return StringResolver._se_v1("").intern() + e.toString() + "";
        }
        return jsonObj.toString();
    }

    //网络类型
    public String getNetworkType(Context context) {
        String netType;
        try {
            // The permission check sits inside the try, so it shares the error handling of the
            // system-service calls below.
            if (!checkAccessNetworkStatePermission(context)) {
                return StringResolver._se_v1("").intern();
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(StringResolver._se_v1("").intern());
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // No active network, and a network that exists but is not connected, both give the
            // same constant.
            if (networkInfo == null || !networkInfo.isConnected()) {
                // 注意一：
                // NetworkInfo 为空或者不可以用的时候正常情况应该是当前的网络不可用
                netType = StringResolver._se_v1("").intern();
            } else {
                int nType = networkInfo.getType();
                if (nType == ConnectivityManager.TYPE_WIFI) {
                    // 注意二：
                    // 判断是否是WIFI，与无权限时返回同一个值
                    netType = StringResolver._se_v1("").intern();
                } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                    // 注意三：
                    // 判断是否是移动网络
                    netType = StringResolver._se_v1("").intern();
                } else {
                    // Any connection type other than Wi-Fi or mobile falls into this one shared
                    // constant.
                    netType = StringResolver._se_v1("").intern();
                }
            }
        } catch (Exception e) {
            return StringResolver._se_v1("").intern() + e.toString();
        }
        return netType;
    }

    //首次安装时间
    public static long getFirstInstallTime(Context context) {
        try {
            // Flag 0 asks for no optional package fields, since firstInstallTime is always filled.
            // A lookup failure falls through to the return of 0.
            PackageInfo packages = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            //获取第一次安装时的时间
            long time = packages.firstInstallTime;
            return time;
        } catch (Exception e) {
        }
        return 0;
    }

    //开机时长（秒）
    public static long getBoot() {
        try {
            // elapsedRealtime counts milliseconds since boot, including deep sleep. Integer
            // division truncates, so 125999 ms becomes 125 seconds.
            return SystemClock.elapsedRealtime() / 1000;
        } catch (Exception e) {
        }
        return 0;
    }
}
