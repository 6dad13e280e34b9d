/*
 * Captures the binder handed over when a bound service connects and passes it to another thread
 * through a one-slot blocking queue. A failed put is logged and not thrown.
 */
package cn.jiguang.ipc2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log3.Logger2;

import java.util.concurrent.LinkedBlockingQueue;

public class BinderConnection implements ServiceConnection {
    /**
     * With capacity one, a second connection that arrives before a consumer takes the first binder
     * makes put block on the callback thread.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            binderQueue.put(service);
        } catch (Throwable e) {
            String msg = StringResolver.resolve("").intern() + e.getMessage();
            Logger2.warn(StringResolver.resolve("").intern(), msg);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
