package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.notification.NotiScheduler;

// Target of NotiScheduler's alarm: shows or cancels the notifications now due and sets the next alarm.
public class SchedulerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotiScheduler.getInstance().schedule(context.getApplicationContext(), null);
    }
}
