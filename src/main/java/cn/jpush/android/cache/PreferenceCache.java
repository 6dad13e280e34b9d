/*
 * Keeps the SDK's settings in a private SharedPreferences file through one static handle that is
 * opened on first use, with one setter or getter for each stored value. Several getters read the
 * current file first. When that read gives the sentinel, they read a second private file and write
 * the found value back through a setter, so later reads can skip the fallback. setTimeoutSeconds
 * records a start time and a duration in milliseconds, which checkAndClearExpired and isInBackoff
 * later test against the clock. warnIfNotAllowed, logDebugState and isPushStopped turn the stored
 * int, a boolean and an Sp lookup into a single yes-or-no answer.
 */
package cn.jpush.android.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.helper.Logger;

public class PreferenceCache {
	/**
	 * Null until init runs; getPrefs opens it on first use, so callers never need to call init
	 * first.
	 */
	private static SharedPreferences prefs;

	public static void init(Context context) {
		prefs = context.getSharedPreferences(StringDecoder._se_v1("").intern(), Context.MODE_PRIVATE);
	}

	public static void setIntValue(Context context, int count) {
		// apply() updates the in-memory map at once and writes to disk in the background, so a
		// read through the same handle sees the new value immediately.
		getPrefs(context).edit().putInt(StringDecoder._se_v1("").intern(), count).apply();
	}

	private static SharedPreferences getPrefs(Context context) {
		if (null == prefs) {
			init(context);
		}
		return prefs;
	}

	public static void setTimeoutSeconds(Context context, long timeout_s) {
		final String _tag = StringDecoder._se_v1("").intern();
		// A negative duration is rejected with a warning and nothing is written; for example, -5
		// leaves any earlier window as it was.
		if (0 > timeout_s) {
			Logger.w(_tag, "");
			return;
		}
		// Caps the pause at 1800 seconds: a request of 3600 is stored as 1800, which becomes
		// 1,800,000 ms below.
		if (1800 < timeout_s) {
			Logger.i(_tag, "");
			timeout_s = 1800;
		}
		final long now_time = System.currentTimeMillis();
		// Both longs go through one editor and one apply, so the start time and the duration in
		// milliseconds are written together.
		getPrefs(context).edit()
			.putLong(StringDecoder._se_v1("").intern(), now_time)
			.putLong(StringDecoder._se_v1("").intern(), timeout_s * 1000).apply();
	}

	public static void setStringValue(Context context, String userId) {
		getPrefs(context).edit().putString(StringDecoder._se_v1("").intern(), userId).apply();
	}

	public static String getPrefixedString(Context context, String pattern) {
		final SharedPreferences prefs = getPrefs(context);
		final String prefix = StringDecoder._se_v1("").intern();
		// A missing key returns the empty default, which TextUtils.isEmpty treats the same as a
		// stored empty string.
		String valueNew = prefs.getString(prefix + pattern, "");
		if (TextUtils.isEmpty(valueNew)) {
			final SharedPreferences prefsOld = context.getSharedPreferences(StringDecoder._se_v1("").intern(), Context.MODE_PRIVATE);
			valueNew = prefsOld.getString(prefix + pattern, "");
			// The fallback result is copied into the current file even when it is also empty, so
			// an empty value is rewritten on every miss.
			setPrefixedString(context, pattern, valueNew);

		}
		return valueNew;
	}

	public static void setPrefixedString(Context context, String pattern, String value) {
		getPrefs(context).edit().putString(StringDecoder._se_v1("").intern() + pattern, value).apply();
	}

	public static void setBooleanValue(Context context, boolean downloadable) {
		getPrefs(context).edit().putBoolean(StringDecoder._se_v1("").intern(), downloadable).apply();
	}

	public static int getIntValue(Context context) {
		// Uses whatever Sp.reload returns and falls back to the shared handle only when that is
		// null.
		SharedPreferences prefs = Sp.reload(context, StringDecoder._se_v1("").intern());
		if (prefs == null) {
			prefs = getPrefs(context);
		}
		final String key = StringDecoder._se_v1("").intern();
		int by_up_plat = prefs.getInt(key, -1);
		// -1 means not found here; any stored value of 0 or more is returned at once.
		if (-1 < by_up_plat) {
			return by_up_plat;
		}
		prefs = context.getSharedPreferences(StringDecoder._se_v1("").intern(), Context.MODE_PRIVATE);
		// The fallback file defaults to 0 instead of -1, so a key that is absent there is stored
		// and returned as 0.
		by_up_plat = prefs.getInt(key, 0);
		setIntValue(context, by_up_plat);

		return by_up_plat;
	}

	public static void setLongValue(Context context, long paramStr) {
		getPrefs(context).edit().putLong(StringDecoder._se_v1("").intern(), paramStr).apply();
	}

	public static void setStringValue2(Context context, String versionName) {
		getPrefs(context).edit().putString(StringDecoder._se_v1("").intern(), versionName).apply();
	}

	public static void setBooleanValue2(Context context, boolean pwake) {
		getPrefs(context).edit().putBoolean(StringDecoder._se_v1("").intern(), pwake).apply();
	}

	public static boolean warnIfNotAllowed(Context context, int flag) {
		final String _tag = StringDecoder._se_v1("").intern();
		// The flag picks which checks run: 0 skips the stored-int check, 1 skips the boolean check
		// and 2 skips the Sp lookup. A failing check logs and returns true. For example, flag 1
		// with a stored int of 0 leaves the decision to Sp.get.
		if (0 != flag && 1 <= getIntValue(context)) {
			Logger.ww(_tag, StringDecoder._se_v1("").intern());
			return true;
		}
		if (1 != flag && getBooleanValue(context) == false) {
			Logger.ww(_tag, StringDecoder._se_v1("").intern());
			return true;
		}
		if (2 == flag || Sp.get(context, Key.UPSRegister()))
			return false;
		Logger.ww(_tag, StringDecoder._se_v1("").intern());
		return true;
	}

	public static long getLongValue(Context context, long param) {
		final SharedPreferences prefs = getPrefs(context);
		final String key = StringDecoder._se_v1("").intern();
		// -1 is the missing marker, so a stored -1 cannot be told apart from no entry and falls
		// through to the old file.
		long longValue = prefs.getLong(key, -1);
		// 如果新表没有值， 就取旧表中的值
		if (longValue == -1) {
			final SharedPreferences prefsOld = context.getSharedPreferences(StringDecoder._se_v1("").intern(), Context.MODE_PRIVATE);
			longValue = prefsOld.getLong(key, -1);
			if (longValue != -1) {
				setLongValue(context, longValue);
			}
		}
		// The caller's default comes back only when neither file has a value; for example, param
		// 300 with both files empty returns 300.
		return (longValue == -1) ? param : longValue;
	}

	public static void setIntValue2(Context context, int upsRetry) {
		getPrefs(context).edit().putInt(StringDecoder._se_v1("").intern(), upsRetry).apply();
	}

	public static void setStringValue3(Context context, String ModifiedSince) {
		getPrefs(context).edit().putString(StringDecoder._se_v1("").intern(), ModifiedSince).apply();
	}

	public static void setBooleanValue3(Context context, boolean enable) {
		getPrefs(context).edit().putBoolean(StringDecoder._se_v1("").intern(), enable).apply();
	}

	public static boolean getBooleanValue(Context context) {
		// Defaults to true, so an unset value passes the boolean check in warnIfNotAllowed and
		// logDebugState.
		return getPrefs(context).getBoolean(StringDecoder._se_v1("").intern(), true);

	}

	public static void setIntValue3(Context context, int upsRetry) {
		getPrefs(context).edit().putInt(StringDecoder._se_v1("").intern(), upsRetry).apply();
	}

	public static void setBooleanValue4(Context context, boolean upsRetry) {
		getPrefs(context).edit().putBoolean(StringDecoder._se_v1("").intern(), upsRetry).apply();
	}

	public static boolean logDebugState(Context context) {
		// Runs the same three checks in the same order as warnIfNotAllowed does with a flag
		// outside 0 to 2, but logs at debug level.
		final int dbg_point = getIntValue(context);
		final String _tag = StringDecoder._se_v1("").intern();
		if (1 <= dbg_point) {
			Logger.dd(_tag, StringDecoder._se_v1("").intern());
			return true;
		}
		if (getBooleanValue(context) == false) {
			Logger.dd(_tag, StringDecoder._se_v1("").intern());
			return true;
		}
		if (Sp.get(context, Key.UPSRegister())) {
			return false;
		}
		Logger.dd(_tag, StringDecoder._se_v1("").intern());

		return true;
	}

	public static int getIntValueOrDefault(Context context, int paramStr) {
		final SharedPreferences prefs = getPrefs(context);
		final String key = StringDecoder._se_v1("").intern();
		int value = prefs.getInt(key, -1);
		if (value == -1) {
			final SharedPreferences prefsOld = context.getSharedPreferences(StringDecoder._se_v1("").intern(), Context.MODE_PRIVATE);
			value = prefsOld.getInt(key, -1);
			if (value != -1) {
				setIntValue3(context, value);
			}
		}

		// As in getLongValue, the default is returned only when both files give -1, and a value
		// found in the old file is copied forward through setIntValue3.
		return (value == -1) ? paramStr : value;
	}

	public static String getStringValue(Context context) {
		// Unlike the other string getters, this returns null when unset, so callers must handle
		// null.
		return getPrefs(context).getString(StringDecoder._se_v1("").intern(), null);
	}

	public static void setStringValue4(Context context, String sso) {
		getPrefs(context).edit().putString(StringDecoder._se_v1("").intern(), sso).apply();
	}

	public static void setBooleanValue5(Context context, boolean enable) {
		getPrefs(context).edit().putBoolean(StringDecoder._se_v1("").intern(), enable).apply();
	}

	public static void setStringValue5(Context context, String cachedSsoConfig) {
		getPrefs(context).edit().putString(StringDecoder._se_v1("").intern(), cachedSsoConfig).apply();
	}

	public static void setBooleanValue6(Context context, boolean doPEvent) {
		getPrefs(context).edit().putBoolean(StringDecoder._se_v1("").intern(), doPEvent).apply();
	}

	public static boolean getBooleanValue2(Context context) {
		return getPrefs(context).getBoolean(StringDecoder._se_v1("").intern(), true);
	}

	public static String getStringValue2(Context context) {
		return getPrefs(context).getString(StringDecoder._se_v1("").intern(), "");
	}

	public static String getStringValue3(Context context) {
		return getPrefs(context).getString(StringDecoder._se_v1("").intern(), "");
	}

	public static int getNotificationNum(Context mContext) {
		// Falls back to JPushInterface.DEFAULT_NOTIFICATION_NUM when no count has been stored.
		return getPrefs(mContext).getInt(StringDecoder._se_v1("").intern(), JPushInterface.DEFAULT_NOTIFICATION_NUM);
	}

	//若已过期 返回true 否则返回false
	public static boolean checkAndClearExpired(final Context context) {
		final String expireKey = StringDecoder._se_v1("").intern();
		long expire_time = getPrefs(context).getLong(expireKey, -1);
		// A duration above 1800 s in milliseconds is treated as 0, so such a window counts as
		// expired unless the start time equals the current time exactly.
		if (expire_time > 1800 * 1000) {
			expire_time = 0;
		}
		final String timeKey = StringDecoder._se_v1("").intern();
		final long cur_time = getPrefs(context).getLong(timeKey, -1);
		// Unless both values are present there is no window; that reads as not expired, and
		// nothing is cleared.
		if (expire_time == -1 || cur_time == -1) {
			return false;
		}
		final long delta = System.currentTimeMillis() - cur_time;
		// Example: start 10,000, duration 60,000 and now 50,000 give a delta of 40,000, so it
		// returns false; now 80,000 gives 70,000 and clears. A negative delta, where the clock is
		// behind the start, also counts as expired.
		if (delta >= 0 && delta <= expire_time) {
			return false;
		}

		// Resets both entries to -1, so later calls return early at the missing-value check.
		getPrefs(context).edit().putLong(timeKey, -1).putLong(expireKey, -1).apply();
		Logger.w(StringDecoder._se_v1("").intern(), StringDecoder._se_v1("").intern());

		return true;
	}

	public static boolean isPushStopped(Context context) {
		// Stopped means the int from getIntValue is at least 1, the same test warnIfNotAllowed
		// applies first.
		return getIntValue(context) >= 1;
	}

	// The app's silence window; nothing in the program sets one, so there is none ("").
	public static String getSilenceTime(Context context) {
		return "";
	}

	// The app's push-time setting; nothing in the program sets one, so there is none ("").
	public static String getPushTime(Context context) {
		return "";
	}

	// The server asked for a pause (setTimeoutSeconds) and it has not run out yet.
	public static boolean isInBackoff(Context context) {
		// The stored check is needed because checkAndClearExpired also returns false when nothing
		// is stored, which on its own would read as an active pause.
		boolean stored = getPrefs(context).getLong(StringDecoder._se_v1("").intern(), -1) != -1;
		return stored && !checkAndClearExpired(context);
	}

	public static boolean getBooleanValue3(Context context) {
		// This getter and getBooleanValue5 default to false when unset, while the other boolean
		// getters default to true.
		return getPrefs(context).getBoolean(StringDecoder._se_v1("").intern(), false);
	}

	public static String getStringValue4(Context context) {
		return getPrefs(context).getString(StringDecoder._se_v1("").intern(), "");
	}

	public static String getStringValue5(Context context) {
		return getPrefs(context).getString(StringDecoder._se_v1("").intern(), "");
	}

	public static boolean getBooleanValue4(Context context) {
		return getPrefs(context).getBoolean(StringDecoder._se_v1("").intern(), true);
	}

	public static boolean getBooleanValue5(Context context) {
		return getPrefs(context).getBoolean(StringDecoder._se_v1("").intern(), false);
	}

	public static boolean getBooleanValue6(Context context) {
		return getPrefs(context).getBoolean(StringDecoder._se_v1("").intern(), true);
	}
}
