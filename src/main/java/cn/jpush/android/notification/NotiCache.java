/*
 * Keeps two stored lists of notification message ids, read and written through Sp under keys from
 * Key. The first is a JSON list of cancelled ids, each stamped with a time. markCancelled and
 * checkCancelMatch each reload it, drop entries older than one day, and write back any change. The
 * second is a delimited list of shown ids, loaded once into an in-memory queue on first use.
 * addShown caps that queue at 70 entries and rewrites the stored list on every add.
 */
package cn.jpush.android.notification;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.cache.Key;
import cn.jpush.android.cache.Sp;
import cn.jpush.android.helper.ErrorReporter;
import cn.jpush.android.helper.Logger;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotiCache {

	/**
	 * In-memory copy of the shown ids, null until initShown fills it. FIFO order means poll drops
	 * the oldest id.
	 */
	private static Queue<String> shown;

	/**
	 * Guards the lazy creation of shown and each add-and-rewrite step in addShown.
	 */
	private static final Object lock = new Object();

	/**
	 * Returns an empty array rather than null when nothing is stored or the text fails to parse,
	 * so callers can iterate directly.
	 */
	private static JSONArray loadCancelList(Context context) {
		String TAG = StringResolver._se_v1("").intern();

		String content = Sp.get(context, Key.NotiCancel());
		JSONArray list = null;

		if (!TextUtils.isEmpty(content)) {
			try {
				Logger.d(TAG, StringResolver._se_v1("").intern() + content);
				list = new JSONArray(content);
			} catch (Throwable e) {
				Logger.w(TAG, StringResolver._se_v1("").intern() + e);
			}
		}

		return list != null ? list : new JSONArray();
	}

	/**
	 * Rebuilds the cancel list. A stored entry whose id is in ids gets its time reset to now,
	 * entries 86400000 ms (24 h) old or older are dropped, and ids not already stored are appended
	 * with the current time. Example: stored [{a,t0}], ids [a,b], now = t0 + two days; a is
	 * refreshed to now and kept, and b is appended, giving two entries.
	 */
	public static void markCancelled(Context context, List<String> ids) {
		String TAG = StringResolver._se_v1("").intern();

		try {
			JSONArray cancelled = loadCancelList(context);
			JSONArray newList = new JSONArray();
			long now = System.currentTimeMillis();
			int len = cancelled.length();
			String fMsg = StringResolver._se_v1("").intern();
			String fTime = StringResolver._se_v1("").intern();

			for (int i = 0; i < len; i++) {
				JSONObject obj = cancelled.getJSONObject(i);
				String msg = obj.getString(fMsg);

				// remove takes the matched id out of the caller's list. The later loop then
				// appends only ids not yet stored, and the list passed in is changed.
				if (ids != null && ids.remove(msg)) {
					obj.put(fTime, now);
				}

				// entries are kept for one day
				if (now < obj.getLong(fTime) + 86400000L) {
					newList.put(obj);
				}
			}

			if (ids != null) {
				for (String msg : ids) {
					JSONObject obj = new JSONObject();
					obj.put(fTime, now);
					obj.put(fMsg, msg);
					newList.put(obj);
				}
			}

			// An empty result is stored as null rather than as an empty JSON array.
			String newContent = newList.length() > 0 ? newList.toString() : null;
			Logger.d(TAG, StringResolver._se_v1("").intern() + newContent);
			Sp.set(context, Key.NotiCancel().set(newContent));
		} catch (Throwable e) {
			Logger.w(TAG, StringResolver._se_v1("").intern() + e);
		}
	}

	/**
	 * Checks the shown-id queue, not the cancel list, with a linear contains after loading the
	 * queue on first use.
	 */
	public static boolean isCancelled(Context context, String msgId) {
		initShown(context);

		return shown.contains(msgId);
	}

	/**
	 * Returns true if msgId1 or msgId2 matches an entry younger than one day. It reports code 1032
	 * when the match is on msgId1 and 1033 when it is on msgId2, and only the first match is
	 * reported. Any exception yields false.
	 */
	public static boolean checkCancelMatch(Context context, String msgId1, String msgId2) {
		String TAG = StringResolver._se_v1("").intern();

		try {
			JSONArray cancelled = loadCancelList(context);

			if (cancelled == null || cancelled.length() == 0) {
				return false;
			}

			JSONArray newList = new JSONArray();
			long now = System.currentTimeMillis();
			boolean found = false;
			int len = cancelled.length();

			for (int i = 0; i < len; i++) {
				JSONObject obj = cancelled.getJSONObject(i);
				if (now < obj.getLong(StringResolver._se_v1("").intern()) + 86400000L) {
					newList.put(obj);

					// After a match, the loop keeps running only to prune expired entries.
					if (found == false) {
						String msg = obj.getString(StringResolver._se_v1("").intern());

						if (!TextUtils.isEmpty(msgId1) && msgId1.equals(msg)) {
							ErrorReporter.report(msgId1, 1032, context);
							found = true;
						} else if (!TextUtils.isEmpty(msgId2) && msgId2.equals(msg)) {
							ErrorReporter.report(msgId1, 1033, context);
							found = true;
						}
					}
				}
			}

			// Writes back only when expired entries were removed; comparing lengths is enough
			// because this loop never adds entries.
			if (newList.length() != cancelled.length()) {
				String newContent = newList.length() > 0 ? newList.toString() : null;
				Logger.d(TAG, StringResolver._se_v1("").intern() + newContent);
				Sp.set(context, Key.NotiCancel().set(newContent));
			}

			return found;
		} catch (Throwable e) {
			Logger.w(TAG, StringResolver._se_v1("").intern() + e);
		}

		return false;
	}

	/**
	 * The outer null test skips the lock after the first load, and the inner test stops a second
	 * thread from loading again. Empty pieces after the split, such as the one after the trailing
	 * delimiter, are skipped.
	 */
	private static void initShown(Context context)
	{
		if (shown == null) {
			synchronized (lock) {

				if (shown == null) {
					shown = new ConcurrentLinkedQueue<String>();

					String content = Sp.get(context, Key.NotiShow());

					if (!TextUtils.isEmpty(content)) {
						String[] split = content.split(StringResolver._se_v1("").intern());

						for (String msg : split) {
							if (!TextUtils.isEmpty(msg)) {
								shown.offer(msg);
							}
						}
					}
				}
			}
		}
	}

	public static void addShown(Context context, String msgId)
	{
		try {
			initShown(context);

			if (TextUtils.isEmpty(msgId)) {
				return;
			}

			synchronized (lock) {
				// keep at most 70 entries, dropping the oldest
				if (shown.size() >= 70) {
					shown.poll();
				}

				// The whole queue is rewritten with a delimiter after every id, including the
				// last; the empty piece this leaves is skipped again by initShown.
				shown.offer(msgId);

				StringBuilder b = new StringBuilder();

				for (String msg : shown) {
					b.append(msg + StringResolver._se_v1("").intern());
				}

				Sp.set(context, Key.NotiShow().set(b.toString()));
			}
		} catch (Throwable t) {
			// Any failure is only logged along with the id; the in-memory queue may already hold
			// it.
			Logger.e(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + msgId);
		}
	}
}
