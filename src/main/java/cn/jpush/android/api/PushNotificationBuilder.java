package cn.jpush.android.api;

import android.app.Notification;
import android.content.Context;

// Builds the notification of a message in a way of the app's choosing.
public interface PushNotificationBuilder {
    Notification buildNotification(Context context, NotificationMessage message);

    String getDeveloperArg0();
}
