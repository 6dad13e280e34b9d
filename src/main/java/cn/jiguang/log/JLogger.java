/*
 * Static logging facade: each method forwards to LogPrinter.print with the shared tag prefix, the
 * caller's key, a flag, an android.util.Log level and an optional throwable. The Remote variants
 * pass false for the flag where the others pass true.
 */
package cn.jiguang.log;

import android.util.Log;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log2.LogPrinter;

public class JLogger {

	private static String logTag = "";

	static {
		// The tag prefix stays "" unless the class's canonical name starts with the resolved
		// string, and any throwable is caught so class loading cannot fail here.
		try {
			//设置TAG的前置
			if (JLogger.class.getCanonicalName().startsWith(StringResolver._se_v1("").intern())) {
				logTag = StringResolver._se_v1("").intern();
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	public static void verbose(String key, String msg) {
		LogPrinter.print(logTag, key, true, Log.VERBOSE, msg, null);
	}

	public static void logException(String key, String msg, Throwable e) {
		LogPrinter.print(logTag, key, true, Log.WARN, msg, e);
	}

	public static void debug(String key, String msg) {
		LogPrinter.print(logTag, key, true, Log.DEBUG, msg, null);
	}

	
	public static void debugRemote(String key, String msg) {
		LogPrinter.print(logTag, key, false, Log.DEBUG, msg, null);
	}

	public static void infoRemote(String key, String msg) {
		LogPrinter.print(logTag, key, false, Log.INFO, msg, null);
	}

	/**
	 * Despite its name, this logs at Log.WARN, like logException; only fatal uses Log.ERROR.
	 */
	public static void error(String key, String msg) {
		LogPrinter.print(logTag, key, true, Log.WARN, msg, null);
	}

	public static void errorRemote(String key, String msg) {
		LogPrinter.print(logTag, key, false, Log.WARN, msg, null);
	}

	public static void fatal(String key, String msg) {
		LogPrinter.print(logTag, key, true, Log.ERROR, msg, null);
	}
}
