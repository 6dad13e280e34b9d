package cn.jpush.android.service;

import android.app.Activity;
import android.os.Bundle;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.api.JAction;
import cn.jiguang.core.ActionRegistry;
import cn.jpush.android.local.JPushAction;

// Gets the open and delete intents of the library's notifications, hands them to the push action (which tells the app's
// receiver and opens the target), then closes.
public class JNotifyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            JAction action = ActionRegistry.getInstance().getAction(StringResolver.resolve("").intern());
            if (action instanceof JPushAction) {
                ((JPushAction) action).handleNotificationIntent(getApplicationContext(), getIntent());
            }
        } catch (Throwable ignored) {
        }
        finish();
    }
}
