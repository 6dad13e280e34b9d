/*
 * Drives a periodic heartbeat from a lazily created singleton. init stores the context and asks
 * MessageScheduler to run the callback after 8000 ms and then every heartbeat interval. Each run
 * goes through onTimeout, which arms or cancels the backup alarm, dispatches status, sends event
 * 19 to ChannelManager, invokes a data dispatch and flushes reports. onActive and refresh restart
 * the schedule, and onActive also fires an immediate timeout when the last activity is too old.
 */
package cn.jiguang.scheduler;

import android.content.Context;
import android.os.Message;
import android.os.SystemClock;

import apkmanager.stringen.v1.Hfb866664;

import cn.jiguang.startup.CoreBootstrap;
import cn.jiguang.log2.Logger2;
import cn.jiguang.prefs.ActionDispatcher;
import cn.jiguang.prefs.PrefEntry;
import cn.jiguang.reporting.ReportFlusher;
import cn.jiguang.scheduler2.MessageHandler;
import cn.jiguang.scheduler2.MessageScheduler;

public class HeartbeatManager {

  private static final Object LOCK = new Object();

  /**
   * Volatile so that the double-checked locking in getInstance publishes a fully built object.
   */
  private static volatile HeartbeatManager instance;

  private Context context;

  /**
   * Holds the elapsed-realtime milliseconds of the last reschedule or refresh; 0 means none yet,
   * which turns off the staleness check in onActive.
   */
  private long lastActiveTime;

  private MessageHandler callback =
      new MessageHandler() {
        @Override
        public void handleMessage(Message message) {
          StringBuilder sb = new StringBuilder();
          sb.append(Hfb866664._se_v1("").intern());
          sb.append(SessionManager.getInstance().getNextHeartbeatInterval() * 1000);

          String tag = Hfb866664._se_v1("").intern();
          Logger2.debug(tag, sb.toString());
          // Uses the context saved by init, so init must run before the first message arrives.
          onTimeout(context);
        }
      };

  private HeartbeatManager() {}

  public static HeartbeatManager getInstance() {
    if (instance == null) {
      synchronized (LOCK) {
        if (instance == null) {
          instance = new HeartbeatManager();
        }
      }
    }
    return instance;
  }

  private void reschedule(Context context) {
    lastActiveTime = SystemClock.elapsedRealtime();
    // A true stored flag cancels the alarm instead of arming a new one.
    if (ActionDispatcher.read(context, PrefEntry.createFalseFlagEmpty())) {
      AlarmScheduler.cancelAlarm(context);
    } else {
      AlarmScheduler.scheduleAlarm(context);
    }
  }

  private void onTimeout(Context context) {
    String tag = Hfb866664._se_v1("").intern();
    Logger2.debug(tag, Hfb866664._se_v1("").intern());
    reschedule(context);
    CoreBootstrap.dispatchStatus(context, false, 0L);
    ChannelManager.getInstance()
        .onEvent(context, 19, 0, Hfb866664._se_v1("").intern());
    SafeInvoker.invoke(context, Hfb866664._se_v1("").intern(), null);
    ReportFlusher.flush(context);
  }

  public void init(Context context) {
    this.context = context;
    MessageScheduler.getInstance()
        .schedule(
            8000,
            SessionManager.getInstance().getHeartbeatInterval() * 1000,
            callback);
  }

  public void onActive(Context context, boolean active) {
    String message = Hfb866664._se_v1("").intern();
    String tag = Hfb866664._se_v1("").intern();
    Logger2.info(tag, message);
    // For example, with an interval of 270 s the limit is lastActiveTime + 275000 ms; 276 s
    // without activity takes the catch-up path, which restarts the timer and runs a timeout at
    // once.
    if (lastActiveTime > 0L
        && SystemClock.elapsedRealtime()
            > lastActiveTime
                + (SessionManager.getInstance().getHeartbeatInterval() + 5) * 1000) {
      Logger2.info(tag, Hfb866664._se_v1("").intern());
      init(context);
      onTimeout(context);
    } else if (active) {
      init(context);
      reschedule(context);
    } else {
      Logger2.debug(tag, Hfb866664._se_v1("").intern());
    }
  }

  /**
   * Uses the context from an earlier init. Any pending alarm is cancelled and the scheduler timing
   * restarts from now.
   */
  public void refresh() {
    lastActiveTime = SystemClock.elapsedRealtime();
    AlarmScheduler.cancelAlarm(context);
    MessageScheduler.getInstance()
        .schedule(
            8000,
            SessionManager.getInstance().getHeartbeatInterval() * 1000,
            callback);
  }
}
