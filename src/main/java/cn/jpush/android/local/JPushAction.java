package cn.jpush.android.local;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.api.JAction;
import cn.jpush.android.api.CallBackParams;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import java.nio.ByteBuffer;
import java.util.Set;

// The push side's action: the core's calls for the push module (through core.ActionDispatcher) come here and go on to
// handleAction under the action names the handler tells them by (hidden, like the handler's own).
public abstract class JPushAction extends JAction {

    @Override
    public void dispatchMessage(Context context, String name, int cmd, int version, long sessionId, long id, ByteBuffer body) {
        handleAction(context, StringResolver.resolve("").intern(), new JPushResponse(cmd, sessionId, id, body));
    }

    @Override
    public void dispatchTimeOutMessage(Context context, String name, long sessionId, int cmd) {
        Bundle bundle = new Bundle();
        bundle.putInt(StringResolver.resolve("").intern(), cmd);
        bundle.putLong(StringResolver.resolve("").intern(), sessionId);
        handleAction(context, StringResolver.resolve("").intern(), bundle);
    }

    @Override
    public void onActionRun(Context context, String name, String action, Bundle bundle) {
        handleAction(context, action, bundle);
    }

    // Connection and registration state: the router code, its status and the registration id.
    @Override
    public void onEvent(Context context, String name, int event, int status, String data) {
        Bundle bundle = new Bundle();
        bundle.putInt(StringResolver.resolve("").intern(), event);
        bundle.putInt(StringResolver.resolve("").intern(), status);
        bundle.putString(StringResolver.resolve("").intern(), data);
        handleAction(context, StringResolver.resolve("").intern(), bundle);
    }

    public abstract Object handleAction(Context context, String action, Object data);

    public abstract void onMultiAction(Context context, Intent intent);

    public abstract void handleNotificationIntent(Context context, Intent intent);

    public abstract void setAliasAndTags(Context context, String action, Set<String> data, CallBackParams callBackParams);

    public abstract void onTagAliasResponse(Context context, long sequence, int handlerCode, Intent intent);

    public abstract void onJPushMessageReceive(Context context, JPushMessageReceiver receiver, Intent intent);

    public abstract void onActivityLifeCallback(Activity activity, String msg);

    public abstract void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage);

    public abstract void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage);

    public abstract void onInAppMessageClick(Context context, NotificationMessage notificationMessage);

    public abstract void onInAppMessageArrived(Context context, NotificationMessage notificationMessage);

    public abstract void onMessage(Context context, CustomMessage customMessage);

    public abstract ProxyActivityAction getPopWinActivity(Context context);

    public abstract ProxyActivityAction getPushActivity(Context context);
}
