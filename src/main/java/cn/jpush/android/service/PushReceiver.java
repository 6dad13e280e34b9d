package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jiguang.api.JCoreManager;

// System and core broadcasts (network, screen, power, packages, the app key warning) handed to the core (code 31)
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            JCoreManager.onEvent(context.getApplicationContext(), null, 31, null, null, intent);
        }
    }
}
