/*
 * Loads a native library when the class is first initialized and declares one native version
 * query. A load failure is only logged, so a later native call would fail.
 */
package cn.jiguang.dy;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log2.Logger2;

public class Protocol {
	private static final String TAG = "Protocol";

	public static final String soName = "jcore400";

	static {
		try {
			System.loadLibrary(StringResolver.resolve("").intern());
		} catch (Throwable e) {
			String message = StringResolver.resolve("").intern() + e;
			Logger2.error(StringResolver.resolve("").intern(), message);
		}
	}

	public native int getVersion(int isLog);
}
