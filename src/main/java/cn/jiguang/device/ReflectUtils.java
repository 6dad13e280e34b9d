/*
 * Calls methods by name through reflection after checking that the target is non-null and that the
 * argument and parameter-type arrays have equal length. It also loads a string by calling a
 * no-argument static method on a class looked up by name.
 */
package cn.jiguang.device;

import android.app.Application;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log3.Logger2;

import java.lang.reflect.Method;

public class ReflectUtils
{
    public static Object invokeStatic(Class<?> clazz, String methodName, Object[] methodParam,
                                      Class[] methodClass)
    {
        try
        {
            // getMethod finds only public methods, including inherited ones. The receiver passed
            // to invoke is ignored when the method is static.
            requireNonNull(clazz);
            checkArgCount(methodClass, methodParam);
            Method m = clazz.getMethod(methodName, methodClass);
            return m.invoke(clazz, methodParam);
        }
        catch (Throwable throwable)
        {
            // Checked exceptions escape unchecked rather than wrapped, including an
            // InvocationTargetException that carries the called method's own error.
            throw sneakyThrow(throwable);
        }
    }

    public static Object invokeMethod(Object obj, String methodName, Object[] methodParam,
                                      Class[] methodClass) throws Exception
    {
        requireNonNull(obj);
        checkArgCount(methodClass, methodParam);
        Method m = obj.getClass().getMethod(methodName, methodClass);
        return m.invoke(obj, methodParam);
    }

    public static String loadStaticString()
    {
        String result = null;
        try
        {
            // initialize false delays static initialization until the invoke below, and
            // getDeclaredMethod with setAccessible also reaches non-public methods.
            Class<?> cls = Class.forName(StringResolver.resolve(""
            ).intern(), false, Application.class.getClassLoader());
            Method method = cls.getDeclaredMethod(StringResolver.resolve("").intern());
            method.setAccessible(true);
            Object obj = method.invoke(null);
            // A non-String result or any failure leaves null.
            if (obj instanceof String)
            {
                result = (String) obj;
            }
        }
        catch (Throwable e)
        {
            Logger2.warn(StringResolver.resolve("").intern(), StringResolver.resolve(""
                    ).intern() + e.getMessage());
        }
        return result;
    }

    private static void requireNonNull(Object obj) throws Exception
    {
        if (obj == null)
        {
            throw new Exception(StringResolver.resolve("").intern());
        }
    }

    private static void checkArgCount(Class<?>[] cls, Object[] obj)
            throws Exception
    {
        // A null array counts as length zero, so null and an empty array are interchangeable.
        int objLength = 0;
        if (obj != null)
        {
            objLength = obj.length;
        }
        int clsLength = 0;
        if (cls != null)
        {
            clsLength = cls.length;
        }
        if (objLength != clsLength)
        {
            throw new Exception(StringResolver.resolve("").intern());
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
    {
        // T is inferred as RuntimeException at the call site, so javac accepts the throw; the cast
        // is erased at run time. The declared return type lets callers write throw sneakyThrow(t).
        throw ((T)t);
    }
}
