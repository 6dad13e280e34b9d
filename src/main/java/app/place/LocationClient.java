package app.place;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import app.location.LocationCollector;
import apkmanager.stringen.v1.StringResolver;

import java.util.ArrayList;

public final class LocationClient implements LocationCollector.LocationCallback {
	/**
	 * Passed to the service as an intent extra
	 */
	private boolean serviceFlag;

	/**
	 * The messenger that receives the replies of the service
	 */
	final Messenger replyMessenger;

	/**
	 * The binding to call the service
	 */
	Messenger serviceMessenger = null;

	/**
	 * The handler for all events in the class
	 */
	ServiceHandler handler;

	private long lastSendTime = 0;

	private String packageName = null;

	/**
	 * The request parameters (scan interval, etc)
	 */
	LocationConfig options = new LocationConfig();

	/**
	 * Indicates that the service is bound
	 */
	boolean bound = false;

	/**
	 * The context that owns the service
	 */
	Context context = null;

	/**
	 * The list of listeners
	 */
	private ArrayList<LocationListener2> listeners = null;

	private PlaceRecord state = null;

	/**
	 * Indicates that a request for location has been made
	 * and we are awaiting a response
	 */
	private boolean awaitingReply = false;

	/**
	 * Set when the caller has explicitly requested a location
	 */
	private boolean requestPending = false;

	/**
	 * Set when a delay is scheduled before a call to the
	 * service will be made
	 */
	private boolean delayScheduled = false;

	/**
	 * The wrapper runnable for updating the location
	 */
	private LocationRequestTask delayedTask = null;

	private boolean suspended = false;

	/**
	 * The lock for synchronization
	 */
	private final Object lock = new Object();

	/**
	 * Indicates when the last time we got a location
	 * of type 61 from the service
	 */
	private long lastLocationTime = 0;

	/**
	 * Indicates when the listeners were last notified
	 */
	private long lastPollTime = 0;

	/**
	 * The key derived from the package name
	 */
	private String clientKey = null;

	private boolean coldStart = false;

	/**
	 * Indicates that we are instructed to stop and
	 * remove all requests
	 */
	boolean stopped = true;

	/**
	 * True until the first start
	 */
	Boolean firstStart = true;
	/**
	 * The ref to the location collector
	 */
	LocationCollector lastLocation = null;

	/**
	 * Set when a record of type 161 arrives before the service is ready
	 */
	private boolean gotFirstFix = false;

	/**
	 * Set once the first location message of the service has been received
	 */
	private boolean serviceReady = false;


	private ServiceConnection serviceConnection = new BoundServiceConnection(this);

	private HandlerThread handlerThread;

	private class LocationRequestTask implements Runnable {
		@Override
		public void run() {
			synchronized (lock) {
				delayScheduled = false;
				if (serviceMessenger == null || replyMessenger == null) {
					return;
				}
				if (listeners == null || listeners.size() < 1) {
					return;
				}
				if(requestPending){
					if(delayedTask==null){
						delayedTask = new LocationRequestTask();
					}
					handler.postDelayed(delayedTask, options.scanInterval);
				}
				else{
					handler.obtainMessage(4).sendToTarget();
				}
			}
		}
	}

	/**
	 * Fills up the bundle with the options for the service
	 *
	 * @return the bundle, null if there are no options
	 */
	final Bundle buildOptionsBundle() {
		if (options == null) {
			return null;
		}
		Bundle b = new Bundle();
		b.putString(StringResolver._se_v1("").intern(), packageName);
		b.putString(StringResolver._se_v1("").intern(), options.source);
		b.putString(StringResolver._se_v1("").intern(), options.title);
		b.putString(StringResolver._se_v1("").intern(), options.category);
		b.putBoolean(StringResolver._se_v1("").intern(), options.enabled);
		b.putBoolean(StringResolver._se_v1("").intern(), options.notifyOnChange);
		b.putBoolean(StringResolver._se_v1("").intern(), options.cacheDisabled);
		b.putInt(StringResolver._se_v1("").intern(), options.scanInterval);
		b.putInt(StringResolver._se_v1("").intern(), options.timeout);
		b.putInt(StringResolver._se_v1("").intern(), options.priority);
		b.putBoolean(StringResolver._se_v1("").intern(), false);
		b.putBoolean(StringResolver._se_v1("").intern(), false);
		b.putBoolean(StringResolver._se_v1("").intern(), options.needAddress);
		b.putBoolean(StringResolver._se_v1("").intern(), options.needDescription);
		b.putBoolean(StringResolver._se_v1("").intern(), options.needStreet);
		b.putBoolean(StringResolver._se_v1("").intern(), options.needIndoor);
		b.putBoolean(StringResolver._se_v1("").intern(), options.needPoi);
		b.putBoolean(StringResolver._se_v1("").intern(), options.needAltitude);
		return b;
	}

	/**
	 * 将当前数据传递给监听者
	 */
	private void dispatchState(int wtf) {
		if (state.getTitle() == null) {
			state.setTitle(options.title);
		}
		if (awaitingReply
				|| (options.notifyOnChange && state.getType() == 61)
				|| (state.getType() == 66)
				|| (state.getType() == 67)
				|| coldStart
				|| ( state.getType() == 161)) {
			if (listeners != null) {
				for (LocationListener2 listener : listeners) {
					listener.onStateChanged(state);
				}
			}
			if ((state.getType() != 66) && (state.getType() != 67)) {
				awaitingReply = false;
				lastPollTime = System.currentTimeMillis();
			}
		}
	}

	private void handleLocationMessage(Message msg, int wtf) {
		if (!bound) {
			return;
		}
		try {
			Bundle data = msg.getData();
			data.setClassLoader(PlaceRecord.class.getClassLoader());
			state = data.getParcelable(StringResolver._se_v1("").intern());
			if (state.getType() == 61) {
				lastLocationTime = System.currentTimeMillis();
			}

			dispatchState(wtf);
		} catch (Exception e) {
		}
	}

	private void handleIdle(Message msg) {

	}

	private void handleAddListener(Message msg) {
		if (msg == null || msg.obj == null) { return; }
		LocationListener2 listener = (LocationListener2) msg.obj;
		if (listeners == null) {
			listeners = new ArrayList<LocationListener2>();
		}
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	private void handleListenerNoop(Message msg) {
		if (msg == null || msg.obj == null) { return; }
		LocationListener2 listener = (LocationListener2) msg.obj;
	}

	private void handleLocationRequest() {
		if (serviceMessenger == null) {
			return;
		}
		boolean needrequest = (System.currentTimeMillis() - lastLocationTime > 3000
				|| !options.notifyOnChange || requestPending)
				&& (!coldStart || System.currentTimeMillis() - lastPollTime > 20000 || requestPending);

		if(needrequest){
			Message msg = Message.obtain(null, 22);
			if (requestPending) {
				Bundle b = new Bundle();
				requestPending = false;
				b.putBoolean(StringResolver._se_v1("").intern(), false);
				msg.setData(b);
			}
			try {
				msg.replyTo = replyMessenger;
				serviceMessenger.send(msg);
				lastSendTime = System.currentTimeMillis();
				awaitingReply = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		synchronized(lock){
			// setup a delayed task to continuously poll
			if (options != null && options.scanInterval >= 1000
					&& !delayScheduled) {
				if(delayedTask==null){
					delayedTask = new LocationRequestTask();
				}
				handler.postDelayed(delayedTask, options.scanInterval);
				delayScheduled = true;
			}
		}
	}

	private void sendLocationRequest() {
		if (serviceMessenger == null) {
			return;
		}

		Message msg = Message.obtain(null, 22);
		try {
			msg.replyTo = replyMessenger;
			serviceMessenger.send(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendKeepAlive() {
		Message msg = Message.obtain(null, 28);
		try {
			msg.replyTo = replyMessenger;
			serviceMessenger.send(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleOptionsUpdate(Message msg) {
		// reset the flag, we will check further below if
		// we need to schedule another delay
		requestPending = false;

		if (msg == null || msg.obj == null) { return; }
		LocationConfig opt = (LocationConfig) msg.obj;
		if (!this.options.sameAs(opt)) {
			try {
				if (this.options.scanInterval != opt.scanInterval) {
					synchronized (lock) {
						if (delayScheduled) {
							handler.removeCallbacks(delayedTask);
							delayScheduled = false;
						}
						if (opt.scanInterval >= 1000 && !delayScheduled) {
							if(delayedTask==null){
								delayedTask = new LocationRequestTask();
							}
							handler.postDelayed(delayedTask, opt.scanInterval);
							delayScheduled = true;
						}
					}
				}
			} catch (Exception e) {
			}

			this.options = new LocationConfig(opt);
			// send only if bound
			if (serviceMessenger == null) {
				return;
			}

			try {
				Message msg2 = Message.obtain(null, 15);
				msg2.replyTo = replyMessenger;
				msg2.setData(buildOptionsBundle());
				serviceMessenger.send(msg2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void bindToService() {
		if (bound) return;

		if (firstStart) {
			(new FirstStartThread(this)).start();
			firstStart = false;
		}

		// 重新设置 ClientKey
		packageName = this.context.getPackageName();
		clientKey = packageName + StringResolver._se_v1("").intern();

		Intent intent = new Intent(context, com.baidu.location.f_2.class);
		try {
			intent.putExtra(StringResolver._se_v1("").intern(), serviceFlag);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (options == null) {
			options = new LocationConfig();
		}
		intent.putExtra(StringResolver._se_v1("").intern(), options.keepAlive);
		intent.putExtra(StringResolver._se_v1("").intern(), options.debugMode);

		try {
			this.context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
			bound = false;
		}
	}

	private void unbindFromService() {
		if (!bound) { return; }
		if (serviceMessenger == null) { return; }

		Message msg = Message.obtain(null, 12);
		msg.replyTo = replyMessenger;
		try {
			serviceMessenger.send(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			this.context.unbindService(serviceConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}

		synchronized (lock) {
			try {
				if (delayScheduled) {
					handler.removeCallbacks(delayedTask);
					delayScheduled = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (handler != null) {
			handler.removeMessages(4);
		}

		// reset and wait for further binding
		serviceMessenger = null;
		requestPending = false;
		coldStart = false;
		bound = false;
		gotFirstFix = false;
		serviceReady = false;
	}

	private void handleRemoveListener(Message msg) {
		if (msg == null || msg.obj == null) { return; }
		LocationListener2 listener = (LocationListener2) msg.obj;
		if (listeners != null && listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	private void handleLocationResult(PlaceRecord location) {
		if (stopped) {
			return;
		}

		state = location;

		if (serviceReady == false && location.getType() == 161) {
			gotFirstFix = true;
		}

		if (listeners != null) {
			for (LocationListener2 listener : listeners) {
				listener.onStateChanged(location);
			}
		}
	}

	/**
	 * 构造函数
	 */
	public LocationClient(Context c) {
		context = c;
		options = new LocationConfig();
		handlerThread = new HandlerThread(StringResolver._se_v1("").intern());
		handlerThread.start();
		handler = new ServiceHandler(handlerThread.getLooper());
		replyMessenger = new Messenger(handler);
	}

	public boolean isBound() {
		return bound;
	}

	public void registerListener(LocationListener2 listener) {
		if (listener == null) {
			throw new IllegalStateException(StringResolver._se_v1("").intern());
		}
		Message msg = handler.obtainMessage(5);
		msg.obj = listener;
		msg.sendToTarget();
	}

	public int requestLocation() {
		if (this.serviceMessenger == null || this.replyMessenger == null) {
			return 1;
		}
		if (listeners == null || listeners.size() < 1) {
			return 2;
		}
		if (System.currentTimeMillis() - lastSendTime < 1000) {
			return 6;
		}

		requestPending = true;
		Message msg = handler.obtainMessage(4);
		msg.arg1 = 0;
		msg.sendToTarget();
		return 0;
	}

	// 位置回调
	@Override
	public void onLocation(final PlaceRecord location) {
		if (serviceReady && !gotFirstFix) {
			return;
		}
		if (location == null) {
			return;
		}
		Message msg = handler.obtainMessage(701);
		msg.obj = location;
		msg.sendToTarget();
	}

	/**
	 * Sets the options with the parameters
	 *
	 * @param option The parameters to initialise this client with
	 */
	public void setOptions(LocationConfig option) {
		if (option == null) {
			option = new LocationConfig();
		}
		Message msg = handler.obtainMessage(3);
		msg.obj = option;
		msg.sendToTarget();
	}

	/**
	 * Starts the poll.
	 * <p/>
	 * This method will notify the location implementation
	 * to bind to the service.
	 * The actual binding takes place asynchronously through the handler
	 */
	public void start() {
		stopped = false;
		handler.obtainMessage(1).sendToTarget();
	}

	/**
	 * Stops this client and unbinds from the service
	 */
	public void stop() {
		stopped = true; // set immediately, the unbinding takes place asynchronously
		// through the handler
		handler.obtainMessage(2).sendToTarget();
		lastLocation = null;
	}

	/**
	 * The handler for all messages of this client.
	 */
	class ServiceHandler extends Handler {

		/**
		 * Constructor
		 *
		 * @param looper The looper that services this and running thread
		 */
		ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 1:
					bindToService();
					break;
				case 2:
					unbindFromService();
					break;
				case 3:
					handleOptionsUpdate(msg);
					break;
				case 4:
					handleLocationRequest();
					break;
				case 5:
					handleAddListener(msg);
					break;
				case 6:
					handleRemoveListener(msg);
					break;
				case 701:
					handleLocationResult((PlaceRecord) msg.obj);
					break;
				case 8:
					handleListenerNoop(msg);
					break;
				case 406:
					try {
						Bundle data = msg.getData();
						byte[] ret = data.getByteArray(StringResolver._se_v1("").intern());
						String result = null;
						if (ret != null) {
							result = new String(ret, StringResolver._se_v1("").intern());
						}
						int code = data
								.getInt(StringResolver._se_v1("").intern(), -1);

						if (listeners != null) {
							for (LocationListener2 listener : listeners) {
								listener.onData(result, code);
							}
						}
					} catch (Exception e) {
						break;
					}
					break;
				case 7:
					break;
				case 11:
					sendLocationRequest();
					break;
				case 12:
					sendKeepAlive();
					break;
				case 21: {
					Bundle data = msg.getData();
					data.setClassLoader(PlaceRecord.class.getClassLoader());
					PlaceRecord record = data.getParcelable(StringResolver._se_v1("").intern());
					// until the service is ready, a first 161 record suppresses the following ones
					if (!serviceReady && gotFirstFix && record.getType() == 66) {
						return;
					}
					if (!serviceReady && gotFirstFix) {
						serviceReady = true;
						return;
					}
					if (!serviceReady) {
						serviceReady = true;
					}
					handleLocationMessage(msg, 21);
					break;
				}
				case 26:
					handleLocationMessage(msg, 26);
					break;
				case 27:
					handleIdle(msg);
					break;
				case 54:
					if (options.notifyOnChange == true) {
						suspended = true;
					}
					break;
				case 55:
					if (options.notifyOnChange == true) {
						suspended = false;
					}
					break;
				default:
					super.handleMessage(msg);
			}
		}

	}

}
