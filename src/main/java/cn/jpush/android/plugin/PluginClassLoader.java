/*
 * Loads classes from the plugin dex, with the framework loader as its real parent and the host
 * app's loader as a fallback tried only after the normal lookup fails.
 */
package cn.jpush.android.plugin;

import android.util.Log;

import apkmanager.stringen.v1.Hfb866664;

import dalvik.system.DexClassLoader;

public class PluginClassLoader extends DexClassLoader {

    private ClassLoader parent;

    public PluginClassLoader(String dexPath, String optimizedDirectory, String librarySearchPath, ClassLoader parent) {
        // The framework loader is the parent, so the plugin dex is searched before host classes.
        super(dexPath, optimizedDirectory, librarySearchPath, DexClassLoader.class.getClassLoader());
        this.parent = parent;
        Log.d(Hfb866664._se_v1("").intern(), Hfb866664._se_v1("").intern());
    }

    // Falls back to the host class loader when the plugin does not contain the class
    @Override
    public Class<?> loadClass(String className) throws ClassNotFoundException {
        try {
            return super.loadClass(className);
        } catch (ClassNotFoundException e) {
        }

        // Any error from the host loader is swallowed, ending in a ClassNotFoundException that
        // names the class.
        try {
            return parent.loadClass(className);
        } catch (Throwable t) {
        }

        throw new ClassNotFoundException(Hfb866664._se_v1("").intern() + className);
    }
}
