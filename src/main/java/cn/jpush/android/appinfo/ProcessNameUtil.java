/*
 * Resolves the current process name and caches it in a static field, trying three sources in
 * order: the platform API on Android P and later, a reflective static call, and a file read byte
 * by byte. The first non-empty result is cached and returned directly on later calls. When all
 * three sources fail, the cache holds an empty string. The emptiness check treats that as unset,
 * so the next call tries every source again.
 */
package cn.jpush.android.appinfo;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.helper.Logger;

import java.io.FileInputStream;
import java.lang.reflect.Method;

public class ProcessNameUtil {

  private static String cachedProcessName = null;

  private static String getProcessNameFromApplication() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      return Application.getProcessName();
    }
    return null;
  }

  public static String getProcessName(Context context) {
    if (!TextUtils.isEmpty(cachedProcessName)) {
      return cachedProcessName;
    }
    cachedProcessName = getProcessNameFromApplication();
    if (!TextUtils.isEmpty(cachedProcessName)) {
      return cachedProcessName;
    }
    cachedProcessName = getProcessNameFromReflection();
    if (!TextUtils.isEmpty(cachedProcessName)) {
      return cachedProcessName;
    }
    cachedProcessName = getProcessNameFromProc();
    if (!TextUtils.isEmpty(cachedProcessName)) {
      return cachedProcessName;
    }
    cachedProcessName = "";
    return cachedProcessName;
  }

  private static String getProcessNameFromReflection() {
    String processName = null;
    try {
      Class<?> activityThread = Class.forName(StringResolver._se_v1("").intern(), false, Application.class.getClassLoader());
      Method m = activityThread.getDeclaredMethod(StringResolver._se_v1("").intern());
      m.setAccessible(true);
      // The method is invoked with a null receiver, so it must be static. A non-String result is
      // ignored, and any failure is logged as a warning, leaving null.
      Object o = m.invoke(null);
      if (o instanceof String) {
        processName = (String) o;
      }
    } catch (Throwable e) {
      String msg = StringResolver._se_v1("").intern() + e.getMessage();
      Logger.w(StringResolver._se_v1("").intern(), msg);
    }
    return processName;
  }

  private static String getProcessNameFromProc() {
    FileInputStream in = null;
    try {
      final String path = StringResolver._se_v1("").intern();
      in = new FileInputStream(path);
      byte[] buffer = new byte[256];
      int len = 0;
      int b;
      // Reading stops at the first zero byte, at end of stream (-1) or after 256 bytes. A
      // NUL-terminated name is therefore cut before its terminator, and longer names are
      // truncated.
      while ((b = in.read()) > 0 && len < buffer.length) {
        buffer[len++] = (byte) b;
      }
      if (len > 0) {
        String processName = new String(buffer, 0, len, StringResolver._se_v1("").intern());
        return processName;
      }
    } catch (Throwable e) {
    } finally {
      try {
        if (null != in) {
          in.close();
        }
      } catch (Throwable e) {
      }
    }
    return "";
  }
}
