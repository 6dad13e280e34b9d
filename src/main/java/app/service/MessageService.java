/*
 * Runs a set of location modules on a background looper and serves bound clients through a
 * Messenger. attach() builds the handler on the thread from BackgroundThreadHolder and posts
 * message 0, which makes initModules run there. onDestroy posts message 1, whose shutdown stops
 * the modules, drops queued work, clears the static handler and, unless onBind's extras asked to
 * keep the process, kills it. Client messages 11, 12 and 15 go to ClientRegistry, and others go to
 * LocationRouter or WifiLocationStore, but the switch only runs while f_2.f is true.
 */
package app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import apkmanager.stringen.v1.StringResolver;

import com.baidu.location.f_2;

import app.place.ServiceBridge;

import app.location.AuthManager;
import app.location.BackgroundThreadHolder;
import app.location.ClientRegistry;
import app.location.LocationCache2;
import app.location.LocationCollector2;
import app.location.LocationRouter;
import app.location.OfflineDataUpdater;
import app.location.WifiLocationStore;

import app.wifi.CellLocator;
import app.wifi.LocationManagerHolder;
import app.wifi.WifiScanner;

import net.jalvovia.AppInfo;

public class MessageService extends Service
        implements ServiceBridge {
    /**
     * Created in attach; onBind returns its binder, so attach has to have run before any client
     * binds.
     */
    Messenger messenger = null;
    /**
     * Static so getHandler can hand it to other classes; set in attach and set back to null by
     * shutdown, so getHandler callers must expect null.
     */
    static MessageHandler handler;
    private HandlerThread handlerThread;
    private Looper looper;

    private static long startTime;
    /**
     * Filled from onBind extras and read only by shutdown; left false, shutdown ends the whole
     * process.
     */
    private boolean keepAlive = false;

    public static Handler getHandler()
    {
        return handler;
    }

    /**
     * Handles message 11: registers the sending client from the message, then asks
     * OfflineDataUpdater to schedule an update.
     */
    private void dispatchToCore(Message msg)
    {
        Log.d(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        ClientRegistry.getInstance().registerClient(msg);
        OfflineDataUpdater.getInstance().scheduleUpdate();
    }

    /**
     * Runs on the handler thread for message 0, starting each module in the sequence below;
     * shutdown is its counterpart for message 1.
     */
    private void initModules()
    {
        AuthManager.getInstance().requestAuth(f_2.b());
        WifiLocationStore.getInstance().openDatabase();
        LocationManagerHolder.getInstance().init();
        CellLocator.getInstance().start();
        WifiScanner.getInstance().start();
        AppInfo.load();
        LocationRouter.getInstance().start();
    }

    /**
     * Handles message 12 by removing the client described by the message from ClientRegistry.
     */
    private void dispatchToSubsystem(Message msg)
    {
        ClientRegistry.getInstance().unregisterClient(msg);
    }

    /**
     * Runs on the handler thread for message 1, after onDestroy; the modules are stopped first and
     * the cache flushed before the registry is reset.
     */
    private void shutdown()
    {
        WifiScanner.getInstance().stop();
        LocationManagerHolder.getInstance().release();
        CellLocator.getInstance().stop();
        LocationRouter.getInstance().stop();
        WifiLocationStore.getInstance().closeDatabase();
        LocationCache2.flushAll();
        ClientRegistry.getInstance().reset();
        LocationCollector2.getInstance().stop();

        try {
            Handler current = MessageService.handler;
            if (current != null) {
                // Passing null removes every pending message and runnable, so nothing already
                // queued runs against stopped modules.
                current.removeCallbacksAndMessages(null);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // From here getHandler returns null until attach runs again.
        MessageService.handler = null;
        Log.d(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());

        // the process survives only when the binding client asked for it
        if (!keepAlive)
            android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Handles message 15 by updating the client's entry in ClientRegistry.
     */
    private void dispatchToService(Message msg)
    {
        ClientRegistry.getInstance().updateClient(msg);
    }

    /**
     * Returns false for every intent.
     */
    @Override
    public boolean isAllowed(Intent intent)
    {
        return false;
    }

    @Override
    public void attach(Context context)
    {
        // Order matters: the handler needs the looper, the messenger needs the handler, and
        // message 0 is queued last so initModules runs on the background looper rather than the
        // caller's thread.
        startTime = System.currentTimeMillis();
        handlerThread = BackgroundThreadHolder.getThread();
        looper = handlerThread.getLooper();
        handler = new MessageHandler(looper);
        messenger = new Messenger(handler);
        handler.sendEmptyMessage(0);
        String message = StringResolver._se_v1("").intern() + android.os.Process.myPid();
        Log.d(StringResolver._se_v1("").intern(), message);
    }

    @Override
    public double getVersion()
    {
        // A fixed value, not read from any build setting.
        return 7.1199998855590820D;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // With no extras, AppInfo's id and key and keepAlive keep whatever values they already
        // had.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            AppInfo.appId = bundle.getString(StringResolver._se_v1("").intern());
            AppInfo.appKey = bundle.getString(StringResolver._se_v1("").intern());
            keepAlive = bundle.getBoolean(StringResolver._se_v1("").intern());
            bundle.getBoolean(StringResolver._se_v1("").intern());
        }
        return messenger.getBinder();
    }

    @Override
    public void onDestroy()
    {

        // If handler is already null, for example after an earlier shutdown, sending message 1
        // throws; the catch then logs and kills the process at once instead of going through
        // shutdown.
        String classTag = StringResolver._se_v1("").intern();
        try {
            handler.sendEmptyMessage(1);
        }
        catch (Exception e) {
            Log.d(classTag, StringResolver._se_v1("").intern());
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        Log.d(classTag, StringResolver._se_v1("").intern());
    }

    @Override
    public int onStartCommand(Intent intent, int i, int j)
    {
        // 1 is Service.START_STICKY, so the system recreates the service if it is killed while
        // started.
        return 1;
    }


    /**
     * Inner, not static, so it can call the service's private dispatch and lifecycle methods.
     */
    public class MessageHandler extends Handler
    {

        @Override
        public void handleMessage(Message msg)
        {
            // When f_2.f is false every client message below is ignored, but messages 0 and 1 are
            // still handled after the switch.
            if (f_2.f) {
                switch (msg.what) {
                    case 11:
                        dispatchToCore(msg);
                        break;
                    case 12:
                        dispatchToSubsystem(msg);
                        break;
                    case 15:
                        dispatchToService(msg);
                        break;
                    case 22:
                        LocationRouter.getInstance().handle(msg);
                        break;
                    case 41:
                        LocationRouter.getInstance().flush();
                        break;
                    case 401:
                        try {
                            msg.getData();
                        }
                        catch (Exception exception) { }
                        break;
                    case 405: {
                        byte data[] = msg.getData().getByteArray(StringResolver._se_v1("").intern());
                        if (data != null && data.length > 0) {
                            new String(data);
                        }
                        break;
                    }
                    // Message 406 asks WifiLocationStore to upload a location.
                    case 406:
                        WifiLocationStore.getInstance().uploadLocation();
                        break;
                }
            }
            // 0 starts and 1 stops the modules, whatever the flag says
            if (msg.what == 1)
                shutdown();
            if (msg.what == 0)
                initModules();
            super.handleMessage(msg);
        }

        /**
         * Binds the handler to the given looper, so handleMessage runs on that thread and not on
         * the main thread.
         */
        public MessageHandler(Looper looper1)
        {
            super(looper1);
        }
    }

}
