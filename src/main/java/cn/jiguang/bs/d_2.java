package cn.jiguang.bs;

import android.content.Context;

import cn.jiguang.scheduler.AlarmScheduler;
import cn.jiguang.scheduler2.MessageScheduler;

// Code 48: stop the heartbeat message and its alarm
public class d_2 {
    public static void a(Context context) {
        MessageScheduler.getInstance().cancel(8000);
        AlarmScheduler.cancelAlarm(context);
    }
}
