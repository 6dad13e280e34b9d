package cn.jpush.android.plugin;

import static org.junit.Assert.*;

import android.app.Application;

import cn.jpush.android.local.ActionHelper;
import cn.jpush.android.local.JPushConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginLoadTest {
    // J19: without a plug-in from the core's config there is nothing to load and callers fall back to their own classes;
    // the plug-in class loader (a dex loader, which the JVM can't run) still finds the host's classes
    @Test
    public void noPluginMeansNoClassesAndTheLoaderFallsBackToTheHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JPushConstants.mApplicationContext = app;
        assertNull(PluginApk.load(app));
        assertNull(ActionHelper.getInstance().getClassInPlugin("cn.jpush.android.asus.AsusPushPlatform"));
        PluginClassLoader loader = new PluginClassLoader(app.getCacheDir() + "/none.apk", app.getCacheDir().getPath(), null,
                getClass().getClassLoader());
        assertSame(PluginApk.class, loader.loadClass(PluginApk.class.getName()));
        try {
            loader.loadClass("cn.jpush.android.plugin.NoSuchClass");
            fail();
        } catch (ClassNotFoundException expected) {
        }
    }
}
