/*
 * Wraps DataDispatcher.getData so that any Throwable is logged to file with its message and turned
 * into a null result.
 */
package cn.jiguang.scheduler;

import android.content.Context;

import apkmanager.stringen.v1.Hfb866664;

import cn.jiguang.dispatch2.DataDispatcher;
import cn.jiguang.log2.Logger2;

public class SafeInvoker {

  public static Object invoke(Context context, String className, Object arg) {
    try {
      return DataDispatcher.getData(context, className, arg);
    } catch (Throwable th) {
      StringBuilder sb = new StringBuilder();
      sb.append(
          Hfb866664._se_v1("").intern());
      sb.append(th.getMessage());
      Logger2.warnFile(Hfb866664._se_v1("").intern(), sb.toString());
      // Callers cannot tell a failure apart from a dispatcher that returned null.
      return null;
    }
  }
}
