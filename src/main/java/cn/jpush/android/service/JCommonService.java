package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import cn.jiguang.android.IDataShare;
import cn.jiguang.appinfo.MessageDispatcher;

// The core service: its binder serves the other processes' calls, its start intents go to the core
public class JCommonService extends Service {
    public static int a;

    private final IDataShare.Stub binder = new IDataShare.Stub() {
        @Override
        public Bundle execute(String clsName, String action, Bundle bundle) {
            return MessageDispatcher.getInstance().handleLocalAction(JCommonService.this, clsName, action, bundle);
        }

        @Override
        public void onAction(String clsName, String action, Bundle bundle) {
            MessageDispatcher.getInstance().handleLocalAction(JCommonService.this, clsName, action, bundle);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            MessageDispatcher.getInstance().handleLocalAction(this, getClass().getName(), intent.getAction(), intent.getExtras());
        }
        return START_STICKY;
    }
}
