package cn.jiguang.bo;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.scheduler.AlarmScheduler;
import cn.jiguang.scheduler.SessionManager;

// The core's scheduling while the SDK is enabled or disabled
public class b_2 {
    public static void a(Context context, int mode) {
        AlarmScheduler.scheduleAlarm(context);
    }

    public static void a(Context context) {
        cn.jiguang.bs.d_2.a(context);
    }

    // Codes 89/90: a named action with its bundle for the session
    public static Object a(Context context, String action, Bundle bundle) {
        SessionManager.getInstance().dispatch(context, action, bundle);
        return null;
    }
}
