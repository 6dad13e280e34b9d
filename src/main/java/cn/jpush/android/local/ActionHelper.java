package cn.jpush.android.local;

import cn.jpush.android.plugin.PluginApk;

// Classes from the push plug-in apk that the core's config names.
public class ActionHelper {
    private static final ActionHelper instance = new ActionHelper();

    public static ActionHelper getInstance() {
        return instance;
    }

    public Class<?> getClassInPlugin(String className) {
        PluginApk apk = PluginApk.load(JPushConstants.mApplicationContext);
        return apk == null ? null : apk.loadClass(className);
    }
}
