/*
 * Asks ReflectHelper.invokeJCore, with action code 101, for a configuration object and returns it
 * only if it is a JSONObject.
 */
package cn.jiguang.util;

import android.content.Context;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log.JLogger;

import org.json.JSONObject;

public class ConfigFetcher {

  /**
   * get config map.
   *
   * @param context Application context.
   */
  public static JSONObject fetchConfig(Context context) {
    try {
      Object o = ReflectHelper.invokeJCore(context, StringResolver._se_v1("").intern(), 101, null, null,
          new Object[0]);
      // Any other result, including null, and any thrown error end in a null return; errors are
      // logged first.
      if (o instanceof JSONObject) {
        return (JSONObject) o;
      }
    } catch (Throwable e) {
      JLogger.error(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + e.getMessage());
    }
    return null;
  }

}
