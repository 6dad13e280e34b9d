package cn.jiguang.b;

import android.content.Context;

import cn.jiguang.scheduler.HeartbeatManager;
import cn.jiguang.scheduler2.MessageScheduler;

// Codes 70/71: start and stop of the heartbeat (message 8000 of the scheduler)
public class a_2 {
    private static final a_2 instance = new a_2();

    public static a_2 a() {
        return instance;
    }

    public void a(Context context) {
        HeartbeatManager.getInstance().init(context);
    }

    public void b(Context context) {
        MessageScheduler.getInstance().cancel(8000);
    }
}
