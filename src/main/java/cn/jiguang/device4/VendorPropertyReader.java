/*
 * Returns one vendor-specific system property, chosen by tokens found in the lowercased vendor
 * string from DebugFlags.BuildInfo. Each branch has its own getter backed by a static field that
 * starts empty. A getter calls readSystemProperty only while its field is empty. A read that
 * yields "" is therefore retried on the next call, and a non-empty value is kept for the process
 * lifetime.
 */
package cn.jiguang.device4;

import android.text.TextUtils;

import apkmanager.stringen.v1.Hfb866664;

import java.lang.reflect.Method;

import cn.jiguang.action2.DebugFlags;
import cn.jiguang.log3.Logger2;

/**
 * @description: vendor-specific system property read
 */
public class VendorPropertyReader {
    private static String propertyA;
    private static String propertyB;
    private static String propertyC;
    private static String propertyD;
    private static String propertyE;
    private static String propertyF;
    private static String propertyG;

    static {
        propertyA = "";
        propertyB = "";
        propertyC = "";
        propertyD = "";
        propertyE = "";
        propertyF = "";
        propertyG = "";
    }

    /**
     * The branches are tested in order and the first whose token is contained in the vendor string
     * wins, so a vendor string holding two tokens follows the earlier branch. A null vendor throws
     * inside the try and yields "".
     */
    public static String getVendorProperty() {
        try {
            String vendor = DebugFlags.BuildInfo.vendor.toLowerCase();
            if (vendor.contains(Hfb866664._se_v1("").intern())) {
                return getPropertyA();

            } else if (vendor.contains(Hfb866664._se_v1("").intern())) {
                return getPropertyG();

            } else if (vendor.contains(Hfb866664._se_v1("").intern()) || vendor.contains(Hfb866664._se_v1("").intern())) {
                return getPropertyE();

            } else if (vendor.contains(Hfb866664._se_v1("").intern())) {
                return getPropertyF();

            } else if (vendor.contains(Hfb866664._se_v1("").intern()) || vendor.contains(Hfb866664._se_v1("").intern())) {
                return getPropertyB();

            } else if (vendor.contains(Hfb866664._se_v1("").intern())) {
                return getPropertyC();

            } else if (vendor.contains(Hfb866664._se_v1("").intern())) {
                return getPropertyD();

            } else {
                return "";
            }
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * Looks up a declared one-String method on a class named at runtime and invokes it with the
     * key. The Class object is passed as receiver, which a static method ignores. Both success and
     * failure are logged with the key, and any Throwable returns "".
     */
    private static String readSystemProperty(String key) {
        final String TAG = Hfb866664._se_v1("").intern();
        try {
            Class[] paramTypes = new Class[]{(String.class)};
            Object[] valueArray = new Object[]{key};
            Class<?> c = Class.forName(Hfb866664._se_v1("").intern());
            Method get = c.getDeclaredMethod(Hfb866664._se_v1("").intern(), paramTypes);
            String value = (String) get.invoke(c, valueArray);
            Logger2.info(TAG, Hfb866664._se_v1("").intern() + key + Hfb866664._se_v1("").intern() + value);
            return value;
        } catch (Throwable t) {
            Logger2.error(TAG, Hfb866664._se_v1("").intern() + key + Hfb866664._se_v1("").intern() + t.getMessage());
            return "";
        }
    }

    /**
     * All seven getters follow this pattern. If the reflected method returns null,
     * TextUtils.isEmpty treats it as empty, so the next call reads again.
     */
    private static String getPropertyG() {
        if (!TextUtils.isEmpty(propertyG)) {
            return propertyG;
        } else {
            propertyG = readSystemProperty(Hfb866664._se_v1("").intern());
            return propertyG;
        }
    }

    private static String getPropertyA() {
        if (!TextUtils.isEmpty(propertyA)) {
            return propertyA;
        } else {
            propertyA = readSystemProperty(Hfb866664._se_v1("").intern());
            return propertyA;
        }
    }

    private static String getPropertyC() {
        if (!TextUtils.isEmpty(propertyC)) {
            return propertyC;
        } else {
            propertyC = readSystemProperty(Hfb866664._se_v1("").intern());
            return propertyC;
        }
    }

    private static String getPropertyB() {
        if (!TextUtils.isEmpty(propertyB)) {
            return propertyB;
        } else {
            propertyB = readSystemProperty(Hfb866664._se_v1("").intern());
            return propertyB;
        }
    }

    private static String getPropertyF() {
        if (!TextUtils.isEmpty(propertyF)) {
            return propertyF;
        } else {
            propertyF = readSystemProperty(Hfb866664._se_v1("").intern());
            return propertyF;
        }
    }

    private static String getPropertyE() {
        if (!TextUtils.isEmpty(propertyE)) {
            return propertyE;
        } else {
            propertyE = readSystemProperty(Hfb866664._se_v1("").intern());
            return propertyE;
        }
    }

    private static String getPropertyD() {
        if (!TextUtils.isEmpty(propertyD)) {
            return propertyD;
        } else {
            propertyD = readSystemProperty(Hfb866664._se_v1("").intern());
            return propertyD;
        }
    }
}
