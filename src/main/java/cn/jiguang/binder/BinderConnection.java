/*
 * Hands the IBinder delivered by a service binding to another thread through a one-slot blocking
 * queue, from which a consumer can take the binder once the connection is up; disconnects are
 * ignored and an interrupted put is only logged.
 */
package cn.jiguang.binder;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log3.Logger2;

import java.util.concurrent.LinkedBlockingQueue;

public class BinderConnection implements ServiceConnection {

    /**
     * Capacity is one, so a second put blocks until the first binder has been taken.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        try {
            this.binderQueue.put(binder);
        } catch (Throwable e) {
            String message = StringResolver._se_v1("")
                    .intern() + e.getMessage();
            Logger2.warn(StringResolver._se_v1("")
                    .intern(), message);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {}
}
