/*
 * Binds to a push service in another package and sends messages to it. bind() sets the shared
 * binding flag and starts the bind. It then blocks the calling thread until
 * ServiceBinderConnection queues the binder, and stores the wrapped interface in remoteService.
 * The connection also sets that field on later connects and clears it on disconnect. sendMessage
 * needs a successful bind first, and isConnected reports whether the stored binder is still alive.
 */
package cn.jpush.android.service;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IInterface;

import apkmanager.stringen.v1.StringResolver;

import cn.asus.push.a_2;
import cn.asus.push.d_2;
import cn.asus.push.e_2;
import cn.jpush.android.core.NotificationHelper;
import cn.jpush.android.log.Logger2;

import java.util.concurrent.TimeUnit;

public final class PushServiceClient extends BasePushClient
{
    /**
     * Written from both this class and ServiceBinderConnection; null means no service is bound.
     */
    e_2 remoteService;

    public PushServiceClient()
    {
        remoteService = null;
    }

    @Override
    public final void sendMessage(String data, String extra)
    {
        e_2 service = remoteService;
        String tag = StringResolver._se_v1("").intern();
        String errorMessage;
        if (service != null)
            try
            {
                Bundle bundle = new Bundle();
                bundle.putString(StringResolver._se_v1("").intern(), extra);
                a_2 message = new a_2(data, bundle);
                // Each send gets a fresh PushMessageCallback to handle that message's reply.
                remoteService.n(message, new PushMessageCallback());
                return;
            }
            catch (Throwable throwable)
            {
                errorMessage = (new StringBuilder(StringResolver._se_v1("").intern())).append(throwable).toString();
            }
        else
            errorMessage = StringResolver._se_v1("").intern();
        // Both a missing service and a failed send end here and are only logged; the caller gets
        // no result back.
        Logger2.errorTagged(tag, errorMessage);
    }

    @Override
    public final boolean bind()
    {
        boolean binding = BasePushClient.binding.get();
        String tag = StringResolver._se_v1("").intern();
        // While another bind is pending, this call returns false without starting a second
        // bindService.
        if (binding)
        {
            Logger2.debugTagged(tag, StringResolver._se_v1("").intern());
            return false;
        }
        BasePushClient.binding.set(true);
        try
        {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(NotificationHelper.permission, StringResolver._se_v1("").intern()));
            ServiceBinderConnection connection = new ServiceBinderConnection(this, (byte)0);
            // Flag 1 is Context.BIND_AUTO_CREATE, so the service is created if it is not already
            // running.
            boolean bound = NotificationHelper.appContext.bindService(intent, connection, 1);
            Logger2.debugTagged(tag, (new StringBuilder(StringResolver._se_v1("").intern())).append(bound).toString());
            // On failure the flag is reset here so a later call can retry; on success
            // onServiceConnected resets it.
            if (!bound)
                BasePushClient.binding.set(false);
            else
                // Waits up to two seconds for the connection to hand over the service binder
                remoteService = d_2.q(connection.binderQueue.poll(2, TimeUnit.SECONDS));
            // True only means bindService accepted the request: if no binder arrives within two
            // seconds, poll yields null and that null is what gets wrapped.
            return bound;
        }
        catch (Throwable throwable)
        {
            Logger2.errorTagged(tag, (new StringBuilder(StringResolver._se_v1("").intern())).append(throwable).toString());
            BasePushClient.binding.set(false);
        }
        return false;
    }

    @Override
    public final boolean isConnected()
    {
        IInterface service = remoteService;
        // A binder whose hosting process has died counts as disconnected even before
        // onServiceDisconnected clears the field.
        boolean connected = true;
        if (service == null)
            connected = false;
        else
            connected = service.asBinder().isBinderAlive();
        return connected;
    }
}
