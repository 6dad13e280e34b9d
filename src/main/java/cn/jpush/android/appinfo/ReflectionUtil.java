/*
 * Invokes a public method by name through reflection and rethrows any failure unchanged.
 */
package cn.jpush.android.appinfo;

import apkmanager.stringen.v1.StringResolver;

import java.lang.reflect.Method;

public class ReflectionUtil {

  public static Object invokeMethod(Object obj, String methodName, Class[] parameterTypes, Object[] parameters) {
    // A null array counts as length zero, so one parameter type with null parameters fails here
    // before any lookup.
    if ((parameters != null ? parameters.length : 0) != (parameterTypes != null ? parameterTypes.length : 0)) {
      throw new IllegalArgumentException(StringResolver._se_v1("").intern());
    }
    Method m = null;
    Object result = null;
    try {
      m = obj.getClass().getMethod(methodName, parameterTypes);
      boolean isAccessible = m.isAccessible();
      if (!isAccessible) {
        // getMethod finds only public methods, inherited ones included. Accessibility is raised
        // for the call and restored in the finally block.
        m.setAccessible(true);
      }
      try {
        result = m.invoke(obj, parameters);
      } catch (Exception e) {
        throw e;
      } finally {
        if (!isAccessible) {
          m.setAccessible(false);
        }
      }
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
    return result;
  }

  // Rethrows any throwable, checked ones included, without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the original throwable propagates as is. The RuntimeException
    // return type lets callers write throw sneakyThrow(e).
    throw (T) thrown;
  }

}
