package cn.jiguang.api;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.c.JCoreEventHandler;
import cn.jiguang.internal.ActionManager;
import cn.jiguang.internal.JConstants;
import cn.jiguang.internal.JCoreHelperAction;
import cn.jiguang.startup.CoreBootstrap;

// The core's static facade: every core event goes to the one handler.
public class JCoreManager {
    public static int a;
    private static boolean testEnv = false;
    private static boolean internal = false;
    private static volatile JCoreHelperAction handler;

    private static JCoreHelperAction getHandler() {
        if (handler == null) {
            synchronized (JCoreManager.class) {
                if (handler == null) {
                    handler = new JCoreEventHandler();
                }
            }
        }
        return handler;
    }

    public static Object onEvent(Context context, String type, int code, String value, Bundle bundle, Object... args) {
        return getHandler().onEvent(context, type, code, value, bundle, args);
    }

    // Starts the core: CoreBootstrap's core start-up (app key and requirement checks, receivers, services).
    public static void init(Context context) {
        CoreBootstrap.initCore(context);
    }

    public static void addDispatchAction(String name, String className) {
        ActionManager.addAction(name, className);
    }

    public static Context getAppContext(Context context) {
        return JConstants.getAppContext(context);
    }

    public static boolean getDebugMode() {
        return JConstants.DEBUG_MODE;
    }

    public static boolean isTestEnv() {
        return testEnv;
    }

    public static boolean isInternal() {
        return internal;
    }
}
