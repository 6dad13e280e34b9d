package cn.jpush.android.helper;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import java.io.Serializable;

// Hands an intent meant for the app's message receiver to the callback it names, in this process.
public class ReceiverInvoker {
    static final String EXTRA_MESSAGE = "push_message";
    static final String EXTRA_CALLBACK = "push_callback";

    public static void invoke(JPushMessageReceiver receiver, Context context, Intent intent) {
        if (receiver == null || intent == null) {
            return;
        }
        Serializable message = intent.getSerializableExtra(EXTRA_MESSAGE);
        String callback = intent.getStringExtra(EXTRA_CALLBACK);
        if (message instanceof CustomMessage) {
            receiver.onMessage(context, (CustomMessage) message);
        } else if (message != null && callback != null) {
            call(receiver, callback, context, message);
        } else if (intent.getExtras() != null) {
            receiver.onMultiActionClicked(context, intent);
        }
    }

    // Calls the receiver's public method (Context, <message type>) of that name.
    static void call(JPushMessageReceiver receiver, String name, Context context, Object message) {
        try {
            receiver.getClass().getMethod(name, Context.class, message.getClass()).invoke(receiver, context, message);
        } catch (Throwable e) {
            Logger.ww("ReceiverInvoker", "no callback " + name + " on " + receiver.getClass().getName(), e);
        }
    }
}
