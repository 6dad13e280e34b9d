/*
 * Gives the rest of the SDK one static entry point to core services. Most methods forward straight
 * to DeviceInfo, DeviceInfoReader, FileUtils, EventBridge, ErrorCodes or AesCipher. The rest send
 * an integer event code through JCoreManager.onEvent, check the type of the returned Object, and
 * fall back to a fixed default when it does not match. The class keeps no state, so the methods
 * can be called in any order.
 */
package cn.jiguang.action2;

import android.content.Context;
import android.content.pm.ComponentInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.device.ErrorCodes;
import cn.jiguang.device.StringCodec;
import cn.jiguang.api.JCoreManager;
import cn.jiguang.internal.JConstants;
import cn.jiguang.device.DeviceInfo;
import cn.jiguang.device.FileUtils;
import cn.jiguang.info.DeviceInfoReader;
import cn.jiguang.action4.EventBridge;
import cn.jiguang.log3.Logger2;
import cn.jiguang.setting.Setting;
import cn.jiguang.crypto.AesCipher;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class CoreBridge {

  public static int getNetworkStatus(final Context context) {
    return DeviceInfoReader.getPlatformType(context);
  }

  /**
   * A null result fails the instanceof test as well, so both a missing answer and a non-Boolean
   * one give false.
   */
  public static boolean isReady(final Context context) {
    Object result = JCoreManager.onEvent(context, null, 21, null, null);
    if (result instanceof Boolean) {
      return (Boolean) result;
    }
    return false;
  }

  public static String getFileHash(final File file) {
    return FileUtils.readText(file);
  }

  public static void postTask(Runnable task) {
    // The task travels as the trailing argument with code 78; postBackgroundTask and
    // postDelayedTask use the same pattern with codes 76 and 83.
    JCoreManager.onEvent(null, null, 78, null, null, task);
  }

  public static void reportString(String value) {
    JCoreManager.onEvent(null, null, 13, value, null);
  }

  public static long getLastUpdateTime(final Context context) {
    return DeviceInfoReader.getFirstInstallTime(context);
  }

  public static String normalizeString(String input) {
    return FileUtils.decodeText(input);
  }

  public static String transformString(String input) {
    return FileUtils.encodeText(input);
  }

  public static ComponentInfo getComponentInfo(Context context, String packageName, Class<?> clazz) {
    return DeviceInfo.getComponentInfo(context, packageName, clazz);
  }

  public static String getAppInfo(final Context context) {
    return DeviceInfoReader.getPackageName(context);
  }

  public static boolean isAndroidQCompatible(final Context context, boolean isMiPush, String appName) {
    return JConstants.isAndroidQ(context, isMiPush, appName);
  }

  public static String getCurrentProcessName() {
    return DeviceInfo.getIpAddress();
  }

  public static boolean isCoreRunning(final Context context) {
    return DeviceInfo.isProxyAbsent(context);
  }

  public static byte[] toBytes(String str) {
    return StringCodec.toBytes(str);
  }

  public static boolean checkFileSignature(File file, String s) {
    return FileUtils.writeText(file, s);
  }

  public static long getCacheSize(final Context context) {
    // The result is unboxed with longValue(), so executeRequest must return a non-null value or
    // the call throws to the caller.
    return EventBridge.executeRequest(context, Setting.ofZeroLong()).longValue();
  }

  public static String getChannel(final Context context) {
    return DeviceInfoReader.getDeviceId(context);
  }

  public static void postBackgroundTask(Runnable task) {
    JCoreManager.onEvent(null, null, 76, null, null, task);
  }

  public static String getStringFromPrefs(final Context context, String key) {
    return DeviceInfo.getMacAddress(context, key);
  }

  public static String queryValue(final Context context, String key) {
    return DeviceInfo.getDeviceId2(context, key);
  }

  public static String readValue(final Context context, String key) {
    return DeviceInfo.getSubscriberId2(context, key);
  }

  public static int getCoreStatus() {
    // A Throwable thrown from onEvent and a non-Integer result both end at the 0 below.
    try {
      Object result = JCoreManager.onEvent(null, null, 25, null, null);
      if (result instanceof Integer) {
        return (Integer) result;
      }
    } catch (Throwable throwable) {
    }
    return 0;
  }

  public static String getDataPath(Context context, String key) {
    return DeviceInfo.getSimSerial(context, key);
  }

  public static void postDelayedTask(Runnable task, int delay) {
    // The delay goes as a second trailing argument after the task; this method does not interpret
    // it.
    JCoreManager.onEvent(null, null, 83, null, null, task, delay);
  }

  public static boolean hasPermission(Context context, String permission) {
    return DeviceInfo.hasPermission(context, permission);
  }

  public static long getUptime() {
    return EventBridge.getLongValue();
  }

  public static void reportEvent(Context context, String eventName) {
    // Unlike the other onEvent calls, this passes an empty string rather than null as the second
    // argument.
    JCoreManager.onEvent(context, "", 88, null, null, eventName);
  }

  public static String getErrorMessage(int errorCode) {
    return EventBridge.queryStringByKey(errorCode);
  }

  public static long getCurrentSeconds(Context context) {
    Object result = JCoreManager.onEvent(context, null, 19, null, null);
    if (result instanceof Long) {
      return (Long) result;
    }
    // Fallback converts milliseconds to whole seconds by integer division, e.g. 12_345_678 ms
    // gives 12_345.
    return System.currentTimeMillis() / 1000L;
  }

  public static File getCacheFile(Context context, String filename) {
    return FileUtils.getFileInFilesDir(context, filename);
  }

  public static boolean canStartService(final Context context) {
    // Returns false only when all three checks line up: the Android Q check passes with isMiPush
    // true, the SDK is not initialized, and the permission is missing. && short-circuits, so later
    // checks run only when earlier ones point towards refusal.
    if (CoreBridge.isAndroidQCompatible(context, true, StringResolver._se_v1("").intern()) && !CoreBridge.isInitialized() && !DeviceInfo.hasPermission(context, StringResolver._se_v1("").intern())) {
      // Logs a warning before refusing.
      Logger2.warnPlain(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
      return false;
    }
    return true;
  }

  public static boolean isSdkEnabled() {
    return EventBridge.isReady();
  }

  public static boolean isEnabledFeature(final Context context) {
    Object result = JCoreManager.onEvent(context, StringResolver._se_v1("").intern(), 82, null, null);
    if (result instanceof Boolean) {
      return (Boolean) result;
    }
    return false;
  }

  public static int getSdkVersionInt() {
    return JConstants.SDK_VERSION_INT;
  }

  public static void reportPair(Context context, Object param1, Object param2) {
    JCoreManager.onEvent(context, StringResolver._se_v1("").intern(), 15, null, null, param1, param2);
  }

  public static boolean isInitialized() {
    return EventBridge.isEnabled();
  }

  public static void reportObject(Context context, Object param) {
    JCoreManager.onEvent(context, StringResolver._se_v1("").intern(), 39, null, null, param);
  }

  public static boolean isServiceEnabled(Context context, String action) {
    return DeviceInfo.hasRequestedPermission(context, action);
  }

  public static int getStatCount() {
    try {
      // A null map fails at map.toString() and lands in the catch, giving 0.
      Map map = EventBridge.getBundleMap();
      Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + map.toString());
      int count = 0;
      // The key 2 is autoboxed to Integer, so it matches only if the map uses Integer keys. A
      // missing key falls through to the final return 0.
      if (map.containsKey(2)) {
        String str = ((Bundle) map.get(2)).getString(StringResolver._se_v1("").intern());
        // count is always 0 here, so "12a" returns 0. isDigitsOnly("") is true, but parseInt("")
        // throws and is caught, also giving 0. An all-digit value too large for an int, e.g.
        // "99999999999", fails the same way. A null string or a value that is not a Bundle also
        // ends in the catch.
        if (TextUtils.isDigitsOnly(str)) {
          return Integer.parseInt(str);
        }
        return count;
      }
    } catch (Throwable throwable) {
    }
    return 0;
  }

  public static long getTimeSeconds(final Context context, final long timestamp) {
    // Same as getCurrentSeconds, but the timestamp is sent with event code 19 as an extra
    // argument.
    Object result = JCoreManager.onEvent(context, null, 19, null, null, timestamp);
    if (result instanceof Long) {
      return (Long) result;
    }
    return System.currentTimeMillis() / 1000L;
  }

  public static String getVersionName(Context context) {
    return DeviceInfoReader.getChannel(context);
  }

  public static String getStringForCode(Context context, int code) {
    return ErrorCodes.getOperatorName(context, code);
  }

  // Falls back to true when the core gives no Boolean answer.
  public static boolean isDebugMode() {
    try {
      // A null result fails unboxing and a non-Boolean fails the cast; both reach the catch.
      return (Boolean) JCoreManager.onEvent(null, null, 98, null, null);
    } catch (Throwable throwable) {
      Logger2.errorWithError(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), throwable);
      return true;
    }
  }

  public static boolean isMobileConnected(final Context context) {
    try {
      // The permission is checked first, so without it the method returns false without touching
      // ConnectivityManager.
      if (CoreBridge.hasPermission(context, StringResolver._se_v1("").intern())) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(StringResolver._se_v1("").intern());
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network. Type 0 is
        // ConnectivityManager.TYPE_MOBILE. isConnected() rules out a link that is still
        // connecting.
        if (info != null && info.getType() == 0 && info.isConnected()) {
          return true;
        }
        return false;
      }
      return false;
    } catch (Throwable throwable) {
      // Any failure, including a null ConnectivityManager, is printed and reported as not
      // connected.
      throwable.printStackTrace();
      return false;
    }
  }

  public static int getStatCountExtra() {
    try {
      Map map = EventBridge.getBundleMap();
      Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + map.toString());
      int count = 0;
      // Same parsing rules as getStatCount, but it reads the Bundle stored under key 23.
      if (map.containsKey(23)) {
        String str = ((Bundle) map.get(23)).getString(StringResolver._se_v1("").intern());
        if (TextUtils.isDigitsOnly(str)) {
          return Integer.parseInt(str);
        }
        return count;
      }
    } catch (Throwable throwable) {
    }
    return 0;
  }

  public static void reportBundle(Context context, Bundle bundle) {
    JCoreManager.onEvent(context, StringResolver._se_v1("").intern(), 16, null, bundle);
  }

  public static String getCachedString(final Context context) {
    // Unlike getCoreInfo, a non-String result gives null here rather than "", so callers must
    // check for null.
    Object result = EventBridge.sendEvent(context, StringResolver._se_v1("").intern(), 30000);
    if (result instanceof String) {
      return (String) result;
    }
    return null;
  }

  public static String getSerial(final Context context) {
    return DeviceInfoReader.getSerialNo(context);
  }

  public static boolean isPrivacyAllowed(final Context context) {
    Object result = JCoreManager.onEvent(context, StringResolver._se_v1("").intern(), 95, null, null);
    if (result instanceof Boolean) {
      return (Boolean) result;
    }
    return false;
  }

  public static void saveJson(final Context context, JSONObject json) {
    EventBridge.reportJson(context, json);
  }

  public static String getCoreInfo() {
    try {
      // Any Throwable or non-String result yields the empty string.
      Object result = JCoreManager.onEvent(null, null, 92, null, null);
      if (result instanceof String) {
        return (String) result;
      }
    } catch (Throwable throwable) {
    }
    return "";
  }

  public static String getAppName(final Context context) {
    return DeviceInfo.getAndroidId(context);
  }

  public static String getSessionId(final Context context) {
    return DeviceInfoReader.getImei(context);
  }

  public static String getResourceString(int code) {
    return ErrorCodes.resolveCode(code);
  }

  public static String hashString(final String str) {
    return FileUtils.xorChars(str);
  }

  public static JSONObject mergeJson(Context context, JSONObject json, String dataFilePath) {
    return DeviceInfoReader.sendEvent(context, json, dataFilePath);
  }

  public static String encryptString(final String plainText) {
    // encryptString and decryptString both pass DebugFlags.Keys.cipherKey, so changing that field
    // changes both directions together.
    return AesCipher.encrypt(plainText, DebugFlags.Keys.cipherKey);
  }

  public static String getPrimaryId(final Context context) {
    Pair<String, Long> result = EventBridge.getStringLongPair(context);
    // Only a non-null pair whose first element is not blank is returned. The Long half of the pair
    // is ignored, and every other case gives "".
    if (result != null && !StringCodec.isBlank((String) result.first)) {
      return (String) result.first;
    }
    return "";
  }

  public static String decryptString(String encryptedText) {
    return AesCipher.decrypt(encryptedText, DebugFlags.Keys.cipherKey);
  }

  public static byte getStatusByte(final Context context) {
    return EventBridge.getByteValue(context);
  }

  public static String getDirectoryPath(final Context context) {
    String externalPath = DeviceInfo.getExternalFilesPath(context);
    // TextUtils.isEmpty also treats null as empty, so a missing external path gives "". Otherwise
    // two fixed segments are joined with File.separator, e.g. "/ext" becomes
    // "/ext/<first>/<second>".
    if (!TextUtils.isEmpty(externalPath)) {
      return new StringBuilder()
              .append(externalPath)
              .append(File.separator)
              .append(StringResolver._se_v1("").intern())
              .append(File.separator)
              .append(StringResolver._se_v1("").intern())
              .toString();
    }
    return "";
  }

  public static String getProcessName(final Context context) {
    return DeviceInfo.getNetworkType(context);
  }

  public static String getDeviceInfo(final Context context) {
    return EventBridge.queryString(context);
  }
}
