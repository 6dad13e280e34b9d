/*
 * Maps an integer event code and an optional Bundle to JCoreManager calls: 4096 forwards one
 * bundle value as a string, 4098 runs init, and 36864 passes the whole bundle on. Only 4096 and
 * 4098 return a Bundle, which is always empty; 36864, any other code and any Throwable give null.
 */
package cn.jiguang.core;

import android.content.Context;
import android.os.Bundle;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.api.JCoreManager;

public class EventBundleHandler {
    public static Bundle handleEvent(Context context, int code, Bundle bundle) {
        try {
            Bundle result = new Bundle();
            if (code == 4096) {
                // A null bundle or a missing value still returns the empty result.
                if (bundle != null) {
                    Object value = bundle.get(StringResolver._se_v1("").intern());
                    if (value != null) {
                        JCoreManager.onEvent(context, null, 9, value.toString(), null);
                    }
                }
            } else if (code != 4098) {
                if (code != 36864) {
                    return null;
                }
                JCoreManager.onEvent(context, null, 52, null, bundle);
                return null;
            } else {
                JCoreManager.init(context);
            }
            return result;
        } catch (Throwable t) {
            Logger2.error(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + t);
            return null;
        }
    }
}
