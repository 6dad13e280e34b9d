/*
 * Handles a reply from the remote push service. It logs the reply, reads an id and an extra string
 * from the reply's bundle, and passes them with the data to the receiver class named in the app's
 * settings. If no class is named, it broadcasts the bundle to the app's own package instead. Any
 * failure, including a receiver class that cannot be loaded or cast, is swallowed silently.
 */
package cn.jpush.android.service;

import android.content.Intent;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.asus.push.a_2;
import cn.asus.push.b_2;
import cn.jiguang.push.asus.PushMessageReceiver;
import cn.jpush.android.core.NotificationHelper;
import cn.jpush.android.log.Logger2;

public final class PushMessageCallback extends b_2
{
    @Override
    public final void call(a_2 message)
    {
        try
        {
            Logger2.debug(StringResolver._se_v1("").intern(), (new StringBuilder(StringResolver._se_v1("").intern())).append(message).append(StringResolver._se_v1("").intern()).append(message.a).toString());
            String data = message.a;
            // The default -1 comes back when the bundle lacks the key, so the receiver sees -1 for
            // a missing id.
            long id = message.b.getLong(StringResolver._se_v1("").intern(), -1L);
            String extra = message.b.getString(StringResolver._se_v1("").intern());
            // A null or empty name selects the broadcast path below.
            String receiverClass = NotificationHelper.getReceiverName(NotificationHelper.appContext);
            if (!TextUtils.isEmpty(receiverClass))
            {
                // A receiver class is configured: deliver to it directly instead of broadcasting
                ((PushMessageReceiver) Class.forName(receiverClass).newInstance()).onMessage(NotificationHelper.appContext, id, data, extra);
                return;
            } else {
                Intent intent = new Intent();
                // The data is copied into the bundle so broadcast listeners get it in the same
                // extras as the id and extra string.
                message.b.putString(StringResolver._se_v1("").intern(), message.a);
                intent.putExtras(message.b);
                intent.setAction("");
                // Setting the package limits delivery to components of that one app.
                intent.setPackage(NotificationHelper.packageName);
                NotificationHelper.appContext.sendBroadcast(intent);
            }
        } catch(Throwable e) { }
    }
}
