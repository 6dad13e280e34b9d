package cn.jiguang.core;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.api.JAction;

import java.nio.ByteBuffer;

// The core's JDispatchAction for a module registered through ActionRegistry: the core creates it by class name and
// each call goes on to the JAction that ActionRegistry keeps under the module's name.
public class ActionDispatcher extends cn.jiguang.api.JDispatchAction {

    @Override
    public String getSdkVersion(String name) {
        JAction action = ActionRegistry.getInstance().getAction(name);
        return action == null ? null : action.getSdkVersion(name);
    }

    @Override
    public Object beforLogin(Context context, String name, int cmd, String type) {
        JAction action = ActionRegistry.getInstance().getAction(name);
        return action == null ? null : action.beforLogin(context, name, cmd, type);
    }

    @Override
    public void dispatchMessage(Context context, String name, int cmd, int version, long sessionId, long id, ByteBuffer body) {
        JAction action = ActionRegistry.getInstance().getAction(name);
        if (action != null) {
            action.dispatchMessage(context, name, cmd, version, sessionId, id, body);
        }
    }

    @Override
    public void dispatchTimeOutMessage(Context context, String name, long sessionId, int cmd) {
        JAction action = ActionRegistry.getInstance().getAction(name);
        if (action != null) {
            action.dispatchTimeOutMessage(context, name, sessionId, cmd);
        }
    }

    @Override
    public void onActionRun(Context context, String name, String actionName, Bundle bundle) {
        JAction action = ActionRegistry.getInstance().getAction(name);
        if (action != null) {
            action.onActionRun(context, name, actionName, bundle);
        }
    }

    @Override
    public void onEvent(Context context, String name, int event, int status, String data) {
        JAction action = ActionRegistry.getInstance().getAction(name);
        if (action != null) {
            action.onEvent(context, name, event, status, data);
        }
    }
}
