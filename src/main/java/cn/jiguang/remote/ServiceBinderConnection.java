/*
 * ServiceConnection that hands the bound service's binder to a waiting thread via a single-slot
 * queue. onServiceConnected puts the binder, and a reader of binderQueue can block until it
 * arrives. Disconnection does nothing.
 */
package cn.jiguang.remote;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log3.Logger2;

import java.util.concurrent.LinkedBlockingQueue;

public class ServiceBinderConnection implements ServiceConnection {
    public final LinkedBlockingQueue<IBinder> binderQueue;

    public ServiceBinderConnection() {
        // Raw-typed queue of capacity 1; put in onServiceConnected blocks if an earlier binder has
        // not been taken yet.
        binderQueue = new LinkedBlockingQueue(1);
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            binderQueue.put(iBinder);
        } catch (Throwable throwable) {
            String errorInfo= StringResolver._se_v1("").intern() + throwable.getMessage();
            Logger2.warn(StringResolver._se_v1("").intern(), errorInfo);
        }
    }

    /**
     * Disconnects are ignored, so a binder already queued stays there.
     */
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }
}
