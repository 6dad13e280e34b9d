/*
 * Builds a handle on an external APK whose path, optimized-dex directory and native-library
 * directory come from the map returned by JCoreHelper.getDyInfo with key 2. load reads those three
 * values and passes them to create. create parses the archive's package info, builds a Resources
 * object over an AssetManager that points at the APK, and attaches a PluginClassLoader.
 * getConstant and loadClass both depend on the class loader that create sets.
 */
package cn.jpush.android.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import apkmanager.stringen.v1.Hfb866664;

import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class PluginApk {

    private ClassLoader classLoader;
    private Resources resources;
    private String packageName;


    /**
     * Returns null when PackageManager cannot parse the archive at apkPath, and create relies on
     * that null to stop early.
     */
    private static PackageInfo parsePackageInfo(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        return info;
    }

    /**
     * Returns null when there is no map, when the path is empty or when anything throws. That
     * includes a ClassCastException if a map value is not a String, so every caller must handle
     * null.
     */
    public static PluginApk load(Context context) {
        String tag = Hfb866664._se_v1("").intern();
        try {
            Object obj = JCoreHelper.getDyInfo(context, 2);
            Logger.d(tag, Hfb866664._se_v1("").intern() + obj);
            if (obj != null && obj instanceof Map) {
                Map load = (Map) obj;
                String plugin = (String) load.get(Hfb866664._se_v1("").intern());
                Logger.d(tag, Hfb866664._se_v1("").intern() + plugin);
                // A null or empty path means no plugin; control falls through to the final log and
                // the null return.
                if (!TextUtils.isEmpty(plugin)) {
                    // These two directory values are not checked and may be null; they go straight
                    // to the PluginClassLoader constructor.
                    String optimizedDirectory = (String) load.get(Hfb866664._se_v1("").intern());
                    String librarySearchPath = (String) load.get(Hfb866664._se_v1("").intern());
                    return create(context, plugin, optimizedDirectory, librarySearchPath);
                }
            }
        } catch (Throwable t) {
            Logger.ww(tag, Hfb866664._se_v1("").intern() + t.getMessage());
        }

        Logger.d(tag, Hfb866664._se_v1("").intern());
        return null;
    }

    /**
     * The declared reflection exceptions are not handled here; they reach the Throwable catch in
     * load, which turns them into null.
     */
    private static PluginApk create(Context context, String plugin, String optimizedDirectory, String librarySearchPath)
            throws IllegalAccessException,
            InstantiationException,
            NoSuchMethodException, InvocationTargetException {
        PackageInfo packageInfo = parsePackageInfo(context, plugin);
        String tag = Hfb866664._se_v1("").intern();
        if (packageInfo == null) {
            Logger.d(tag, Hfb866664._se_v1("").intern());
            return null;
        }
        Logger.d(tag, Hfb866664._se_v1("").intern() + packageInfo.packageName);

        // Registers the plugin apk as an asset source through reflection
        AssetManager assetManager = (AssetManager) AssetManager.class.newInstance();
        // The method is looked up at runtime by name with a single String parameter; if it is
        // absent, NoSuchMethodException propagates to load.
        Method addAssetPath = AssetManager.class.getMethod(Hfb866664._se_v1("").intern(), String.class);
        addAssetPath.invoke(assetManager, plugin);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // Reuses the host's display metrics and configuration, so plugin resources resolve for the
        // same screen density and locale as the host app.
        Resources resources = new Resources(assetManager, metrics, context.getResources().getConfiguration());

        final PluginApk apk = new PluginApk();
        apk.setResources(resources);
        apk.setPackageName(packageInfo.packageName);
        ClassLoader loader = context.getClassLoader();
        // The host's own class loader goes in as the fallback that PluginClassLoader tries after
        // the plugin dex.
        PluginClassLoader cl = new PluginClassLoader(plugin, optimizedDirectory, librarySearchPath, loader);
        apk.setClassLoader(cl);
        Logger.d(tag, Hfb866664._se_v1("").intern() + plugin);
        return apk;
    }

    /**
     * Loads packageName plus a separator plus path and reads the static field name, unboxed as
     * Integer. Any failure returns 0, indistinguishable from a real 0: a missing class or field,
     * an instance field (get(null) throws), or a non-Integer value such as a Long (the cast
     * fails).
     */
    public int getConstant(String path, String name) {
        String className = packageName + Hfb866664._se_v1("").intern() + path;
        Logger.d(Hfb866664._se_v1("").intern(), Hfb866664._se_v1("").intern() + className + Hfb866664._se_v1("").intern() + name);
        int result = 0;
        try {
            Class<?> clazz = classLoader.loadClass(className);
            Field field = clazz.getField(name);
            result = (Integer) field.get(null);
        } catch (Throwable e) {
            Logger.ww(Hfb866664._se_v1("").intern(), Hfb866664._se_v1("").intern() + e.getMessage());
        }
        return result;
    }

    /**
     * Only ClassNotFoundException is turned into a null return. The lookup order is the one
     * defined by PluginClassLoader.loadClass.
     */
    public Class loadClass(String clazz) {
        try {
            return classLoader.loadClass(clazz);
        } catch (ClassNotFoundException e) {
            Logger.ww(Hfb866664._se_v1("").intern(), Hfb866664._se_v1("").intern() + e.getMessage());
        }
        return null;
    }

    public void setResources(Resources resources) {
        this.resources = resources;
    }

    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

}
