/*
 * Reaches runtime objects by reflection, resolving every class, member and message name through
 * StringResolver. getApplication gets a thread object from getActivityThread, which tries a static
 * field and then a static method, and invokes a no-argument method on it. invokeMethod runs two
 * checks before a public-method call. The lookup methods catch failures and return null, logging
 * them where a Logger2 call appears.
 */
package cn.jiguang.appinfo3;

import android.app.Application;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log2.Logger2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AppReflection {
    /**
     * Any failure in lookup, call or cast is caught, so callers see null rather than an exception;
     * a null result from the call is also passed on as null.
     */
    public static Application getApplication() {
        try {
            Class<?> cls = Class.forName(StringResolver._se_v1("").intern());
            Object activityThread = getActivityThread();
            Object invokeMethod = cls.getMethod(StringResolver._se_v1("").intern()).invoke(activityThread);
            if (invokeMethod == null) {
                return null;
            }
            return (Application) invokeMethod;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * getMethod finds only public methods, inherited ones included, whose parameter types match
     * exactly; lookup and invocation exceptions propagate to the caller.
     */
    public static Object invokeMethod(Object obj, String methodName, Object[] args, Class[] parameterTypes) throws Exception {
        checkNotNull(obj);
        checkArgCount(parameterTypes, args);
        return obj.getClass().getMethod(methodName, parameterTypes).invoke(obj, args);
    }

    private static void checkNotNull(Object obj) throws Exception {
        if (obj == null) {
            throw new Exception(StringResolver._se_v1("").intern());
        }
    }

    /**
     * A null array counts as length zero, so null args with empty types passes, while null args
     * with one type gives 0 != 1 and throws.
     */
    private static void checkArgCount(Class<?>[] argTypes, Object[] args) throws Exception {
        int[] lengths = new int[2];
        lengths[0] = args == null ? 0 : args.length;
        lengths[1] = argTypes == null ? 0 : argTypes.length;
        if (lengths[0] != lengths[1]) {
            throw new Exception(StringResolver._se_v1("").intern());
        }
    }

    public static String getVersionName() {
        String str = null;
        try {
            // Passing false loads the class without running its static initializers; the method
            // may be non-public, hence setAccessible, and it is invoked as static with a null
            // receiver.
            Method declaredMethod = Class.forName(StringResolver._se_v1("").intern(), false, Application.class.getClassLoader()).getDeclaredMethod(StringResolver._se_v1("").intern());
            declaredMethod.setAccessible(true);
            Object invoke = declaredMethod.invoke(null);
            // A null or non-String result leaves str null.
            if (invoke instanceof String) {
                str = (String) invoke;
            }
            return str;
        } catch (Throwable th) {
            Logger2.warn(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + th.getMessage());
            return null;
        }
    }

    // Tries the static field first, then falls back to the static accessor method
    public static Object getActivityThread() {
        Object activityThreadField = getActivityThreadField();
        return activityThreadField != null ? activityThreadField : getActivityThreadMethod();
    }

    private static Object getActivityThreadField() {
        try {
            Field declaredField = Class.forName(StringResolver._se_v1("").intern()).getDeclaredField(StringResolver._se_v1("").intern());
            declaredField.setAccessible(true);
            return declaredField.get(null);
        } catch (Throwable th) {
            Logger2.warn(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + th.getMessage());
            return null;
        }
    }

    private static Object getActivityThreadMethod() {
        try {
            // Unlike the field path, getMethod here finds only a public static method taking no
            // arguments.
            return Class.forName(StringResolver._se_v1("").intern()).getMethod(StringResolver._se_v1("").intern(), new Class[0]).invoke(null, new Object[0]);
        } catch (Throwable th) {
            Logger2.warn(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + th.getMessage());
            return null;
        }
    }
}
