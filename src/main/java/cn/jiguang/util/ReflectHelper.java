/*
 * Reaches into JCoreManager, ActionManager and JConstants by reflection, looking up member names
 * that StringResolver supplies at runtime. invokeJCore is the single route to a static
 * JCoreManager method, and queryPackageInfo, queryLong and queryString wrap it with fixed command
 * numbers and check the returned type. The other methods read static fields or chain static method
 * calls, log and swallow any Throwable, and return null, 0, "" or false on failure. Two static
 * fields keep a boolean and a string after the first successful read.
 */
package cn.jiguang.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.log.JLogger;
import cn.jiguang.internal.ActionManager;
import cn.jiguang.internal.JConstants;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

public class ReflectHelper {

    /**
     * Set only when the field read is a Boolean; while null, getBooleanConstant reads the field
     * again.
     */
    private static Boolean cachedFlag;
    /**
     * Empty counts as unset, so getCachedString reads the field again.
     */
    private static String cachedString;

    /**
     * Dispatches a command to JCoreManager through reflection.
     */
    public static Object invokeJCore(Context context, String serviceName, int command, String pkg, Bundle bundle, Object... args) {
        try {
            int i = JCoreManager.a;
            Method method = JCoreManager.class.getDeclaredMethod(StringResolver._se_v1("").intern(), Context.class, String.class, int.class, String.class, Bundle.class, Object[].class);
            return method.invoke(null, context, serviceName, command, pkg, bundle, args);
        } catch (Throwable th) {
            JLogger.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + th.getMessage());
        }
        return null;
    }

    /**
     * Command 98 with args forwarded; ProcessHelper passes a package name and a GET_ flag. Any
     * result that is not a PackageInfo becomes null.
     */
    public static PackageInfo queryPackageInfo(Context context, Object... args) {

        Object obj = invokeJCore(context, null, 98, null, null, args);
        if (obj instanceof PackageInfo) {
            return (PackageInfo) obj;
        }
        return null;
    }

    /**
     * Command 20; returns 0 whenever the result is not a Long, so 0 also stands for failure.
     */
    public static long queryLong(Context context) {
        Object ret = invokeJCore(context, null, 20, null, null);
        if (ret instanceof Long) {
            return (long) ret;
        }
        return 0;
    }

    /**
     * Command 6; returns null whenever the result is not a String.
     */
    public static String queryString(Context context) {
        Object ret = invokeJCore(context, null, 6, null, null);
        if (ret instanceof String) {
            return (String) ret;
        }
        return null;
    }

    public static Map<Integer, Bundle> getActionMap() {
        Map<Integer, Bundle> map = null;

        try {
            int i = ActionManager.a;
            Method m = ActionManager.class.getDeclaredMethod(StringResolver._se_v1("").intern());
            Method m2 = ActionManager.class.getDeclaredMethod(StringResolver._se_v1("").intern());

            // The first method is called statically and the second is called on the object it
            // returns.
            Object obj = m2.invoke(m.invoke(null));

            if (obj instanceof Map) {
                // The cast is unchecked, so key and value types are not verified here; a mismatch
                // only fails when an entry is used.
                map = (Map<Integer, Bundle>) obj;
            }
        } catch (Throwable th) {
            JLogger.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + th.getMessage());
        }

        return map;
    }

    public static int getIntConstant() {
        try {
            String s = JConstants.APP_KEY;
            Field f = JConstants.class.getDeclaredField(StringResolver._se_v1("").intern());
            f.setAccessible(true);
            Object obj = f.get(null);
            if (obj instanceof Integer) {
                return (int) obj;
            }
        } catch (Throwable th) {
            JLogger.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + th.getMessage());
        }

        return 0;
    }

    public static String getStringConstant() {
        try {
            String s = JConstants.APP_KEY;
            Field f = JConstants.class.getDeclaredField(StringResolver._se_v1("").intern());
            f.setAccessible(true);
            Object obj = f.get(null);
            if (obj instanceof String) {
                return (String) obj;
            }
        } catch (Throwable th) {
            JLogger.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + th.getMessage());
        }

        return "";
    }

    public static boolean getBooleanConstant() {
        try {
            if (cachedFlag != null) {
                return cachedFlag;
            }
            String s = JConstants.APP_KEY;
            // Uses getField, which sees only public fields, unlike the getDeclaredField lookups
            // elsewhere.
            Field f = JConstants.class.getField(StringResolver._se_v1("").intern());
            f.setAccessible(true);
            Object obj = f.get(null);
            if (obj instanceof Boolean) {
                cachedFlag = (boolean) obj;
            }
            // If the field was not a Boolean and nothing is cached, unboxing null throws
            // NullPointerException, which is caught, so the method returns false and tries again
            // on the next call.
            return (boolean) cachedFlag;
        } catch (Throwable th) {
            JLogger.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + th.getMessage());
        }
        return false;
    }

    public static String getCachedString() {
        try {
            if (!TextUtils.isEmpty(cachedString)) {
                return cachedString;
            }

            String s = JConstants.APP_KEY;
            Field f = JConstants.class.getDeclaredField(StringResolver._se_v1("").intern());
            f.setAccessible(true);
            Object obj = f.get(null);
            if (obj instanceof String) {
                cachedString = (String) obj;
            }
            // If the field is not a String this returns the cache unchanged, which may be null or
            // empty.
            return cachedString;
        } catch (Throwable t) {
            JLogger.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + t.getMessage());
        }
        return "";
    }

}
