/*
 * Registers or cancels one broadcast alarm aimed at AlarmReceiver, with a delay taken from
 * SessionManager's back-off state. Both methods build the same PendingIntent (request code 0, same
 * intent, immutable flag), so a cancel matches whatever an earlier schedule set. When the device
 * and the app's target SDK are both 31 or higher, both methods only log and return without
 * touching AlarmManager.
 */
package cn.jiguang.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import apkmanager.stringen.v1.Hfb866664;

import cn.jiguang.log2.Logger2;
import cn.jpush.android.service.AlarmReceiver;

public class AlarmScheduler {

  public static void cancelAlarm(Context context) {
    int sdkInt = Build.VERSION.SDK_INT;
    String tag = Hfb866664._se_v1("").intern();
    // Both the running platform and the declared target SDK must be 31 or above to skip; if either
    // is lower, the alarm work goes ahead.
    if (sdkInt >= 31
        && context.getApplicationInfo().targetSdkVersion >= 31) {
      Logger2.debug(
          tag,
          Hfb866664._se_v1("").intern());
      return;
    }
    try {
      Intent intent = new Intent(context, AlarmReceiver.class);
      PendingIntent pendingIntent =
          PendingIntent.getBroadcast(
              context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
      AlarmManager alarmManager = (AlarmManager)
          context.getSystemService(Hfb866664._se_v1("").intern());
      alarmManager.cancel(pendingIntent);
    } catch (Throwable th) {
      Logger2.warn(tag, Hfb866664._se_v1("").intern());
    }
  }

  public static void scheduleAlarm(Context context) {
    int i = Build.VERSION.SDK_INT;
    String tag = Hfb866664._se_v1("").intern();
    if (i >= 31
        && context.getApplicationInfo().targetSdkVersion >= 31) {
      Logger2.debug(
          tag,
          Hfb866664._se_v1("").intern());
      return;
    }
    // The back-off is advanced before the delay is read, so each scheduling call moves the delay
    // one step forward.
    SessionManager.getInstance().advanceBackoff();
    // The delay is in seconds and becomes milliseconds here; for example, 300 gives 300000.
    long interval = SessionManager.getInstance().getAlarmDelay() * 1000;
    // The trigger uses wall-clock time because alarm type 0 is RTC_WAKEUP.
    long trigger = System.currentTimeMillis() + interval;
    Logger2.info(
        tag,
        Hfb866664._se_v1("").intern()
            + interval
            + Hfb866664._se_v1("").intern());
    try {
      Intent intent = new Intent(context, AlarmReceiver.class);
      PendingIntent pendingIntent =
          PendingIntent.getBroadcast(
              context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
      AlarmManager alarmManager = (AlarmManager)
          context.getSystemService(Hfb866664._se_v1("").intern());

      // From API 19, setWindow with a zero-length window asks for a one-shot delivery at the
      // trigger time; older systems get an inexact repeating alarm that uses the same interval as
      // its period.
      if (i >= 19) {
        alarmManager.setWindow(0, trigger, 0, pendingIntent);
      } else {
        alarmManager.setInexactRepeating(0, trigger, interval, pendingIntent);
      }
    } catch (Throwable th) {
      Logger2.warnFile(tag, Hfb866664._se_v1("").intern() + th);
    }
  }
}
