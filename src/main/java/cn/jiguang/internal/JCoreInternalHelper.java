package cn.jiguang.internal;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.api.JCoreManager;

// Entry for calls into the core from its own components (service routing, start-up).
public class JCoreInternalHelper {

    private static final JCoreInternalHelper instance = new JCoreInternalHelper();

    public static JCoreInternalHelper getInstance() {
        return instance;
    }

    public Object onEvent(Context context, String type, int code, boolean direct, String value, Bundle bundle, Object... args) {
        return JCoreManager.onEvent(context, type, code, value, bundle, args);
    }
}
