/*
 * Receives the bind callbacks for a LocationClient and writes the connection state straight into
 * that client's package-private fields. On connect it wraps the binder in a Messenger and marks
 * the client bound. It then either queues message 2 to unbind, or registers with message 11 and
 * queues a request. On disconnect it clears the messenger and the bound flag.
 */
package app.place;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import apkmanager.stringen.v1.StringResolver;

/**
 * ServiceConnection 实现类，获取 Service Messenger 实例
 */
class BoundServiceConnection implements ServiceConnection {
	final LocationClient owner;

	/**
	 * ServiceConnection 构造函数
	 */
	BoundServiceConnection(LocationClient client) {
		owner = client;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		owner.serviceMessenger = new Messenger(service);
		if (owner.serviceMessenger == null) {
			return;
		}
		owner.bound = true;

		Log.d(	StringResolver._se_v1("").intern(),
				StringResolver._se_v1("").intern());

		// stop() can run while the bind is still pending, so message 2 lets the handler thread
		// unbind instead of registering.
		if (owner.stopped) {
			owner.handler.obtainMessage(2).sendToTarget();
			return;
		}

		try {
			Message msg2 = Message.obtain(null, 11);
			msg2.replyTo = owner.replyMessenger;
			msg2.setData(owner.buildOptionsBundle());

			owner.serviceMessenger.send(msg2);// 发送信息给远端
			owner.bound = true;

			// Message 4 makes the client's handler issue its first location request right after
			// registering.
			if (owner.options != null) {
				owner.handler.obtainMessage(4).sendToTarget();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		// With the messenger null, requestLocation and the handler's request and options paths
		// skip sending until a new connection arrives.
		owner.serviceMessenger = null;
		owner.bound = false;
	}
}
