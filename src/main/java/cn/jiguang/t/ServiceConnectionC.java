/*
 * Passes the binder from a bound-service connection to another thread through a one-slot blocking
 * queue, where a waiting caller can take it; a failed put is logged as a warning.
 */
package cn.jiguang.t;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log3.Logger2;

import java.util.concurrent.LinkedBlockingQueue;

public class ServiceConnectionC implements ServiceConnection {
    /**
     * With capacity one, a second connect callback blocks in put until the first binder has been
     * taken.
     */
    public final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<>(1);

    @Override // android.content.ServiceConnection
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        try {
            this.queue.put(binder);
        } catch (Throwable throwable) {
            StringBuilder sb = new StringBuilder(StringResolver.resolve("").intern());
            sb.append(throwable.getMessage());
            Logger2.warn(StringResolver.resolve("").intern(), sb.toString());
        }
    }

    @Override // android.content.ServiceConnection
    public void onServiceDisconnected(ComponentName componentName) {
    }
}
