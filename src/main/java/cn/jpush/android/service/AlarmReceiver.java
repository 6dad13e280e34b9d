package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jiguang.event2.CoreEvents;
import cn.jiguang.executor.TaskCallback;
import cn.jiguang.scheduler.HeartbeatManager;
import cn.jiguang.scheduler.SessionManager;

// The session's wake-up alarm (AlarmScheduler, AlarmHelper): checks the heartbeat and the connection.
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final Context app = context.getApplicationContext();
        SessionManager.getInstance().init(app);
        CoreEvents.postTask(new TaskCallback("alarm") {
            @Override
            public void runTask() {
                HeartbeatManager.getInstance().onActive(app, false);
                SessionManager.getInstance().handleCommand(null);
            }
        });
    }
}
