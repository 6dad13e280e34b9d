/*
 * Coordinates third-party push platform plugins behind one process-wide singleton. On first use,
 * ensureInit loads each class named in romTypes that implements JThirdPlatFormInterface and
 * reports support, keeping it in platforms. Most public methods then fan a request out to that
 * list, such as register, stop, resume or clear notifications. Tokens pass from a plugin through
 * handleToken or reportToken into preferences keyed by rom type, and on to ThirdPushManager or a
 * core service action. dispatchAction moves incoming broadcasts onto an executor and routes them
 * by action string, and most entry points return early when SdkRuntime.isEnabled() is false.
 */
package cn.jpush.android.thirdpush;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.api.JCoreManager;
import cn.jpush.android.api.JThirdPlatFormInterface;
import cn.jpush.android.appinfo.CrashGuardTask;
import cn.jpush.android.asus.AsusPushPlatform;
import cn.jpush.android.cache.Key;
import cn.jpush.android.cache.PreferenceCache;
import cn.jpush.android.cache.Sp;
import cn.jpush.android.data.JPushConfig;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.ActionHelper;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.notification.ActionRouter;
import cn.jpush.android.notification.NotificationHelper;
import cn.jpush.android.runtime.SdkRuntime;
import cn.jpush.android.service.PushReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThirdPushManager2 {


	/**
	 * Key under which runActionWithBundle adds an extra string entry before passing the bundle to
	 * the core service.
	 */
	private static String extraKey = "";
	/**
	 * Plugins that loaded and reported isSupport; only loadPlatforms adds to it, from inside the
	 * synchronized ensureInit, and most public methods iterate it.
	 */
	private List<JThirdPlatFormInterface> platforms = new ArrayList<JThirdPlatFormInterface>();
	/**
	 * Maps class names to rom type bytes, filled once in the static block; loadPlatforms uses the
	 * keys as class names to load, and clearAllRegistration uses the values to reset preferences
	 * when no plugin is loaded.
	 */
	private static Map<String, Byte> romTypes = new HashMap<String, Byte>();
	/**
	 * Read and written only inside the synchronized ensureInit.
	 */
	private boolean initialized;

	private static ThirdPushManager2 instance;
	/**
	 * Lock for the double-checked creation in getInstance.
	 */
	private static final Object instanceLock = new Object();

	static {
		romTypes.put(StringResolver._se_v1("").intern(), (byte) 3);
		romTypes.put(StringResolver._se_v1("").intern(), (byte) 1);
		romTypes.put(StringResolver._se_v1("").intern(), (byte) 2);
		romTypes.put(StringResolver._se_v1("").intern(), (byte) 8);
		romTypes.put(StringResolver._se_v1("").intern(), (byte) 4);
		romTypes.put(StringResolver._se_v1("").intern(), (byte) 5);
		romTypes.put(StringResolver._se_v1("").intern(), (byte) 7);
		// This entry is keyed by a real class name, and loadPlatforms looks rom type 6 up in the
		// plugin class loader before the app class loader.
		romTypes.put(AsusPushPlatform.class.getName(), (byte) 6);
	}

	/**
	 * Bundle from the last register call, reused by refreshToken when a plugin has no token and
	 * must register again; null until register stores one.
	 */
	private Bundle pushConfig;

	private ThirdPushManager2() {

	}

	/**
	 * Copies id, title, notify id and rom type out of a broadcast bundle; absent values give
	 * notifyId 0 and romType -1, and a null bundle yields null.
	 */
	private ThirdPushMessage toMessage(Bundle bundle) {
		ThirdPushMessage message = null;
		if (bundle != null) {
			message = new ThirdPushMessage();
			message.msgId = bundle.getString(StringResolver._se_v1("").intern());
			message.title = bundle.getString(StringResolver._se_v1("").intern());
			message.notifyId = bundle.getInt(StringResolver._se_v1("").intern(), 0);
			message.romType = bundle.getByte(StringResolver._se_v1("").intern(),(byte)-1);
		}

		Logger.d(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + message);

		return message;
	}

	/**
	 * The outer null check lets the common path skip the lock; the inner check stops two racing
	 * threads from each creating an instance.
	 */
	public static ThirdPushManager2 getInstance() {
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					instance = new ThirdPushManager2();
				}
			}
		}

		return instance;
	}

	/**
	 * Holder for the four fields dispatchAction passes to NotifyDispatcher.dispatch; toString is
	 * only used for the debug log in toMessage.
	 */
	class ThirdPushMessage {

		String msgId;
		String title;
		int notifyId = 0;
		byte romType = 0;


		@Override
		public String toString() {
			return StringResolver._se_v1("").intern() + title + StringResolver._se_v1("").intern() + notifyId
				+ StringResolver._se_v1("").intern() + msgId + StringResolver._se_v1("").intern() + romType;
		}
	}

	/**
	 * Wipes a plugin's stored token and resets its RegUpload flag, but only when the plugin asks
	 * for it; a null plugin is ignored.
	 */
	private void clearToken(Context context, JThirdPlatFormInterface jtpf){
		if(jtpf != null && jtpf.isNeedClearToken(context)) {
			byte romType = jtpf.getRomType(context);
			Sp.set(context, Key.ThirdPush_RegUpload(romType).set(false));
			Sp.set(context, Key.ThirdPush_RegID(romType).set(null));
		}
	}

	/**
	 * A non-empty token from the plugin is stored at once through handleToken; otherwise an
	 * explicit broadcast carrying the action and the plugin's rom type is sent to PushReceiver.
	 * Broadcast failures are only logged.
	 */
	private void triggerAction(Context context, JThirdPlatFormInterface jtpf, String action){
		String msgLog = StringResolver._se_v1("").intern() + action;
		String tag = StringResolver._se_v1("").intern();
		Logger.d(tag, msgLog);
		String token = jtpf.getToken(context);
		if (!TextUtils.isEmpty(token)) {
			handleToken(context, jtpf.getRomType(context), token);
		} else {
			try {
				Intent pushAction = new Intent(context, PushReceiver.class);
				pushAction.setAction(action);
				Bundle bundle = new Bundle();
				bundle.putString(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
				bundle.putByte(StringResolver._se_v1("").intern(),jtpf.getRomType(context));

				pushAction.putExtras(bundle);
				// Restricting the intent to this package keeps the broadcast inside the app.
				pushAction.setPackage(context.getPackageName());
				context.sendBroadcast(pushAction);
			}catch (Throwable t){
				Logger.ww(tag,StringResolver._se_v1("").intern()+action+StringResolver._se_v1("").intern()+t);
			}
		}
	}

	/**
	 * Each loaded plugin whose rom type matches may have its old token cleared, then gets the new
	 * token saved; with no match, nothing is stored.
	 */
	private void handleToken(Context context, byte romType, String token){
		String log = StringResolver._se_v1("").intern() + token + StringResolver._se_v1("").intern() + romType;
		Logger.ki(StringResolver._se_v1("").intern(), log);

		// Loads plugins first, because handleTokenFromBundle can reach here before any other call
		// has filled platforms.
		ensureInit(context);
		for (JThirdPlatFormInterface thirdPushInterface : platforms) {
			if (thirdPushInterface.getRomType(context) == romType) {
				clearToken(context, thirdPushInterface);
				saveToken(context, romType, token);
			}
		}
	}

	/**
	 * Writes the token for the rom type, resets RegUpload to false and forwards the token to
	 * ThirdPushManager; clearAllRegistration passes null to blank a token.
	 */
	private void saveToken(Context context,byte romType,String token){
		String token_log = StringResolver._se_v1("").intern() + romType + StringResolver._se_v1("").intern() + token;
		Logger.d(StringResolver._se_v1("").intern(), token_log);
		Sp.set(context, Key.ThirdPush_RegUpload(romType).set(false));
		Sp.set(context, Key.ThirdPush_RegID(romType).set(token));
		ThirdPushManager.getInstance().register(context,romType, token);
	}

	/**
	 * The context falls back to the application context. Any failure, including a
	 * NullPointerException from a null bundle, is swallowed, so callers get no signal.
	 */
	private void runActionWithBundle(Context context,final Bundle bundle){

		try{
			if (!SdkRuntime.isEnabled()) {
				return;
			}

			if (context == null) {
				context = JPushConstants.mApplicationContext;
			}

			if (context == null) {
				Logger.e(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
				return;
			}

			ensureInit(context);

			bundle.putString(extraKey,StringResolver._se_v1("").intern());
			JCoreHelper.runActionWithService(context,StringResolver._se_v1("").intern(),StringResolver._se_v1("").intern(),bundle);

		}catch (Throwable e){
			//ignore
		}
	}



	/**
	 * Each candidate is created by its no-argument constructor, initialised, and kept only if
	 * isSupport is true. An unsupported or failing plugin has its stored token and RegUpload flag
	 * reset. Without authorization nothing loads.
	 */
	private void loadPlatforms(Context context) {
		String log = StringResolver._se_v1("").intern();
		String tag = StringResolver._se_v1("").intern();
		Logger.d(tag, log);
		if(!JCoreHelper.isAuth(context)){
			Logger.w(tag, StringResolver._se_v1("").intern());
			return;
		}
		for (Map.Entry<String, Byte> entry : romTypes.entrySet()) {
			try {
				Class<?> pluginCls  = null;
				// forName with false defers static initialisation of the class until newInstance
				// runs.
				if(entry.getValue() == 6) {
					pluginCls = ActionHelper.getInstance().getClassInPlugin(entry.getKey());
				}
				if(pluginCls == null) {
					pluginCls = Class.forName(entry.getKey(), false, context.getClassLoader());
				}
				if (null != pluginCls) {
					Object ins = pluginCls.newInstance();
					if (null != ins && ins instanceof JThirdPlatFormInterface) {
						((JThirdPlatFormInterface)ins).init(context);
						if (((JThirdPlatFormInterface)ins).isSupport(context)) {
							platforms.add((JThirdPlatFormInterface)ins);
						} else {
							Byte romType = entry.getValue();
							Sp.set(context, Key.ThirdPush_RegID(romType).set(null));
							Sp.set(context, Key.ThirdPush_RegUpload(romType).set(false));
						}
					}
				}
			} catch (final Throwable t) {
				Byte romType = entry.getValue();
				Sp.set(context, Key.ThirdPush_RegID(romType).set(null));
				Sp.set(context, Key.ThirdPush_RegUpload(romType).set(false));
				// In debug mode, a RuntimeException whose message contains a fixed substring is
				// rethrown on another thread instead of only being logged. Cores with version code
				// at least 0xee use the guarded future executor; older cores get a plain thread.
				if (t instanceof RuntimeException && t.getMessage() != null && t.getMessage().contains(StringResolver._se_v1("").intern())) {
					if (JCoreManager.getDebugMode()) {
						if (SdkRuntime.coreVersionCode >= 0xee) {
							JCoreHelper.futureExecutor(context, new CrashGuardTask(StringResolver._se_v1("").intern()) {
								@Override
								public void execute() {
									throw new RuntimeException(t);
								}
							});
						} else {
							new Thread(new Runnable() {
								@Override
								public void run() {
									throw new RuntimeException(t);
								}
							}).start();
						}

					}
				}
				Logger.w(tag, StringResolver._se_v1("").intern() + t.getMessage());
			}
		}
		// Notification channels exist only from Android O onward, and are set up only when at
		// least one plugin loaded.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !platforms.isEmpty()) {
			NotificationHelper.initChannels(context);
		}
	}

	/*************************************************
	 * 分隔线：公开方法
	 *************************************************/
	/**
	 * Rom厂商手机推送清除指定通知，带两个参数的接口
	 *
	 * @param notifyId 为通知的标识
	 * @return 找到 rom 类型为 1 的平台时返回该类型，否则返回-1
	 */
	public byte clearPlatformNotification(Context context, String notifyId) {
		// Only the first plugin with rom type 1 is cleared, after getNofiticationID converts the
		// string id for that type. This method does not call ensureInit, so before loading it
		// returns -1.
		if (!SdkRuntime.isEnabled()) {
			return -1;
		}
		for (JThirdPlatFormInterface thirdPushInterface : platforms) {
			byte romType = thirdPushInterface.getRomType(context);
			if (romType == 1) {
				int id = JThirdPlatFormInterface.getNofiticationID(notifyId, romType);
				String log = StringResolver._se_v1("").intern() + notifyId + StringResolver._se_v1("").intern() + romType + StringResolver._se_v1("").intern() + id;
				Logger.d(StringResolver._se_v1("").intern(), log);
				thirdPushInterface.clearNotification(context, id);
				return romType;
			}

		}
		return -1;
	}

	/**
	 * 确保被初始化
	 *
	 * @param context
	 */
	public synchronized void ensureInit(Context context) {
		if (initialized) {
			return;
		} else if (context == null) {
			return;
		} else {
			try {
				// A static method found by reflection is invoked with the context before loading;
				// any failure there is ignored so plugin loading still runs.
				Class<?> cls = Class.forName(StringResolver._se_v1("").intern());
				java.lang.reflect.Method method = cls.getDeclaredMethod(StringResolver._se_v1("").intern(), Context.class);
				method.invoke(null,context);
			} catch (Throwable t) {
			}
			loadPlatforms(context);

			// before registration no platform loads, so a later call tries again
			initialized = JCoreHelper.isAuth(context);
		}
	}

	/**
	 * ontoken 回调
	 *
	 * @param context
	 * @param romType
	 * @param token
	 */
	public void reportToken(Context context, byte romType, String token) {
		// Sends the token and rom type to the core service as an action bundle; it writes no
		// preferences itself.
		if (!SdkRuntime.isEnabled()) {
			return;
		}

		if (context == null) {
			context = JPushConstants.mApplicationContext;
		}

		String tag = StringResolver._se_v1("").intern();
		if (context == null) {
			Logger.e(tag, StringResolver._se_v1("").intern());
			return;
		}

		Logger.ii(tag, StringResolver._se_v1("").intern() + token);

		ensureInit(context);


		Bundle bundle = new Bundle();
		bundle.putString(StringResolver._se_v1("").intern(),token);
		bundle.putByte(StringResolver._se_v1("").intern(),romType);

		JCoreHelper.runActionWithService(context, StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), bundle);


	}

	/**
	 * 清除通知
	 *
	 * @param context
	 * @param id
	 */
	public void clearNotification(Context context, int id) {
		// Every loaded plugin receives the same int id, unlike clearPlatformNotification, which
		// targets rom type 1 with a converted id.
		if (!SdkRuntime.isEnabled()) {
			return;
		}

		ensureInit(context);

		for (JThirdPlatFormInterface thirdPushInterface : platforms) {
			thirdPushInterface.clearNotification(context, id);
		}
	}

	/**
	 * 上报事件
	 *
	 * @param context
	 * @param code 事件状态码
	 * @param message
	 */
	public void reportEvent(Context context, int code, String message) {
		// Broadcasts the code and message with message type 10000. Errors are logged and not
		// rethrown, and there is no isEnabled check.
		String tag = StringResolver._se_v1("").intern();
		try {
			Logger.dd(tag, StringResolver._se_v1("").intern() + code + StringResolver._se_v1("").intern() + message);
			Bundle bundle = new Bundle();
			bundle.putInt(StringResolver._se_v1("").intern(), code);
			bundle.putString(StringResolver._se_v1("").intern(), message);
			ActionRouter.sendMessageBroadcast(context, 10000, 0, "", bundle);
		} catch (Throwable t) {
			Logger.ww(tag, StringResolver._se_v1("").intern() + t.getMessage());
		}
	}

	/**
	 * 注册
	 *
	 * @param context
	 * @param bundle(包含jpushconfig)
	 */
	public void register(final Context context, Bundle bundle) {
		if (!SdkRuntime.isEnabled()) {
			return;
		}

		// Unlike ensureInit, which tolerates missing authorization, registration stops here
		// without it.
		boolean authed = JCoreHelper.isAuth(context);
		String tag = StringResolver._se_v1("").intern();
		if(!authed) {
			Logger.e(tag, StringResolver._se_v1("").intern());
			return;
		}

		ensureInit(context);

		// When PreferenceCache.logDebugState returns true, no plugin is registered and the call is
		// only logged.
		if(!PreferenceCache.logDebugState(context.getApplicationContext())){
			try {
				if (bundle != null) {
					// Flattens the JPushConfig into plain string entries holding vendor app ids,
					// keys and a secret for the plugins. If the config entry is absent, the getter
					// call throws, the catch swallows it, and pushConfig keeps its old value.
					JPushConfig config = (JPushConfig) bundle.getSerializable(StringResolver._se_v1("").intern());
					bundle.putString(StringResolver._se_v1("").intern(), config.getMzAppId());
					bundle.putString(StringResolver._se_v1("").intern(), config.getMzAppKey());
					bundle.putString(StringResolver._se_v1("").intern(), config.getOppoAppKey());
					bundle.putString(StringResolver._se_v1("").intern(), config.getOppoAppId());
					bundle.putString(StringResolver._se_v1("").intern(), config.getOppoAppSecret());
					bundle.putString(StringResolver._se_v1("").intern(), config.getXmAppId());
					bundle.putString(StringResolver._se_v1("").intern(), config.getXmAppKey());
				}
				// A null bundle reaches here and is stored as well.
				pushConfig = bundle;
			} catch (Throwable t) {
				//ignore
			}
			// Each plugin registers in its own try, so one failure does not stop the rest.
			for (JThirdPlatFormInterface thirdPushInterface : platforms) {
				try {
					thirdPushInterface.register(context, bundle);
				} catch (Throwable t) {
					Logger.ww(tag,StringResolver._se_v1("").intern(), t);
				}
			}
		}else{
			Logger.d(tag,StringResolver._se_v1("").intern());
		}
	}

	/**
	 * 分发广播
	 *
	 * @param context
	 * @param action
	 * @param bundle
	 */
	public void dispatchAction(final Context context, final String action,final Bundle bundle) {


		final String TAG = StringResolver._se_v1("").intern();
		try {
			Logger.dd(TAG, StringResolver._se_v1("").intern() + action + StringResolver._se_v1("").intern() + bundle
				+ StringResolver._se_v1("").intern() + SdkRuntime.isEnabled());
			if (!SdkRuntime.isEnabled()) {
				return;
			}


			// Routing runs as a task on the major executor so the calling thread returns at once;
			// exceptions inside the task are logged there.
			JCoreHelper.majorExecutor(context, TAG, new CrashGuardTask(StringResolver._se_v1("").intern()) {
				@Override
				public void execute() {
					try {
						if (!TextUtils.isEmpty(action)) {
							// The three notification actions differ only in the last dispatch
							// argument: 1, 0 or 2.
							if (action.equals(StringResolver._se_v1("").intern())) {
								ThirdPushMessage dataMessage = toMessage(bundle);
								if (dataMessage != null) {
									NotifyDispatcher.dispatch(context, dataMessage.msgId, dataMessage.title,
										dataMessage.notifyId, dataMessage.romType, 1);
								}

							} else if (action.equals(StringResolver._se_v1("").intern())) {
								ThirdPushMessage dataMessage = toMessage(bundle);
								if (dataMessage != null) {
									NotifyDispatcher.dispatch(context, dataMessage.msgId, dataMessage.title,
										dataMessage.notifyId, dataMessage.romType, 0);
								}

							} else if(action.equals(StringResolver._se_v1("").intern())){
								ThirdPushMessage dataMessage = toMessage(bundle);
								if (dataMessage != null) {
									NotifyDispatcher.dispatch(context, dataMessage.msgId, dataMessage.title,
											dataMessage.notifyId, dataMessage.romType, 2);
								}


							}else if (!action.equals(StringResolver._se_v1("").intern())) {
								if (action.equals(StringResolver._se_v1("").intern())) {
									if (bundle != null) {
										String token = bundle.getString(StringResolver._se_v1("").intern());
										// A missing rom type reads as -1 and is passed to
										// reportToken unchanged.
										byte romType = bundle.getByte(StringResolver._se_v1("").intern(), (byte) -1);
										reportToken(context, romType, token);
									}

								} else if (action.equals(StringResolver._se_v1("").intern())) {

									if (bundle != null) {
										runActionWithBundle(context,bundle);
									}

								}
							}
						}
					}catch (Throwable e) {
						String errorMsg = StringResolver._se_v1("").intern() + e.getMessage();
						Logger.ww(StringResolver._se_v1("").intern(), errorMsg);

					}

				}
			});
		} catch (Throwable t) {
			String error = StringResolver._se_v1("").intern()  + t.getMessage();
			Logger.ww(TAG, error);
		}
	}

	/**
	 * 恢复推送
	 */
	public void resumePush(Context context) {
		// Resumes push on every loaded plugin.
		if (!SdkRuntime.isEnabled()) {
			return;
		}

		ensureInit(context);
		for (JThirdPlatFormInterface thirdPushInterface : platforms) {
			thirdPushInterface.resumePush(context);
		}
	}

	/**
	 * 根据bundle更新token
	 *
	 * @param bundle
	 */
	public void handleTokenFromBundle(Context context, Bundle bundle) {
        // There is no isEnabled check here, unlike most entry points.
        if (context == null) {
            context = JPushConstants.mApplicationContext;
        }
        String tag = StringResolver._se_v1("").intern();
        if (context == null) {
            Logger.e(tag, StringResolver._se_v1("").intern());
            return;
        }

        if(bundle == null) {
            Logger.ww(tag, StringResolver._se_v1("").intern());
            return;
        }

        // A missing rom type reads as 0 and a missing token as null; both go to handleToken as
        // they are.
        byte romType = bundle.getByte(StringResolver._se_v1("").intern(),  (byte) 0);
        String token = bundle.getString(StringResolver._se_v1("").intern());


        handleToken(context,romType,token);


	}

	/**
	 * 清除所有通知
	 *
	 * @param context
	 */
	public void clearAllNotifications(Context context) {
		if (!SdkRuntime.isEnabled()) {
			return;
		}

		ensureInit(context);
		for (JThirdPlatFormInterface thirdPushInterface : platforms) {
			thirdPushInterface.clearAllNotification(context);
		}
	}

	/**
	 * 刷新token
	 * @param context
	 * @param bundle
	 */
	public void refreshToken(final Context context, Bundle bundle) {

		boolean enableSdkFlag = SdkRuntime.isEnabled();
		String TAG = StringResolver._se_v1("").intern();
		if (!enableSdkFlag) {
			Logger.dd(TAG, StringResolver._se_v1("").intern());
			return;
		}

		ensureInit(context);



		// The bundle must be non-null. A missing entry gives -1, which like 0 stops at the next
		// check.
		final byte romType = bundle.getByte(StringResolver._se_v1("").intern(),(byte)-1);

		if(romType <= 0 ) {
			Logger.w(TAG, StringResolver._se_v1("").intern());
			return;
		}
		Logger.dd(TAG, StringResolver._se_v1("").intern() + romType);

		for (JThirdPlatFormInterface thirdPushInterface : platforms) {
			if(thirdPushInterface.getRomType(context) == romType){
				//刷新token
				String token = thirdPushInterface.getToken(context);
				// A plugin that already has a token reports it to the core. A plugin without one
				// registers again with the last register config, but an unauthorized core ends the
				// whole method, skipping any later plugins.
				if(!TextUtils.isEmpty(token)) {
					reportToken(context,romType,token);
				}else {
					if(!JCoreHelper.isAuth(context)) {
						Logger.w(TAG, StringResolver._se_v1("").intern());
						return;
					}
					thirdPushInterface.register(context, pushConfig);
				}
			}
		}

	}

	/**
	 * 停止推送
	 * @param context
	 */
	public void stopPush(Context context) {
		// Stops push on every loaded plugin.
		if(!SdkRuntime.isEnabled()){
			return;
		}
		ensureInit(context);
		for(JThirdPlatFormInterface platFormInterface : platforms) {
			platFormInterface.stopPush(context);
		}
	}

	/**
	 * 获取第三方推送状态标志位
	 * @param context
	 * @return 各平台 rom 类型与 token 状态合成的标志位
	 */
	public byte getRomFlags(Context context) {
		if(!SdkRuntime.isEnabled()) {
			return 0;
		}

		ensureInit(context);

		// Example: one type 8 plugin with an upload flag of true and a stored token gives 8|8|0x20
		// = 0x28. A type 2 plugin without a token gives 2|0x40|0x80 = 0xC2, which as a signed byte
		// is -62.
		byte bit = 0;

		for(JThirdPlatFormInterface platFormInterface : platforms) {
			byte romType = platFormInterface.getRomType(context);
			// Rom type values are ORed straight in, so types that share bits merge in the result.
			bit |= romType;
			String token = Sp.get(context, Key.ThirdPush_RegID(romType));
			boolean needUpload = Sp.get(context,Key.ThirdPush_RegUpload(romType));
			if(platFormInterface.getRomType(context) == 8) {
				bit |= 8;
				if(needUpload && !TextUtils.isEmpty(token)) {
					bit |= 0x20;
				}
			}else {
				if(platFormInterface.getRomType(context) == 2) {
					bit |= 0x40;
				}
				if(!needUpload || TextUtils.isEmpty(token)) {
					bit |= 0x80;
				}
			}
		}

		String getRomFlagsLog = StringResolver._se_v1("").intern() + bit;
		Logger.d(StringResolver._se_v1("").intern() , getRomFlagsLog);

		return bit;
	}

	/**
	 * 获取存在sp中的reg_id
	 * @param context
	 * @return
	 */
	public String getRegId(Context context) {
		// Returns the stored token of the first loaded plugin whose rom type is not 8, or null. It
		// does not call ensureInit, so with nothing loaded it returns null.
		if(!SdkRuntime.isEnabled()) {
			return null;
		}

		for(JThirdPlatFormInterface platFormInterface : platforms) {
			if(platFormInterface.getRomType(context) != 8) {
				return Sp.get(context, Key.ThirdPush_RegID(platFormInterface.getRomType(context)));
			}
		}

		return null;
	}


	/**
	 * 反注册
	 */
	public void clearAllRegistration(Context context){
		try {
			// With plugins loaded, each token is blanked through saveToken, which also notifies
			// ThirdPushManager. With none loaded, preferences for every known rom type are reset
			// directly and no notification is sent.
			if(platforms!=null && !platforms.isEmpty()){
				for (JThirdPlatFormInterface tPlugin : platforms) {
					byte romType = tPlugin.getRomType(context);
					saveToken(context,romType,null);
				}
			}else if(romTypes!= null){
				for (Byte romType : romTypes.values()) {
					Sp.set(context, Key.ThirdPush_RegUpload(romType).set(false));
					Sp.set(context, Key.ThirdPush_RegID(romType).set(null));
				}
			}

		}catch (Throwable t){
			//ignore
		}

	}

	/**
	 * 触发各平台 token 回调
	 * @param context
	 */
	public void requestAllTokens(Context context) {
		if (!SdkRuntime.isEnabled()) {
			return;
		}

		if (context == null) {
			context = JPushConstants.mApplicationContext;
		}

		String tag = StringResolver._se_v1("").intern();
		if (context == null) {
			Logger.e(tag, StringResolver._se_v1("").intern());
			return;
		}


		ensureInit(context);

		Logger.ii(tag, StringResolver._se_v1("").intern());

		// Each plugin either has its token stored right away or causes a broadcast with this
		// action.
		for (JThirdPlatFormInterface tPlugin : platforms) {
			triggerAction(context,tPlugin,StringResolver._se_v1("").intern());
		}
	}

	/**
	 * 重试各平台 token 回调
	 * @param context
	 */
	public void retryTokens(Context context) {
		// Works like requestAllTokens with a different action string, but has no isEnabled check
		// and no fallback for a null context.
		String tag = StringResolver._se_v1("").intern();

		Logger.dd(tag, StringResolver._se_v1("").intern());

		ensureInit(context);

		for (JThirdPlatFormInterface tPlugin : platforms) {
			triggerAction(context,tPlugin,StringResolver._se_v1("").intern());
		}
	}

}
