/*
 * Keeps a queue of timed notification work, stored as JSON through Sp. Each item either shows a
 * notification at a given time or cancels a shown notification by request code. schedule reloads
 * the stored queue, merges one new item in by time, and passes every item to processItem. It keeps
 * the items that are not yet due, saves them, and arms a single alarm for the first remaining one.
 * A shown notification with a future expiry re-enters the queue as a cancel item at that time.
 * Items flagged deferred are kept out of storage and held in memory until the next load.
 */
package cn.jpush.android.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.appinfo.DateUtils;
import cn.jpush.android.cache.Key;
import cn.jpush.android.cache.Sp;
import cn.jpush.android.cache2.PushMessage;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.service.SchedulerReceiver;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Scheduler for received notifications
 */
public class NotiScheduler {

	/**
	 * Two kinds of item: a notification item (isNotification true, carrying a PushMessage) or a
	 * cancel item (carrying requestCode). Only the notification constructor can set deferred.
	 */
	public static class ScheduledItem {

		private boolean isNotification;
		private long time;
		private int requestCode;
		private PushMessage notification;
		private boolean deferred;

		public ScheduledItem(long time, int requestCode) {
			this.time = time;
			this.isNotification = false;
			this.requestCode = requestCode;
		}

		public ScheduledItem(long time, PushMessage message, boolean deferred) {
			this.time = time;
			this.isNotification = true;
			this.notification = message;
			this.deferred = deferred;
		}

		/**
		 * Restores an item from toJson output. A failure leaves the remaining fields at their
		 * defaults, and time 0 makes the item due at once. deferred is not read, so items loaded
		 * from storage are never deferred.
		 */
		public ScheduledItem(JSONObject json) {
			try {
				this.time = json.getLong(StringResolver._se_v1("").intern());
				this.isNotification = json.optBoolean(StringResolver._se_v1("").intern());

				String msg = json.optString(StringResolver._se_v1("").intern());

				if (!TextUtils.isEmpty(msg)) {
					this.notification = PushMessage.fromJson(msg);
				}

				this.requestCode = json.optInt(StringResolver._se_v1("").intern());
			} catch (Throwable ignored) {
			}
		}

		/**
		 * Notification items store the message as a JSON string and cancel items store the request
		 * code; deferred is not written. Returns null on any error.
		 */
		public JSONObject toJson() {
			try {
				JSONObject json = new JSONObject();
				json.put(StringResolver._se_v1("").intern(), time);
				json.put(StringResolver._se_v1("").intern(), isNotification);

				if (isNotification) {
					json.put(StringResolver._se_v1("").intern(), notification != null ? notification.toJsonString() : null);
				} else {
					json.put(StringResolver._se_v1("").intern(), requestCode);
				}

				return json;
			} catch (Throwable e) {
				return null;
			}
		}

		@Override
        public String toString() {
            return StringResolver._se_v1("").intern() + time + StringResolver._se_v1("").intern() + isNotification + StringResolver._se_v1("").intern() + notification + StringResolver._se_v1("").intern() + requestCode + StringResolver._se_v1("").intern() + deferred + "";
        }

	}

	/**
	 * Sorts ascending by time. Equal times compare as 0, so Collections.sort, being stable, keeps
	 * their existing order.
	 */
	private final Comparator<ScheduledItem> byTime = new Comparator<ScheduledItem>() {

		@Override
		public int compare(ScheduledItem o1, ScheduledItem o2) {
			return o1.time < o2.time ? -1 : (o1.time == o2.time ? 0 : 1);
		}

	};

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile NotiScheduler instance;

	private NotiScheduler() {}

	public static NotiScheduler getInstance() {
		if (instance == null) {
			synchronized (NotiScheduler.class) {
				if (instance == null) {
					instance = new NotiScheduler();
				}
			}
		}
		return instance;
	}

	/**
	 * pending is the working queue, replaced on every loadItems and schedule. deferred holds items
	 * flagged deferred between save and the next loadItems.
	 */
	private LinkedList<ScheduledItem> pending;
	private LinkedList<ScheduledItem> deferred;

	/**
	 * Handles one item. An item whose message status matches a set value is skipped, and an item
	 * not yet due goes back on the queue. A due notification item is dropped if it has no message
	 * or its ids match the cancel list; otherwise it is shown or cancelled according to its
	 * expiry. A due cancel item cancels by request code. Only requeued items survive the pass.
	 */
	private static void processItem(Context context, LinkedList<ScheduledItem> queue, long now, ScheduledItem item) {
		if (item == null) {
			return;
		}
		String tag = StringResolver._se_v1("").intern();

		PushMessage notification = item.notification;

		if (notification != null && TextUtils.equals(item.notification.status, StringResolver._se_v1("").intern())) {
			Logger.d(tag, "");
			return;
		}

		// Not-yet-due items are appended, so the new queue keeps the order in which schedule
		// passes items in.
		if (item.time > now) {
			queue.add(item);
			return;
		}

		if (item.isNotification) {
			if (item.notification == null
					|| NotiCache.checkCancelMatch(context, item.notification.msgId, item.notification.cachedKey)) {
				Logger.d(tag, "" + item + "");
				return;
			}

			// A parsed deadline of 0 or less means no expiry, so the notification is only shown. A
			// deadline already past cancels its id without showing. A future deadline shows it and
			// queues a cancel item; for example, a deadline of now + 3600000 shows it now and
			// cancels it an hour later.
			long deadline = DateUtils.parseTime(item.notification.expireTime);
			// The same derived id is used both for the queued cancel item and for the immediate
			// cancel.
			int requestCode = ActionRouter.toNotificationId(item.notification);

			if (deadline <= 0) {
				Logger.d(tag, StringResolver._se_v1("").intern() + item);
				ActionRouter.DispatchTask.dispatch(context, item.notification);
			} else if (deadline <= now) {
				Logger.d(tag, StringResolver._se_v1("").intern() + item);
				ActionRouter.cancelById(context, requestCode);
			} else {
				Logger.d(tag, StringResolver._se_v1("").intern() + item);
				ActionRouter.DispatchTask.dispatch(context, item.notification);
				queue.add(new ScheduledItem(deadline, requestCode));
			}
		} else {
			Logger.d(tag, StringResolver._se_v1("").intern() + item);
			ActionRouter.cancelById(context, item.requestCode);
		}
	}

	/**
	 * Every call builds the same PendingIntent, with fixed request code 1000 and the same action.
	 * AlarmManager therefore replaces any earlier alarm, and only one is pending at a time.
	 */
	private void scheduleAlarm(Context context, ScheduledItem item) {
		String tag = StringResolver._se_v1("").intern();

		try {
			Logger.d(tag, StringResolver._se_v1("").intern() + item);

			Intent intent = new Intent(context, SchedulerReceiver.class);
			intent.setAction(StringResolver._se_v1("").intern());
			PendingIntent alarm = PendingIntent.getBroadcast(context, 1000, intent,
					PendingIntent.FLAG_IMMUTABLE);

			AlarmManager mgr = (AlarmManager) context.getSystemService(StringResolver._se_v1("").intern());

			if (mgr != null) {
				// From API 19, setWindow lets the system deliver within 300 ms after the time;
				// earlier versions use set.
				if (Build.VERSION.SDK_INT >= 19) {
					mgr.setWindow(AlarmManager.RTC_WAKEUP, item.time, 300, alarm);
				} else {
					mgr.set(AlarmManager.RTC_WAKEUP, item.time, alarm);
				}

				Logger.d(tag, StringResolver._se_v1("").intern()
						+ DateUtils.getFormat(StringResolver._se_v1("").intern()).format(new Date(item.time)));
			}
		} catch (Throwable e) {
			Logger.ww(tag, StringResolver._se_v1("").intern() + e);
		}
	}

	/**
	 * Rebuilds pending from storage, discarding the previous in-memory list. If parsing fails
	 * partway, the items read so far are kept. Deferred items are merged in, and the list sorted,
	 * only when there are any.
	 */
	public void loadItems(Context context) {
		pending = new LinkedList<ScheduledItem>();

		if (deferred == null) {
			deferred = new LinkedList<ScheduledItem>();
		}

		String strItems = Sp.get(context, Key.NotiSchedule());

		if (!TextUtils.isEmpty(strItems)) {
			try {
				JSONArray items = new JSONArray(strItems);

				for (int i = 0; i < items.length(); i++) {
					pending.add(new ScheduledItem(items.getJSONObject(i)));
				}
			} catch (Throwable ignored) {

			}
		}

		if (deferred.size() > 0) {
			pending.addAll(deferred);
			deferred.clear();
			Collections.sort(pending, byTime);
		}
	}

	/**
	 * synchronized makes runs on the singleton one at a time. The new item is processed just
	 * before the first stored item with a later time. A null insert only reprocesses the stored
	 * queue.
	 */
	public synchronized void schedule(Context context, ScheduledItem insert) {
		loadItems(context);

		LinkedList<ScheduledItem> newQ = new LinkedList<ScheduledItem>();
		long now = System.currentTimeMillis();
		boolean isInserted = insert != null;

		for (ScheduledItem old : pending) {
			// Strict comparison places a new item after stored items with an equal time.
			if (isInserted && old.time > insert.time) {
				processItem(context, newQ, now, insert);
				isInserted = false;
			}

			processItem(context, newQ, now, old);
		}

		if (isInserted) {
			processItem(context, newQ, now, insert);
		}

		pending = newQ;

		save(context);

		// An empty queue arms no alarm here.
		if (!newQ.isEmpty()) {
			scheduleAlarm(context, newQ.getFirst());
		}
	}

	/**
	 * Non-deferred items are written as a JSON array. Deferred items are added to the deferred
	 * list instead, and they also stay in pending until the next loadItems.
	 */
	public void save(Context context) {
		if (pending != null) {
			JSONArray array = new JSONArray();

			for (ScheduledItem item : pending) {
				if (item.deferred) {
					deferred.add(item);
				} else {
					array.put(item.toJson());
				}
			}

			String json = array.toString();

			Collections.sort(pending, byTime);
			Sp.set(context, Key.NotiSchedule().set(json));
		}
	}

}
