/*
 * Keeps a database table of local notifications and delivers each one to a service action once its
 * broadcast time has passed. addNotification stores an entry with a count of 1 and its broadcast
 * time as start time. If it is due within five minutes, scheduleCheck posts a main-thread check
 * that rereads the entry, fires it when due and sets the count to 0. loadNotifications runs on a
 * background executor: fireDueNotifications delivers the rows its due query returns, then
 * refreshNotifications posts checks for the rows in the next five minutes. Methods that change the
 * table are synchronized on the singleton, and cursor scans run between the database's acquire and
 * release.
 */
package cn.jpush.android.cache3;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.appinfo.CrashGuardTask;
import cn.jpush.android.cache.PreferenceCache;
import cn.jpush.android.data.JPushLocalNotification;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;

/**
 * Process-wide singleton whose handler is bound to the main looper, so every posted check runs on
 * the main thread.
 */
public class NotificationScheduler {

    /**
     * Volatile so a thread that sees a non-null value in the unlocked first check also sees the
     * fully constructed object.
     */
    private static volatile NotificationScheduler instance;
    private static final Object lock = new Object();

    private Handler handler = null;
    /**
     * The first caller's context; clearNotification and clearAllNotifications use it for
     * clearNotificationById whatever context they are passed.
     */
    private Context context = null;
    private String packageName = "";

    private NotificationScheduler(Context context) {
        Logger.d(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        this.handler = new Handler(Looper.getMainLooper());
        this.context = context;
        this.packageName = context.getPackageName();
    }

    /**
     * Double-checked locking: only the context from the first call is kept, and later arguments
     * are ignored.
     */
    public static NotificationScheduler getInstance(Context context) {
        final String TAG = StringResolver._se_v1("").intern();
        Logger.v(TAG, StringResolver._se_v1("").intern());
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new NotificationScheduler(context);
                }
            }
        }
        return instance;
    }

    // 核心调度方法：到期后触发，否则递减剩余次数
    private synchronized void scheduleCheck(final long id, final long delay, final int type) {
        // Posts one check for an entry; the check reads the row when it runs, not when it is
        // posted, so an update or delete in between is honored.
        Logger.d("", StringResolver._se_v1("").intern());
        if (handler == null) return;

        Runnable task = new Runnable() {
            @Override
            public void run() {
                final String TAG = StringResolver._se_v1("").intern();
                try {
                    CacheDatabase db = CacheDatabase.getInstance(context);
                    CacheEntry entry = db.findEntry(id, 0);
                    // A row deleted before the check runs, for example by clearNotification, makes
                    // the check do nothing.
                    if (entry == null) return;

                    // Entry already marked: reset its type and keep the status
                    if (entry.getStatus() == 1) {
                        Logger.d(TAG, StringResolver._se_v1("").intern());
                        // Rewrites the row with count 0 and status 1, so every later check lands
                        // here again and the entry is never delivered.
                        db.updateEntry(entry.getId(), 0, 1, 0, entry.getData(), entry.getStartTime(), entry.getEndTime());
                        return;
                    }

                    final String notDueTip = StringResolver._se_v1("").intern();
                    // A count above 1 is only decremented, for example 3 to 2, with status reset
                    // to 0; nothing fires and no new check is posted.
                    if (entry.getType() > 1) {
                        Logger.d(TAG, notDueTip);
                        // Decrement the remaining count instead of firing
                        db.updateEntry(entry.getId(), entry.getType() - 1, 0, 0, entry.getData(), entry.getStartTime(), entry.getEndTime());
                    } else if (entry.getType() == 1) {
                        Logger.d(TAG, StringResolver._se_v1("").intern());
                        long now = System.currentTimeMillis();
                        // Fires only once the start time is reached; with start 5000 and now 4800
                        // the row stays unchanged and nothing is re-posted, so a later
                        // refreshNotifications must pick it up.
                        if (entry.getStartTime() <= now) {
                            sendServiceAction(context, entry.getData());
                            // Setting the count to 0 after sending means a duplicate check, or a
                            // later due scan, finds count 0 and does not send again.
                            db.updateEntry(entry.getId(), 0, 0, 0, entry.getData(), entry.getStartTime(), entry.getEndTime());
                        } else {
                            Logger.d(TAG, notDueTip);
                        }
                    } else {
                        Logger.d(TAG, StringResolver._se_v1("").intern());
                    }
                } catch (Exception e) {
                    // Exceptions are caught inside the runnable so a database failure is only
                    // logged and never escapes on the main thread.
                    Logger.e(TAG, StringResolver._se_v1("").intern() + e.getMessage());
                }
            }
        };

        // A broadcast time already past gives a negative delay, for example -2000, which posts the
        // check to run at once.
        if (delay <= 0) {
            Logger.d("", "");
            handler.post(task);
        } else {
            Logger.d("", StringResolver._se_v1("").intern() + delay);
            handler.postDelayed(task, delay);
        }
    }

    // 统一触发所有到期通知
    private synchronized void fireDueNotifications(Context context) {
        Logger.d(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        CacheDatabase db = CacheDatabase.getInstance(context);
        // If the lock cannot be taken, no row is fired; release happens only on the path where
        // acquire succeeded.
        if (!db.acquire(false)) {
            Logger.e("", StringResolver._se_v1("").intern());
            return;
        }
        Cursor cursor = null;
        try {
            long now = System.currentTimeMillis();
            cursor = db.queryByTypeAndId(1, now);
            if (cursor.moveToFirst()) {
                do {
                    CacheEntry entry;
                    // Rows that fromCursor cannot turn into an entry are skipped, and the scan
                    // goes on.
                    if ((entry = CacheDatabase.fromCursor(cursor)) != null) {
                        //call service to deal one notification
                        sendServiceAction(context, entry.getData());
                        //update in database
                        db.updateEntry(entry.getId(), 0, 0, 0, entry.getData(), entry.getStartTime(), entry.getEndTime());
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // An exception ends the scan early; rows not yet reached keep their count and are left
            // for a later load.
            Logger.ww(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
            db.release(false);
        }
    }

    /**
     * Not synchronized; both the posted check and the due scan call it with the notification's
     * stored JSON, wrapped in a bundle under one key.
     */
    public void sendServiceAction(Context context, String data) {
        final String tip = StringResolver._se_v1("").intern();
        final String TAG = StringResolver._se_v1("").intern();
        Logger.d(TAG, tip);
        Bundle bundle = new Bundle();
        bundle.putString(StringResolver._se_v1("").intern(), data);
        JCoreHelper.runActionWithService(context, StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), bundle);
        Logger.d(TAG, StringResolver._se_v1("").intern());
    }

    public synchronized boolean clearNotification(Context context, long notificationId) {
        Logger.dd(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        // The id is narrowed to int, so ids beyond the int range wrap, for example 4294967301
        // becomes 5.
        int id = (int) notificationId;
        try {
            CacheDatabase db = CacheDatabase.getInstance(context);
            CacheEntry entry = db.findEntry(id, 0);
            if (entry != null) {
                Logger.d(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + entry.getType());
                // Returns true only when a row existed; the row is deleted first, then any shown
                // notification with that id is cleared.
                db.deleteEntry(id);
                // stop scheduled notification
                JPushInterface.clearNotificationById(this.context, (int) id);
                return true;
            }
            return false;
        } catch (Exception e) {
            Logger.e(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + e.getMessage());
            return false;
        }
    }

    public synchronized boolean addNotification(Context context, JPushLocalNotification notification) {
        Logger.dd(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        long now = System.currentTimeMillis();
        // Negative when the broadcast time has already passed.
        long delayTime = notification.getBroadcastTime() - now;

        if (PreferenceCache.logDebugState(context)) {
            Logger.d(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        }
        long id = notification.getNotificationId();
        try {
            CacheDatabase db = CacheDatabase.getInstance(context);
            CacheEntry entry = db.findEntry(id, 0);
            // Re-adding an existing id overwrites it, resetting the count to 1 and status to 0 and
            // recording now as end time.
            if (entry != null) {
                db.updateEntry(id, 1, 0, 0, notification.toJSON(), notification.getBroadcastTime(), now);
            } else {
                db.insertEntry(id, 1, 0, 0, notification.toJSON(), notification.getBroadcastTime(), now);
            }
        } catch (Exception e) {
            // A storage failure is only logged; the method still returns true and may still post a
            // check.
            Logger.e(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + e.getMessage());
        }
        // Only notifications due within 300000 ms get a check now: one due in 240000 ms is posted,
        // one due in 600000 ms waits for a later refreshNotifications.
        if (delayTime < 1000 * 60 * 5) {
            scheduleCheck(notification.getNotificationId(), delayTime, 0);
        }
        return true;
    }

    public synchronized void clearAllNotifications(Context context) {
        Logger.dd(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());

        CacheDatabase db = CacheDatabase.getInstance(context);
        int[] ids = db.queryIds();

        // A null or empty id list makes this a no-op.
        if (ids == null || ids.length <= 0) {
            return;
        } else {
            Logger.d(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        }
        int len = ids.length;
        for (int i = 0; i < len; i++) {
            // Each id is removed from the table and its shown notification is cleared, in the same
            // order.
            db.deleteEntry(ids[i]);
            JPushInterface.clearNotificationById(this.context, ids[i]);
        }

    }

    // 重新安排 5 分钟内到期的通知
    public synchronized void refreshNotifications(Context context) {
        // Posts a check for each row that queryBetween returns for now and a five-minute window,
        // the same window addNotification uses.
        Logger.d(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        CacheDatabase db = CacheDatabase.getInstance(context);
        if (!db.acquire(false)){
            Logger.e("", StringResolver._se_v1("").intern());
            return;
        }
        Cursor cursor = null;
        try {
            long now = System.currentTimeMillis();
            cursor = db.queryBetween(now, 5 * 60 * 1000);
            if (cursor.moveToFirst()) {
                do {
                    CacheEntry entry;
                    // The delay is the start time minus now; this can duplicate a check already
                    // posted by addNotification, and the second one finds count 0 and only logs.
                    if ((entry = CacheDatabase.fromCursor(cursor)) != null)
                        scheduleCheck(entry.getId(), entry.getStartTime() - now, 0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.e(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + e);
        } finally {
            if (cursor != null) cursor.close();
            db.release(false);
        }
    }

    /**
     * Runs both scans off the main thread inside a CrashGuardTask.
     */
    public void loadNotifications(final Context context) {
        final String tip = StringResolver._se_v1("").intern();
        final String TAG = StringResolver._se_v1("").intern();
        Logger.d(TAG, tip);

        final String taskName = StringResolver._se_v1("").intern();
        JCoreHelper.futureExecutor(context, TAG, new CrashGuardTask(taskName) {
            @Override
            public void execute() {
                // Firing first delivers overdue rows at once and sets their count to 0, so any
                // check refreshNotifications then posts for them does nothing.
                fireDueNotifications(context);      // 唤醒所有到期通知
                refreshNotifications(context);      // 重载定时计划
            }
        });

    }
}
