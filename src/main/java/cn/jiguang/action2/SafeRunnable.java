/*
 * Wraps a subclass's execute() so that, while it runs, any exception that escapes it on the
 * current thread is reported to EventBridge and logged along with taskName. run() installs the
 * handler, calls execute(), then clears it. If execute() throws, the clearing step is skipped and
 * the handler stays on that thread.
 */
package cn.jiguang.action2;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.action4.EventBridge;
import cn.jiguang.log3.Logger2;

public abstract class SafeRunnable implements Runnable {
  protected String taskName;

  // Reports and logs exceptions that escape the task while it runs.
  private Thread.UncaughtExceptionHandler uncaughtHandler = new Thread.UncaughtExceptionHandler() {
    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
      EventBridge.reportCrash(thread, exception);
      // A null thread leaves the name and id parts of the message empty instead of failing.
      Logger2.error("", new StringBuilder().append(StringResolver._se_v1("").intern()).append(taskName).append(StringResolver._se_v1("").intern()).append(thread != null ? thread.getName() : "").append(StringResolver._se_v1("").intern()).append(thread != null ? (Object) Long.valueOf(thread.getId()) : "").append("").append(exception).toString());
    }
  };

  protected SafeRunnable() {
  }

  @Override
  public void run() {
    Thread.currentThread().setUncaughtExceptionHandler(uncaughtHandler);
    execute();
    Thread.currentThread().setUncaughtExceptionHandler(null);
  }

  public abstract void execute();
}
