package com.baidu.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.place.ServiceBridge;
import app.service.MessageService;

/**
 * The location service that LocationClient binds: it hosts MessageService through ServiceBridge and hands each
 * lifecycle call on to it. Declared in a process of its own, since MessageService ends its process on shutdown.
 */
public class f_2 extends Service {
    /** True while the service runs: the location modules handle messages only then */
    public static boolean f = false;

    /** Name under which the offline-data update installs the data file it downloaded */
    public static String d = "location.dat";

    private static Context context = null;
    private static ServiceBridge bridge = null;

    /** The service context */
    public static Context b() {
        return context;
    }

    /** The version of the hosted service */
    public static float a() {
        return bridge == null ? 0.0F : (float) bridge.getVersion();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        f = true;
        bridge = new MessageService();
        bridge.attach(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return bridge.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return bridge.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        f = false;
        bridge.onDestroy();
        super.onDestroy();
    }
}
