package cn.jiguang.internal;

import android.content.Context;
import android.os.Bundle;

// The core's event handler as JCoreManager sees it (c.JCoreEventHandler is the one in use).
public abstract class JCoreHelperAction {

    public abstract Object onEvent(Context context, String type, int code, String value, Bundle bundle, Object... args);

    public abstract Bundle directHandle(Context context, String action, String target, Bundle payload);

    public abstract Object onCommonMethod(Context context, String method, Object arg);
}
