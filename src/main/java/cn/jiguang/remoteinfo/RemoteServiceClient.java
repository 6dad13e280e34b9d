/*
 * Fetches a String from a service in the package held by targetPackage. queryRemoteInfo first
 * starts that service with startService, passing this app's package name. It then binds with a
 * second intent and waits up to two seconds for onServiceConnected to put the binder into
 * binderQueue. The binder is wrapped in a Proxy2 for getRemoteInfo and checkAvailable, and the
 * method unbinds afterwards.
 */
package cn.jiguang.remoteinfo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.action2.CoreBridge;

import cn.jiguang.log3.Logger2;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class RemoteServiceClient {

    /**
     * Decoded once per client instance, because it is a field initializer.
     */
    String targetPackage = CoreBridge.decryptString(StringResolver.resolve("").intern());
    Context context;

    public RemoteServiceClient(Context context) {
        this.context = context;
    }

    /**
     * Failures of startService are logged and swallowed so that the bind in queryRemoteInfo still
     * runs.
     */
    private void sendPackageName(String pkgName) {
        Intent intent = new Intent();
        intent.setClassName(targetPackage, CoreBridge.decryptString(StringResolver.resolve("").intern()));
        intent.setAction(CoreBridge.decryptString(StringResolver.resolve("").intern()));
        intent.putExtra(CoreBridge.decryptString(StringResolver.resolve("").intern()), pkgName);
        try {
            intent.putExtra(CoreBridge.decryptString(StringResolver.resolve("").intern()), true);
            context.startService(intent);
        } catch (Throwable e) {
            Logger2.warn(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + e.getMessage());
        }
    }

    public String queryRemoteInfo() {
        String TAG = StringResolver.resolve("").intern();
        try {
            String pkg = context.getPackageName();
            // Start the remote service first, then bind to it to read the value
            sendPackageName(pkg);
            String remoteInfo = "";

            Intent intent = new Intent();
            intent.setClassName(targetPackage, CoreBridge.decryptString(StringResolver.resolve("").intern()));
            intent.setAction(CoreBridge.decryptString(StringResolver.resolve("").intern()));
            intent.putExtra(CoreBridge.decryptString(StringResolver.resolve("").intern()), pkg);
            // A false return skips the query, and the method ends with "".
            if (context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                try {

                    // Waits up to two seconds for onServiceConnected to hand over the binder
                    IBinder iBinder = binderQueue.poll(2, TimeUnit.SECONDS);

                    RemoteInfoService.Stub.Proxy2 infoService = new RemoteInfoService.Stub.Proxy2(iBinder);
                    remoteInfo = infoService.getRemoteInfo();
                    // The availability result is discarded.
                    infoService.checkAvailable();
                } catch (Throwable e) {
                    Logger2.warn(TAG, StringResolver.resolve("").intern() + e.getMessage());
                    return "";
                } finally {
                    // Runs on every path after a successful bind, including the early "" return.
                    context.unbindService(serviceConnection);
                }
                return remoteInfo;
            }
        } catch (Throwable throwable) {
            Logger2.warn(TAG, StringResolver.resolve("").intern() + throwable.getMessage());
        }

        return "";
    }

    /**
     * Capacity is one. A binder that poll never took stays queued, and a second put blocks the
     * callback thread until a later poll takes it.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                binderQueue.put(service);
            } catch (Throwable e) {
                Logger2.warn(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + e.getMessage());
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
}
