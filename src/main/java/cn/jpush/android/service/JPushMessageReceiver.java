package cn.jpush.android.service;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jiguang.api.JAction;
import cn.jiguang.core.ActionRegistry;
import cn.jpush.android.local.JPushAction;

// The app's receiver of push events: the app declares a subclass in its manifest and overrides the callbacks it
// wants. Events sent to it as broadcasts go through the push action to the same callbacks.
public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        JAction action = ActionRegistry.getInstance().getAction(StringResolver.resolve("").intern());
        if (action instanceof JPushAction) {
            ((JPushAction) action).onJPushMessageReceive(context, this, intent);
        }
    }

    // A notification of the app's own making for this message, or null for the library's default one.
    public Notification getNotification(Context context, NotificationMessage message) {
        return null;
    }

    // Whether this message is to be shown as a notification, given the app's show state.
    public boolean isNeedShowNotification(Context context, NotificationMessage message, int showState) {
        return true;
    }

    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
    }

    public void onMultiActionClicked(Context context, Intent intent) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageUnShow(Context context, NotificationMessage message) {
    }

    public void onMessage(Context context, CustomMessage message) {
    }
}
