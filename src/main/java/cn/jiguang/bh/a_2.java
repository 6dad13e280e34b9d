package cn.jiguang.bh;

import android.content.Context;
import android.os.Bundle;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.util.e_2;
import cn.jiguang.util.f_2;
import cn.jiguang.util.j_2;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class a_2 {

  private static Map<Integer, Bundle> a = new ConcurrentHashMap<Integer, Bundle>();

  static {
    a();
  }

  public static File a(Context context, int key) {
    try {
      return a(context, b(context, key), true);
    } catch (Throwable e) {
      String msg = StringResolver._se_v1("").intern() + e.getMessage();
      cn.jiguang.bk.b_2.e(StringResolver._se_v1("").intern(), msg);
    }
    return null;
  }

  public static File a(Context context, cn.jiguang.bi.c_2 config, boolean check) {
    final String TAG = StringResolver._se_v1("").intern();
    if (config == null) {
      return null;
    }
    try {
      File file = b_2.a(context, config.s, config.m, config.o);
      cn.jiguang.bk.b_2.b(TAG, StringResolver._se_v1("").intern() + file);
      if (b_2.a(file, config, check)) {
        return file;
      }
    } catch (Throwable e) {
      cn.jiguang.bk.b_2.b(TAG,
          StringResolver._se_v1("").intern() + e.getMessage());
    }
    return null;
  }

  public static String a(int intConstant, int classValue) {
    String key;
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
        cn.jiguang.bk.b_2.e(StringResolver._se_v1("").intern(), msg);
        return "";
      }
    }

    if (a.containsKey(intConstant)) {
      return a.get(intConstant).getString(key);
    }
    return "";
  }

  // Fills the cache with the known bundles plus one built from a reflectively looked-up class.
  private static void a() {
    final String TAG = StringResolver._se_v1("").intern();
    try {
      cn.jiguang.bk.b_2.b(TAG, StringResolver._se_v1("").intern());
      Map<Integer, Bundle> map = f_2.a();
      a.putAll(map);
      Bundle bundle = new Bundle();
      
      bundle.putInt(StringResolver._se_v1("").intern(), 0x1);

      bundle.putString(StringResolver._se_v1("").intern(), "" + f_2.b());

      String className = j_2.a(StringResolver._se_v1("").intern());
      bundle.putString(StringResolver._se_v1("").intern(), className);

      Class<?> clz = Class.forName(j_2.a(StringResolver._se_v1("").intern()));

      String classValueName = StringResolver._se_v1("").intern();
      bundle.putString(classValueName, clz.getCanonicalName());

      for (Field field : clz.getDeclaredFields()) {
        Class<?> tClz = field.getType();
        String canonicalName = j_2.a(StringResolver._se_v1("").intern());
        if (tClz.getCanonicalName().equals(canonicalName)) {
          cn.jiguang.bk.b_2.b(TAG,
              StringResolver._se_v1("").intern() + field.getName());
          bundle.putString(StringResolver._se_v1("").intern(),
              field.getName());
          break;
        }
      }

      String anotherName = j_2.a(StringResolver._se_v1("").intern());
      bundle.putString(StringResolver._se_v1("").intern(), anotherName);

      a.put(0x1, bundle);
      cn.jiguang.bk.b_2.b(TAG, StringResolver._se_v1("").intern()
          + a);
    } catch (Throwable throwable) {
    }
  }

  public static void a(Context context, int key, String data, boolean secure) {
    final String configKey = StringResolver._se_v1("").intern();
    e_2.a(context, key, configKey, data, secure);
  }

  public static void a(Context context, cn.jiguang.bi.c_2 config) {
    try {
      final String TAG = StringResolver._se_v1("").intern();
      cn.jiguang.bk.b_2.b(TAG, StringResolver._se_v1("").intern());
      e_2.a(context, config.m, StringResolver._se_v1("").intern(), "", false);
      File file = b_2.a(context, config.s, config.m, config.o);
      if (file.exists()) {
        file.delete();
      }
    } catch (Throwable throwable) {
    }
  }

  public static cn.jiguang.bi.c_2 b(Context context, int key) {
    final String configKey = StringResolver._se_v1("").intern();
    return cn.jiguang.bi.c_2.a(e_2.a(context, key, configKey));
  }

}
