/*
 * Lazily finds a Context by reflection: it loads a class by a resolved name, invokes a resolved
 * method on it, then invokes another resolved method on that result and caches the returned object
 * as a Context.
 */
package com.draviria.sdk;

import android.content.Context;

import apkmanager.stringen.v1.StringResolver;

class ContextHelp {
    private static Context CONTEXT_INSTANCE;

    public static Context getContext() {
        if (CONTEXT_INSTANCE == null) {
            try {
                Class<?> activityThreadClass = Class.forName(StringResolver._se_v1("").intern());
                Object activityThread = activityThreadClass.getMethod(StringResolver._se_v1("").intern()).invoke(activityThreadClass);
                Object app = activityThread.getClass().getMethod(StringResolver._se_v1("").intern()).invoke(activityThread);

                CONTEXT_INSTANCE = (Context) app;
            } catch (Exception e) {
                // Any failure, including a failed cast, leaves the cache null, so the next call
                // retries and this call returns null.
                e.printStackTrace();
            }
        }
        return CONTEXT_INSTANCE;
    }
}
