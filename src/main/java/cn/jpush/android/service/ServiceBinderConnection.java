/*
 * Receives bind results for PushServiceClient. It hands the service binder to the waiting bind()
 * call through a one-slot queue, and also writes it straight into the owner's remoteService field.
 * Both callbacks clear the shared binding flag so a new bind can start.
 */
package cn.jpush.android.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import apkmanager.stringen.v1.StringResolver;

import cn.asus.push.d_2;
import cn.jpush.android.log.Logger2;

import java.util.concurrent.LinkedBlockingQueue;

final class ServiceBinderConnection
    implements ServiceConnection
{

    /**
     * Capacity one: offer drops a binder while the slot is still full instead of blocking the
     * callback thread.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue;
    final PushServiceClient owner;

    private ServiceBinderConnection(PushServiceClient client)
    {
        owner = client;
        binderQueue = new LinkedBlockingQueue<>(1);
    }

    /**
     * Entry point used by PushServiceClient; the byte argument is ignored.
     */
    ServiceBinderConnection(PushServiceClient client, byte unused)
    {
        this(client);
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        String tag = StringResolver._se_v1("").intern();
        try
        {
            BasePushClient.binding.set(false);
            Logger2.debugTagged(tag, (new StringBuilder(StringResolver._se_v1("").intern())).append(name).toString());
            if (binder != null)
            {
                // A reconnect after the service died hands the new binder over here, as no bind() waits for it
                owner.remoteService = d_2.q(binder);
                binderQueue.offer(binder);
            }
            else
            {
                Logger2.errorTagged(tag, StringResolver._se_v1("").intern());
            }
        }
        catch (Throwable e)
        {
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        BasePushClient.binding.set(false);
        // With the field cleared, isConnected returns false and sendMessage logs an error instead
        // of calling the dead service.
        owner.remoteService = null;
        String message = (new StringBuilder(StringResolver._se_v1("").intern())).append(name).toString();
        Logger2.errorTagged(StringResolver._se_v1("").intern(), message);
    }
}
