package cn.jiguang.api;

import android.content.Context;
import android.os.Bundle;

import java.nio.ByteBuffer;

// An SDK module's action, registered by class name in core.ActionRegistry; core.ActionDispatcher
// forwards the core's calls for the module's name to it. A module overrides what it takes part in.
public abstract class JAction {

    public String getSdkVersion(String name) {
        return null;
    }

    public Object beforLogin(Context context, String name, int cmd, String type) {
        return null;
    }

    public void dispatchMessage(Context context, String name, int cmd, int version, long sessionId, long id, ByteBuffer body) {
    }

    public void dispatchTimeOutMessage(Context context, String name, long sessionId, int cmd) {
    }

    public void onActionRun(Context context, String name, String action, Bundle bundle) {
    }

    public void onEvent(Context context, String name, int event, int status, String data) {
    }
}
