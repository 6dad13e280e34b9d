package cn.jiguang.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.jiguang.log2.Logger2;
import cn.jpush.android.service.AlarmReceiver;

// Sets (or cancels) a one-shot wake-up of the session through AlarmReceiver, delayMillis from now.
// Like AlarmScheduler it is skipped from Android 12 for apps that target it (exact alarms need a permission).
public class AlarmHelper {
    public static void schedule(Context context, boolean enable, long delayMillis) {
        if (Build.VERSION.SDK_INT >= 31 && context.getApplicationInfo().targetSdkVersion >= 31) {
            return;
        }
        try {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1,
                    new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (enable) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, pendingIntent);
            } else {
                alarmManager.cancel(pendingIntent);
            }
        } catch (Throwable th) {
            Logger2.warn("AlarmHelper", "alarm not set: " + th);
        }
    }
}
