package cn.jpush.android.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.service.JPushMessageReceiver;

import java.io.Serializable;

// Callbacks to the app's message receiver: in process when an instance is at hand, else as a broadcast to its class.
public class a_2 {

    // A multi-action button of a notification was clicked.
    public static void a(Context context, Intent intent) {
        JPushMessageReceiver receiver = JPushConstants.getPushMessageReceiver(context);
        if (receiver != null) {
            receiver.onMultiActionClicked(context, intent);
        } else {
            send(context, new Intent(intent));
        }
    }

    // The receiver method named by callback, with the notification.
    public static void a(Context context, NotificationMessage message, String callback) {
        JPushMessageReceiver receiver = JPushConstants.getPushMessageReceiver(context);
        if (receiver != null) {
            ReceiverInvoker.call(receiver, callback, context, message);
        } else {
            send(context, new Intent().putExtra(ReceiverInvoker.EXTRA_CALLBACK, callback).putExtra(ReceiverInvoker.EXTRA_MESSAGE, (Serializable) message));
        }
    }

    public static void a(Context context, CustomMessage message) {
        JPushMessageReceiver receiver = JPushConstants.getPushMessageReceiver(context);
        if (receiver != null) {
            receiver.onMessage(context, message);
        } else {
            send(context, new Intent().putExtra(ReceiverInvoker.EXTRA_MESSAGE, (Serializable) message));
        }
    }

    private static void send(Context context, Intent intent) {
        String cls = JPushConstants.getMessageReceiverClass(context);
        if (TextUtils.isEmpty(cls)) {
            Logger.w("a_2", "no message receiver configured");
            return;
        }
        context.sendBroadcast(intent.setClassName(context, cls));
    }
}
