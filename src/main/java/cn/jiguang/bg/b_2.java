/*
 * Hands the binder from a service connection to a waiting consumer through a one-slot blocking
 * queue, so the consumer thread can block on the queue until the connection callback delivers it.
 */
package cn.jiguang.bg;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log3.Logger2;

import java.util.concurrent.LinkedBlockingQueue;

public class b_2 implements ServiceConnection {

  /**
   * Capacity is 1, so put blocks while an earlier binder is still waiting to be taken.
   */
  public final LinkedBlockingQueue<IBinder> a = new LinkedBlockingQueue<IBinder>(1);

  @Override
  public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
    try {
      a.put(iBinder);
    } catch (Throwable e) {
      String msg = StringResolver._se_v1("").intern() + e.getMessage();
      Logger2.warn(StringResolver._se_v1("").intern(), msg);
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName componentName) {
  }
}
