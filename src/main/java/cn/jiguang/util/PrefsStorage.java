/*
 * Stores string values in one private SharedPreferences file, passing them through
 * CipherUtils.encryptToBase64 on save and CipherUtils.decryptBytes on read, with a key and IV
 * base64-decoded at class load. Entries are keyed by prefix + key + separator + cacheId. saveValue
 * can report its progress for that cacheId through ReportManager.
 */
package cn.jiguang.util;

import android.content.Context;
import android.content.SharedPreferences;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.cache2.CacheManager;
import cn.jiguang.encode.BytesEncoder;
import cn.jiguang.report5.EventType;
import cn.jiguang.log.JLogger;
import cn.jiguang.dy.ReportManager;

public class PrefsStorage {

	private static SharedPreferences prefs;
	private static final String prefsName = StringUtils.base64Decode(StringResolver._se_v1("").intern());
	private static final String keyPrefix = StringUtils.base64Decode(StringResolver._se_v1("").intern());
	private static final String secretKey = StringUtils.base64Decode(StringResolver._se_v1("").intern());
	public static final String cipherIv = StringUtils.base64Decode(StringResolver._se_v1("").intern());
	public static final String emptyDigest = BytesEncoder.encode(new byte[]{});

    public static String readValue(Context context, int cacheId, String key) {
		// The SharedPreferences handle is opened lazily on first use and then kept for the rest of
		// the process.
		if (null == prefs) {
			prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		}
		String res = prefs.getString(keyPrefix + key + StringResolver._se_v1("").intern() + cacheId, "");
		String logTag = StringResolver._se_v1("").intern();
		JLogger.debug(logTag, StringResolver._se_v1("").intern() + res);
		// A missing entry returns "" without decryption; if decryption throws, the stored string
		// is returned unchanged.
		if (!"".equals(res)) {
			try {
				res  = new String(CipherUtils.decryptBytes(res, secretKey, cipherIv));
			} catch (Exception e) {
				JLogger.debug(logTag, StringResolver._se_v1("").intern());
			}
		}
		JLogger.debug(logTag, StringResolver._se_v1("").intern());
        return res;
    }

	public static void saveValue(Context context, int cacheId, String key, String value,
			boolean report) {
		String logTag = StringResolver._se_v1("").intern();
		// version stays -1 when report is false, and only the report calls read it.
		int version = -1;
		// Reports are sent with status 0 before writing, 2 if encryption throws, and 1 after the
		// commit, followed by a PUSH_RECEIVED report with status 1.
		if (report) {
			version = CacheManager.getInstance().getCacheVersion(context, cacheId);
			ReportManager.getInstance().report(context, cacheId, version,
					EventType.PUSH_FAILED, 0, null);
		}
		if (null == prefs) {
			prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		}
		try {
			JLogger.debug(logTag, StringResolver._se_v1("").intern());
			value = CipherUtils.encryptToBase64(value.getBytes(), secretKey, cipherIv);
			JLogger.debug(logTag, StringResolver._se_v1("").intern() + value);
		} catch (Throwable th) {
			JLogger.fatal(logTag, StringResolver._se_v1("").intern() + th.getMessage());
			if (report) {
				ReportManager.getInstance().report(context, cacheId, version,
						EventType.PUSH_FAILED, 2, th.getMessage());
			}
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(keyPrefix + key + StringResolver._se_v1("").intern() + cacheId, value);
		// commit writes synchronously, so the value is on disk by the time saveValue returns.
		editor.commit();
		if (report) {
			ReportManager.getInstance().report(context, cacheId, version,
					EventType.PUSH_FAILED, 1, null);
			ReportManager.getInstance().report(context, cacheId, version,
					EventType.PUSH_RECEIVED, 1, null);
		}
	}
}
