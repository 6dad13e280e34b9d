/*
 * ServiceConnection that passes the binder from onServiceConnected to another thread through a
 * queue of capacity 1. A thread reading binderQueue can block until the connection arrives.
 */
package cn.jiguang.ipc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log3.Logger2;

import java.util.concurrent.LinkedBlockingQueue;

public class ServiceBinderWaiter implements ServiceConnection {
    /**
     * With capacity 1, a second onServiceConnected before the first binder is taken makes put
     * block the callback's thread.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);
    public boolean connected;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            binderQueue.put(service);
        } catch (Throwable e) {
            String _err = StringResolver._se_v1("").intern() + e.getMessage();
            Logger2.warn(StringResolver._se_v1("").intern(), _err);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
