/*
 * Wraps a subclass's execute() so that, while it runs on the current thread, any uncaught
 * throwable is reported as an event with code 93 and then logged with the task's tag, the thread's
 * name and its id.
 */
package cn.jpush.android.appinfo;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.api.JCoreManager;
import cn.jpush.android.helper.Logger;

public abstract class CrashGuardTask implements Runnable {

	protected String tag;

	private Thread.UncaughtExceptionHandler uncaughtHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(final Thread t, final Throwable e) {
			JCoreManager.onEvent(null, StringResolver._se_v1("").intern(), 93, null, null, t, e);

			String msg = StringResolver._se_v1("").intern() + tag + StringResolver._se_v1("").intern()
					+ (t != null ? t.getName() : "") + StringResolver._se_v1("").intern()
					+ (t != null ? (Object) Long.valueOf(t.getId()) : "") + StringResolver._se_v1("").intern() + e;
			Logger.e(StringResolver._se_v1("").intern(), msg);
		}
	};

	protected CrashGuardTask() {
	}

	protected CrashGuardTask(String tag) {
		this.tag = tag;
	}

	public abstract void execute();

	@Override
	public void run() {
		// The handler is installed only around execute(). Clearing it afterwards returns the
		// thread to its thread group's default handling, but that step is reached only when
		// execute() returns normally.
		Thread.currentThread().setUncaughtExceptionHandler(uncaughtHandler);
		execute();
		Thread.currentThread().setUncaughtExceptionHandler(null);
	}
}
