/*
 * Keeps per-key configuration data. A static map of Bundles, filled once when the class loads,
 * answers string lookups by one of five fixed field selectors. A RemoteConfig parsed from
 * preferences under an integer key locates a cache file, which is returned only if it passes
 * verification. Saving writes the raw config string to preferences, and clearing blanks the stored
 * value and deletes the cached file.
 */
package cn.jiguang.bh;

import android.content.Context;
import android.os.Bundle;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.cache2.CacheFileUtils;
import cn.jiguang.log.JLogger;
import cn.jiguang.report5.RemoteConfig;
import cn.jiguang.util.PrefsStorage;
import cn.jiguang.util.ReflectHelper;
import cn.jiguang.util.StringUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class a_2 {

  /**
   * ConcurrentHashMap rejects null keys and values, so a null entry in the action map makes putAll
   * throw, and the swallowed exception ends the fill early.
   */
  private static Map<Integer, Bundle> a = new ConcurrentHashMap<Integer, Bundle>();

  static {
    // Runs once on class load. Any failure inside is swallowed, leaving the map partly or wholly
    // empty for every later lookup.
    a();
  }

  public static File a(Context context, int key) {
    try {
      // Parses the stored config for the key and verifies its file with check set to true; any
      // exception gives null.
      return a(context, b(context, key), true);
    } catch (Throwable e) {
      String msg = StringResolver._se_v1("").intern() + e.getMessage();
      JLogger.error(StringResolver._se_v1("").intern(), msg);
    }
    return null;
  }

  public static File a(Context context, RemoteConfig config, boolean check) {
    final String TAG = StringResolver._se_v1("").intern();
    if (config == null) {
      return null;
    }
    try {
      File file = CacheFileUtils.getCacheFile(context, config.url, config.id, config.count);
      JLogger.debug(TAG, StringResolver._se_v1("").intern() + file);
      // A failed verification and an exception both end in null, so callers cannot tell a missing
      // file from a rejected one.
      if (CacheFileUtils.verifyFile(file, config, check)) {
        return file;
      }
    } catch (Throwable e) {
      JLogger.debug(TAG,
          StringResolver._se_v1("").intern() + e.getMessage());
    }
    return null;
  }

  public static String a(int intConstant, int classValue) {
    String key;
    // classValue picks which Bundle field to read. Values 0 to 4 each map to one key; anything
    // else logs and returns an empty string without touching the map.
    switch (classValue) {
      case 0: {
        key = StringResolver._se_v1("").intern();
        break;
      }
      case 1: {
        key = StringResolver._se_v1("").intern();
        break;
      }
      case 2: {
        key = StringResolver._se_v1("").intern();
        break;
      }
      case 3: {
        key = StringResolver._se_v1("").intern();
        break;
      }
      case 4: {
        key = StringResolver._se_v1("").intern();
        break;
      }
      default: {
        String msg = StringResolver._se_v1("").intern() + classValue;
        JLogger.error(StringResolver._se_v1("").intern(), msg);
        return "";
      }
    }

    // An unknown intConstant gives an empty string, but a Bundle that lacks the chosen key makes
    // getString return null.
    if (a.containsKey(intConstant)) {
      return a.get(intConstant).getString(key);
    }
    return "";
  }

  // Fills the cache with the known bundles plus one built from a reflectively looked-up class.
  private static void a() {
    final String TAG = StringResolver._se_v1("").intern();
    try {
      JLogger.debug(TAG, StringResolver._se_v1("").intern());
      Map<Integer, Bundle> map = ReflectHelper.getActionMap();
      // The action map goes in first, so the bundle built below under key 1 replaces any key-1
      // entry it held.
      a.putAll(map);
      Bundle bundle = new Bundle();
      
      bundle.putInt(StringResolver._se_v1("").intern(), 0x1);

      bundle.putString(StringResolver._se_v1("").intern(), "" + ReflectHelper.getIntConstant());

      String className = StringUtils.base64Decode(StringResolver._se_v1("").intern());
      bundle.putString(StringResolver._se_v1("").intern(), className);

      Class<?> clz = Class.forName(StringUtils.base64Decode(StringResolver._se_v1("").intern()));

      String classValueName = StringResolver._se_v1("").intern();
      bundle.putString(classValueName, clz.getCanonicalName());

      // Only the first declared field whose type name matches is recorded. If none matches, that
      // Bundle entry is simply absent.
      for (Field field : clz.getDeclaredFields()) {
        Class<?> tClz = field.getType();
        String canonicalName = StringUtils.base64Decode(StringResolver._se_v1("").intern());
        if (tClz.getCanonicalName().equals(canonicalName)) {
          JLogger.debug(TAG,
              StringResolver._se_v1("").intern() + field.getName());
          bundle.putString(StringResolver._se_v1("").intern(),
              field.getName());
          break;
        }
      }

      String anotherName = StringUtils.base64Decode(StringResolver._se_v1("").intern());
      bundle.putString(StringResolver._se_v1("").intern(), anotherName);

      // This put is reached only if every step above succeeds. An exception earlier leaves key 1
      // as the action map set it, or absent.
      a.put(0x1, bundle);
      JLogger.debug(TAG, StringResolver._se_v1("").intern()
          + a);
    } catch (Throwable throwable) {
    }
  }

  public static void a(Context context, int key, String data, boolean secure) {
    final String configKey = StringResolver._se_v1("").intern();
    // Stores the raw config string under a fixed preference key, the same key b() reads and
    // parses.
    PrefsStorage.saveValue(context, key, configKey, data, secure);
  }

  public static void a(Context context, RemoteConfig config) {
    try {
      final String TAG = StringResolver._se_v1("").intern();
      JLogger.debug(TAG, StringResolver._se_v1("").intern());
      // Writes an empty, non-secure value under config.id instead of removing the entry.
      PrefsStorage.saveValue(context, config.id, StringResolver._se_v1("").intern(), "", false);
      File file = CacheFileUtils.getCacheFile(context, config.url, config.id, config.count);
      if (file.exists()) {
        // A failed delete, or a null config dereferenced above, is swallowed silently.
        file.delete();
      }
    } catch (Throwable throwable) {
    }
  }

  public static RemoteConfig b(Context context, int key) {
    final String configKey = StringResolver._se_v1("").intern();
    // Parsing is left to RemoteConfig.parse. The file lookups above treat a null result as "no
    // file".
    return RemoteConfig.parse(PrefsStorage.readValue(context, key, configKey));
  }

}
