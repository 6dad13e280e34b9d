/*
 * Receives push-service actions as an action string plus an optional payload (a Bundle, an Intent
 * or a JPushResponse) and routes each one to the SDK's subsystems: the preference cache, the
 * notification router and scheduler, the location manager, the third-party push managers and the
 * tag/alias helpers. handleAction is the central dispatcher. It is gated by an enabled flag that
 * isEnabled computes once and then caches, and initialize runs its startup sequence at most once
 * per instance. Server replies go through dispatchResponse, keyed by command number. handleTimeout
 * answers the same command numbers when no reply arrives, so each request type has both a success
 * path and a timeout path. Static fields in JPushConstants (foreground state, TCP state,
 * third-party switch) are shared with the rest of the SDK and are written from several branches.
 */
package cn.jpush.android.l;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.internal.JConstants;
import cn.jpush.android.api.CallBackParams;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.cache.Key;
import cn.jpush.android.cache.Sp;
import cn.jpush.android.data.JPushLocalNotification;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushAction;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.local.JPushResponse;
import cn.jpush.android.local.ProxyActivityAction;
import cn.jpush.android.service.JPushMessageReceiver;
import cn.jpush.android.ups.UPSPushHelper;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Implements the JPushAction callbacks. Most methods forward to one helper, while handleAction
 * holds the branching logic and the private static helpers below it serve that method.
 */
public class ActionHandler extends JPushAction {
	/**
	 * Stays null until isEnabled runs with a non-null context, and is then cached for the object's
	 * lifetime. A null context returns false without caching, so a later call can still compute
	 * the real value.
	 */
	private Boolean enabled;
	/**
	 * Null means initialize has not run yet. It is set to true before any startup step, so a step
	 * that throws is not retried on the next init action.
	 */
	private Boolean initialized;
	/**
	 * Application context captured by isEnabled. handleAction falls back to it when a caller
	 * passes a null context.
	 */
	private Context appContext;
	/**
	 * Receives the activity events that onActivityLifeCallback decodes from its message string.
	 */
	private cn.jpush.android.lifecycle.ActivityTracker lifecycleCallbacks = new cn.jpush.android.lifecycle.ActivityTracker();

	@Override
	public void onMultiAction(Context context, Intent intent) {
		cn.jpush.android.helper.a_2.a(context, intent);
	}

	@Override
	public void handleNotificationIntent(Context context, Intent intent) {
		cn.jpush.android.cache2.PushMessage notificationMessage = cn.jpush.android.notification.ActionRouter.messageFromIntent(context, intent);
		Logger.i(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + notificationMessage);
		// When no message can be built from the intent, the raw intent is handed on alone.
		// Otherwise one specific action string takes the message to a dedicated handler, and every
		// other action goes to ActionRouter.sendAction together with the parsed message and the
		// intent.
		if (notificationMessage == null) {
			cn.jpush.android.ac.f_2.a().a(context, intent);
			Logger.i(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
		} else {
			String action = intent.getAction();
			if (StringResolver.resolve("").intern().equals(action)) {
				cn.jpush.android.ac.f_2.a().a(context, notificationMessage, intent);
			} else {
				cn.jpush.android.notification.ActionRouter.sendAction(context, intent.getAction(), notificationMessage, intent);
			}
		}
	}

	@Override
	public Object handleAction(Context context, String action, Object data) {
		Logger.d(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + action);
		try {
			// The gate runs before the null-context fallback below. On the very first call a null
			// context makes isEnabled return false, and the action is dropped.
			if (!isEnabled(context)) {
				Logger.ke(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + action);
				return null;
			}

			// The enabled flag is only cached after appContext has been assigned, so by this point
			// the fallback has already been captured from an earlier call.
			if (context == null) {
				context = appContext;
			}

			if (TextUtils.isEmpty(action)) {
				Logger.w(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
				return null;
			}

			// Every non-empty action is reported before dispatch, including actions that match no
			// branch below.
			cn.jpush.android.stats.ApiStatReporter.getInstance().reportEvent(context, action);

			// bundle stays null unless the payload is a Bundle. Branches that need it check for
			// null themselves, and the few branches that expect an Intent or a JPushResponse test
			// data's type directly.
			Bundle bundle = null;
			if (data instanceof Bundle) {
				bundle = (Bundle) data;
			}

			// Branches are tested in order and only the first match runs. An action that matches
			// none of them falls through to the final return null.
			if (action.equals(StringResolver.resolve("").intern())) {
				initialize(context);

			} else if (action.equals(StringResolver.resolve("").intern())) {
				// When warnIfNotAllowed(context, 0) returns true, only a 2006 broadcast with
				// status 1 is sent and nothing is stored. Otherwise the branch broadcasts status
				// 0, stores 0 and raises a core event with value 1.
				if (cn.jpush.android.cache.PreferenceCache.warnIfNotAllowed(context, 0)) {
					cn.jpush.android.notification.ActionRouter.sendMessageBroadcast(context, 2006, 1, StringResolver.resolve("").intern());
					return null;
				}

				cn.jpush.android.notification.ActionRouter.sendMessageBroadcast(context, 2006, 0, StringResolver.resolve("").intern());
				cn.jpush.android.cache.PreferenceCache.setIntValue(context, 0);
				JCoreManager.onEvent(context, StringResolver.resolve("").intern(), 1, null, null);
			} else if (action.equals(StringResolver.resolve("").intern())) {
				// Mirrors the branch above with broadcast code 2007. Here the stored value is 1
				// and the core event carries 0, so the two branches write opposite values.
				if (cn.jpush.android.cache.PreferenceCache.warnIfNotAllowed(context, 0)) {
					cn.jpush.android.notification.ActionRouter.sendMessageBroadcast(context, 2007, 1, StringResolver.resolve("").intern());
					return null;
				}
				Logger.dd(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
				cn.jpush.android.notification.ActionRouter.sendMessageBroadcast(context, 2007, 0, StringResolver.resolve("").intern());
				cn.jpush.android.cache.PreferenceCache.setIntValue(context, 1);
				JCoreManager.onEvent(context, StringResolver.resolve("").intern(), 0, null, null);

			} else if (action.equals(StringResolver.resolve("").intern())) {
				// The whole bundle, possibly null, is forwarded as core event 106.
				JCoreManager.onEvent(context, StringResolver.resolve("").intern(), 106, null, bundle);

			} else if (action.equals(StringResolver.resolve("").intern())) {
				cn.jpush.android.notification.ActionRouter.drainQueue(context);

			} else if (action.equals(StringResolver.resolve("").intern())) {
				cn.jpush.android.cache.PreferenceCache.setBooleanValue2(context, false);

			} else if (action.equals(StringResolver.resolve("").intern())) {
				// A missing id reads as -1 and removes nothing; only an id that is present is
				// passed on for removal.
				if (bundle != null) {
					long id = bundle.getLong(StringResolver.resolve("").intern(), -1);
					if (id != -1) {
						cn.jpush.android.location.LocationMessageManager.getInstance(context).remove(id);
					}
				}
			} else if (action.equals(StringResolver.resolve("").intern())) {
				handleSync(context, bundle);

			} else if (action.equals(StringResolver.resolve("").intern())) {
				cn.jpush.android.helper.d_2.a().a(context, bundle);

			} else if (action.equals(StringResolver.resolve("").intern())) {
				handleRegistrationId(context, bundle);

			} else if (action.equals(StringResolver.resolve("").intern())) {
				handleStringSync(context, bundle);

			} else if (action.equals(StringResolver.resolve("").intern())) {
				if (bundle == null) {
					return null;
				}

				// A missing key yields -1. Zero, negative and missing intervals are all ignored,
				// and only a positive value reaches the location manager.
				int interval = bundle.getInt(StringResolver.resolve("").intern(), -1);
				if (interval > 0) {
					cn.jpush.android.location.LocationMessageManager.getInstance(context).setInterval(interval);
				}

			} else if (action.equals(StringResolver.resolve("").intern())) {
				if (bundle == null) {
					return null;
				}

				// A missing key defaults to true, meaning enabled. The preference is written
				// before start or stop is called, so it reflects the requested state even if that
				// call throws into the outer catch.
				boolean isEnabled = bundle.getBoolean(StringResolver.resolve("").intern(), true);
				cn.jpush.android.cache.PreferenceCache.setBooleanValue4(context, isEnabled);

				if (!isEnabled) {
					Logger.dd(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
					cn.jpush.android.location.LocationMessageManager.getInstance(context).stop();
				} else {
					Logger.dd(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
					cn.jpush.android.location.LocationMessageManager.getInstance(context).start();
				}

			} else if (action.equals(StringResolver.resolve("").intern())) {
				if (bundle != null) {
					// A missing key defaults to false.
					boolean isValid = bundle.getBoolean(StringResolver.resolve("").intern(), false);
					cn.jpush.android.cache.PreferenceCache.setBooleanValue3(context, isValid);
				}

			} else if (action.equals(StringResolver.resolve("").intern())) {
				if (bundle != null) {
					// A missing key defaults to true. The XOR means only a change is acted on. For
					// example, stored true with incoming true does nothing, while stored true with
					// incoming false stores false and reports it once.
					boolean isEnable = bundle.getBoolean(StringResolver.resolve("").intern(), true);
					Logger.dd(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + isEnable);
					boolean lastEnable = cn.jpush.android.cache.PreferenceCache.getBooleanValue6(context);
					if (lastEnable ^ isEnable) {
						Logger.dd(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + isEnable);
						cn.jpush.android.cache.PreferenceCache.setBooleanValue6(context, isEnable);
						cn.jpush.android.helper.ErrorReporter.report(context, isEnable);
					}
				}

			} else if (action.equals(StringResolver.resolve("").intern())) {
				if (bundle != null) {
					// A missing key defaults to true. The log message differs depending on whether
					// the package name equals the value read from the helper. The shared
					// third-party switch is written before push is resumed or stopped.
					boolean enabled = bundle.getBoolean(StringResolver.resolve("").intern(), true);
					boolean isDebugMode = cn.jpush.android.version.SdkVersion.isDebugMode();
					String appKey = cn.jpush.android.ac.a_2.c(context);
					boolean isCurrentApp = context.getPackageName().equals(appKey);

					Logger.dd(StringResolver.resolve("").intern(), !isCurrentApp ? StringResolver.resolve("").intern() + enabled + StringResolver.resolve("").intern() + isDebugMode : StringResolver.resolve("").intern() + enabled);
					try {
						JPushConstants.THIRD_ENABLE = enabled;
					} catch (Throwable e2) {
						//ignore
					}
					// Resume or stop follows the bundle value directly, whatever the debug mode or
					// package comparison above showed.
					if (enabled) {
						cn.jpush.android.thirdpush.ThirdPushManager2.getInstance().resumePush(context);
					} else {
						cn.jpush.android.thirdpush.ThirdPushManager2.getInstance().stopPush(context);
					}
				}
			} else if (action.equals(StringResolver.resolve("").intern())) {
				if (bundle != null) {
					String response = bundle.getString(StringResolver.resolve("").intern());
					// A missing or empty response string is ignored.
					if (!TextUtils.isEmpty(response)) {
						cn.jpush.android.location.LocationMessageManager.getInstance(context).handleJson(response);
					}
				}
			} else if (action.equals(StringResolver.resolve("").intern())) {
				if (bundle != null) {
					// getInt returns 0 when the key is absent, so a bundle without a count sets
					// the badge to 0. The count is persisted before the badge is updated, and the
					// same number is passed for both badge arguments.
					int num = bundle.getInt(StringResolver.resolve("").intern());
					Sp.set(context, Key.BadgeCurNum().set(num));
					cn.jpush.android.notification.ActionRouter.setBadgeCount(context, null, num, num);
				}
			} else if (action.equals(StringResolver.resolve("").intern())) {
				// This branch takes its payload as a JPushResponse rather than a Bundle. Any other
				// payload type is silently ignored.
				if (data instanceof JPushResponse) {
					dispatchResponse(context, (JPushResponse) data);
				}

			} else if (action.equals(StringResolver.resolve("").intern())) {
				if (bundle != null) {
					// Both values default to -1 when absent. handleTimeout has no case for -1, so
					// a bundle without a code does nothing.
					int code = bundle.getInt(StringResolver.resolve("").intern(), -1);
					long id = bundle.getLong(StringResolver.resolve("").intern(), -1);
					handleTimeout(context, code, id);
				}

			} else if (action.equals(StringResolver.resolve("").intern())) {
				// The bundle is passed through even when it is null.
				cn.jpush.android.tagalias.TagAliasHelper.handleOperationCallback(context, bundle);

			} else if (action.equals(StringResolver.resolve("").intern())) {
				if (bundle != null) {
					// A serializable value of another type raises a ClassCastException, which the
					// outer catch logs.
					JPushLocalNotification notification = (JPushLocalNotification) bundle.getSerializable(StringResolver.resolve("").intern());
					cn.jpush.android.cache3.NotificationScheduler.getInstance(context).addNotification(context, notification);
				}

			} else if (action.equals(StringResolver.resolve("").intern())) {
				if (bundle != null) {
					// getLong returns 0 when the key is absent, so a missing id clears
					// notification 0.
					long notificationId = bundle.getLong(StringResolver.resolve("").intern());
					cn.jpush.android.cache3.NotificationScheduler.getInstance(context).clearNotification(context, notificationId);
				}

			} else if (action.equals(StringResolver.resolve("").intern())) {
				cn.jpush.android.cache3.NotificationScheduler.getInstance(context).clearAllNotifications(context);

			} else if (action.equals(StringResolver.resolve("").intern())) {
				// While push is stopped, the notification is dropped before the bundle is even
				// read.
				if (cn.jpush.android.cache.PreferenceCache.isPushStopped(context)) {
					Logger.dd(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
					return null;
				}

				if (bundle != null) {
					String body = bundle.getString(StringResolver.resolve("").intern());
					if (!TextUtils.isEmpty(body)) {
						// The message is built with a zero timestamp and must load its JSON fields
						// before it is submitted for delivery. A null parse result is skipped.
						cn.jpush.android.cache2.PushMessage message = cn.jpush.android.cache2.PushMessage.fromNotification(body,
								context.getPackageName(), JCoreHelper.getAppKey(context), 0L);
						if (message != null) {
							message.loadFromJson(context);
							cn.jpush.android.notification.ActionRouter.submitDelivery(context, message);
						}
					} else {
						Logger.d(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
					}
				}

			} else if (action.equals(StringResolver.resolve("").intern())) {
				if (bundle != null) {
					// The platform defaults to -1, so a missing platform or an empty id is
					// rejected. The platform number becomes the storage key suffix as a decimal
					// string; for example, platform 3 stores under "3".
					int platform = bundle.getInt(StringResolver.resolve("").intern(), -1);
					String regId = bundle.getString(StringResolver.resolve("").intern());
					Logger.d(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + platform + StringResolver.resolve("").intern() + regId);
					if (platform < 0 || TextUtils.isEmpty(regId)) {
						return null;
					}
					cn.jpush.android.cache.PreferenceCache.setPrefixedString(context, platform + "", regId);
				}

			} else if (StringResolver.resolve("").intern().equals(action)) {
				if (bundle != null) {
					cn.jpush.android.thirdpush.ThirdPushManager2.getInstance().refreshToken(context, bundle);
				}

			} else if (StringResolver.resolve("").intern().equals(action)) {
				if (bundle == null) {
					return null;
				}
				String title = bundle.getString(StringResolver.resolve("").intern());
				String content = bundle.getString(StringResolver.resolve("").intern());
				String extra = bundle.getString(StringResolver.resolve("").intern());
				byte duration = bundle.getByte(StringResolver.resolve("").intern());
				Logger.d(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + title +
						StringResolver.resolve("").intern() + content +
						StringResolver.resolve("").intern() + extra +
						StringResolver.resolve("").intern() + duration);
				// extra is required. An empty title falls back to the package name and empty
				// content falls back to the app key, and the message is stored as type 2 with a
				// zero timestamp and the bundle's duration byte.
				if (TextUtils.isEmpty(extra)) {
					return null;
				}
				cn.jpush.android.cache2.MessageStore.handleMessage(context, 2,
						extra, TextUtils.isEmpty(title) ? context.getPackageName() : title,
						TextUtils.isEmpty(content) ? JCoreHelper.getAppKey(context) : content,
						0L,
						duration);

			} else if (StringResolver.resolve("").intern().equals(action)) {
				if (bundle != null) {
					boolean isForeground = bundle.getBoolean(StringResolver.resolve("").intern());
					// This branch only ever writes 0 (foreground) or 1 (background). Location is
					// started only on a foreground report while the shared value is still -1,
					// which this code never writes back.
					if (JPushConstants.isForeGround == -1 &&
							isForeground) {
						Logger.d(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
						cn.jpush.android.location.LocationMessageManager.getInstance(context).start();
					}
					JPushConstants.isForeGround = isForeground ? 0 : 1;
					Logger.d(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + JPushConstants.isForeGround);

					// Only a foreground report triggers the settings notification; a background
					// report just updates the shared state.
					if (isForeground) {
						cn.jpush.android.notification.ActionRouter.notifySettingsChanged(context, 1, false);
					}
				}
			} else if (action.equals(StringResolver.resolve("").intern())) {
				// The local flag holds the stopped state despite its name. Status 1 means stopped
				// and 0 means running, and each state carries its own message.
				boolean enabled = cn.jpush.android.cache.PreferenceCache.isPushStopped(context);
				cn.jpush.android.notification.ActionRouter.sendMessageBroadcast(context, 2003, enabled ? 1 : 0, enabled ? StringResolver.resolve("").intern() : StringResolver.resolve("").intern());
			} else if (action.equals(StringResolver.resolve("").intern())) {
				boolean tcpStatus = JPushConstants.isTcpConnected();
				// The status is inverted relative to the flag: 0 means connected and 1 means not
				// connected.
				cn.jpush.android.notification.ActionRouter.sendMessageBroadcast(context, 2004, tcpStatus ? 0 : 1, tcpStatus ? StringResolver.resolve("").intern() : StringResolver.resolve("").intern());
			} else if (action.equals(StringResolver.resolve("").intern())) {
				String regId = JCoreHelper.getRegistrationID(context);
				// The status is always 0, even when the registration id is empty.
				cn.jpush.android.notification.ActionRouter.sendMessageBroadcast(context, 2005, 0, regId);
			} else if (StringResolver.resolve("").intern().equals(action)) {
				if (bundle != null) {
					try {
						// getInt returns 0 for a missing key, so a bundle without a router code is
						// handled as code 0.
						int routerCode = bundle.getInt(StringResolver.resolve("").intern());
						int status = bundle.getInt(StringResolver.resolve("").intern());
						String regId = bundle.getString(StringResolver.resolve("").intern());

						Logger.d(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + routerCode
								+ StringResolver.resolve("").intern() + status
								+ StringResolver.resolve("").intern() + regId);
						// Only codes -1, 0, 1, 2000, 2001 and 2002 proceed. Any other code returns
						// early, and code 19 first reloads the scheduled local notifications.
						if (routerCode != -1 && routerCode != 0 && routerCode != 1
								&& routerCode != 2000 && routerCode != 2001 && routerCode != 2002) {
							if (routerCode == 19) {
								cn.jpush.android.cache3.NotificationScheduler.getInstance(context).loadNotifications(context);
							}
							return null;
						}
						if (routerCode == 2000
								|| routerCode == 2001
								|| routerCode == 0
								|| routerCode == 2002) {

							if (routerCode == 2000) {
								// Code 2000 records the registration flag as false, sends its
								// callback and returns, so no broadcast is sent.
								Sp.set(context, Key.UPSRegister().set(Boolean.FALSE));
								UPSPushHelper.upsCallBack(context, 0, StringResolver.resolve("").intern(), status, regId);
								return null;
							} else {
								Sp.set(context, Key.UPSRegister().set(Boolean.TRUE));
								// Java precedence groups this as (status != 1 && code == 2001) ||
								// code == 2002. For example, 2001 with status 3 sends the callback
								// and returns, while 2001 with status 1 skips the callback and
								// falls through to the broadcast.
								if (status != 1 && routerCode == 2001
										|| routerCode == 2002) {
									UPSPushHelper.upsCallBack(context, 0, StringResolver.resolve("").intern(), status, regId);
									return null;
								} else if (routerCode == 0) {
									// Code 0 sends its callback and then also reaches the
									// broadcast below.
									UPSPushHelper.upsCallBack(context, 0, StringResolver.resolve("").intern(), status, regId);
								}
							}
						}
						// Codes 1 and -1 reach this line without touching the registration flag.
						cn.jpush.android.notification.ActionRouter.sendMessageBroadcast(context, routerCode, status, regId);
						// Code 1 marks the TCP link up and then retries tokens, notifies location
						// and starts periodic stats. Code -1 marks it down and notifies location.
						if (routerCode == 1) {
							JPushConstants.setTcpConnected(true);
							cn.jpush.android.thirdpush.ThirdPushManager2.getInstance().retryTokens(context);
							cn.jpush.android.location.LocationMessageManager.getInstance(context).onConnected();
							cn.jpush.android.stats.ApiStatReporter.getInstance().reportPeriodically();
						} else if (routerCode == -1) {
							JPushConstants.setTcpConnected(false);
							cn.jpush.android.location.LocationMessageManager.getInstance(context).onDisconnected();
						}
					} catch (Throwable e) {
						Logger.w(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + e.getMessage());
					}
				}
			} else if (StringResolver.resolve("").intern().equals(action)) {
				// The payload must be an Intent, and only one inner action is handled; all other
				// intents are logged and ignored.
				if (data instanceof Intent) {
					Intent intent = (Intent) data;
					String upsAction = intent.getAction();
					Logger.dd(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + upsAction);
					if (StringResolver.resolve("").intern().equals(upsAction)) {
						cn.jpush.android.thirdpush.ThirdPushManager2.getInstance().handleTokenFromBundle(context, intent.getExtras());
					}
				}
			} else if (StringResolver.resolve("").intern().equals(action)) {
				// The bundle is forwarded even when it is null.
				cn.jpush.android.thirdpush.ThirdPushManager2.getInstance().register(context, bundle);
			} else if (StringResolver.resolve("").intern().equals(action)) {
				cn.jpush.android.thirdpush.ThirdPushManager2.getInstance().requestAllTokens(context);
			} else if (StringResolver.resolve("").intern().equals(action)) {
				cn.jpush.android.thirdpush.ThirdPushManager2.getInstance().clearAllNotifications(context);
			} else if (StringResolver.resolve("").intern().equals(action)) {
				cn.jpush.android.thirdpush.ThirdPushManager2.getInstance().clearAllRegistration(context);
			} else if (StringResolver.resolve("").intern().equals(action)) {
				if (bundle != null) {
					int platform = bundle.getInt(StringResolver.resolve("").intern());
					cn.jpush.android.thirdpush.ThirdPushManager2.getInstance().clearNotification(context, platform);
				}
			} else if (StringResolver.resolve("").intern().equals(action)) {
				if (bundle != null) {
					String alias = bundle.getString(StringResolver.resolve("").intern());
					cn.jpush.android.thirdpush.ThirdPushManager2.getInstance().dispatchAction(context, alias, bundle);
				}
			} else if (StringResolver.resolve("").intern().equals(action)) {
				cn.jpush.android.notification.NotiScheduler.getInstance().schedule(context, null);
			} else if (StringResolver.resolve("").intern().equals(action)) {
				if (bundle != null) {
					int platform = bundle.getInt(StringResolver.resolve("").intern());
					// When warnIfNotAllowed(context, 1) returns true, the callback reports status
					// 1 and the branch returns before the flag and event change. When bundle is
					// null, no callback is sent, but the flag is still set to true and event 1 is
					// raised.
					if (cn.jpush.android.cache.PreferenceCache.warnIfNotAllowed(context, 1)) {
						UPSPushHelper.upsCallBack(context, platform, StringResolver.resolve("").intern(), 1, JCoreHelper.getRegistrationID(context));
						return null;
					}
					UPSPushHelper.upsCallBack(context, platform, StringResolver.resolve("").intern(), 0, JCoreHelper.getRegistrationID(context));
				}
				cn.jpush.android.cache.PreferenceCache.setBooleanValue(context, true);
				JCoreManager.onEvent(context, StringResolver.resolve("").intern(), 1, null, null);
			} else if (StringResolver.resolve("").intern().equals(action)) {
				// nothing to do for this action
			} else if (StringResolver.resolve("").intern().equals(action)) {
				if (bundle != null) {
					int platform = bundle.getInt(StringResolver.resolve("").intern());
					// Mirrors the branch above, except that it stores false and raises event 0.
					if (cn.jpush.android.cache.PreferenceCache.warnIfNotAllowed(context, 1)) {
						UPSPushHelper.upsCallBack(context, platform, StringResolver.resolve("").intern(), 1, JCoreHelper.getRegistrationID(context));
						return null;
					}
					UPSPushHelper.upsCallBack(context, platform, StringResolver.resolve("").intern(), 0, JCoreHelper.getRegistrationID(context));
				}
				cn.jpush.android.cache.PreferenceCache.setBooleanValue(context, false);
				JCoreManager.onEvent(context, StringResolver.resolve("").intern(), 0, null, null);
			} else if (StringResolver.resolve("").intern().equals(action)) {
				cn.jpush.android.dispatch2.ActionDispatcher.getInstance().runPendingTasks(context);
			} else if (StringResolver.resolve("").intern().equals(action)) {
				if (bundle != null) {
					String notificationStr = bundle.getString(StringResolver.resolve("").intern());
					// An empty string or an unparseable message is skipped without logging.
					if (!TextUtils.isEmpty(notificationStr)) {
						cn.jpush.android.cache2.PushMessage message = cn.jpush.android.cache2.PushMessage.fromJson(notificationStr);
						if (message != null) {
							cn.jpush.android.dispatch2.ActionDispatcher.getInstance().processMessage(context, message);
						}
					}
				}
			} else if (StringResolver.resolve("").intern().equals(action)) {
				// Both the bundle and the message string are required. A null parse result is
				// dropped.
				if (bundle == null) {
					return null;
				}
				String msg = bundle.getString(StringResolver.resolve("").intern());
				if (TextUtils.isEmpty(msg)) {
					return null;
				}
				cn.jpush.android.cache2.PushMessage inAppNotification = cn.jpush.android.cache2.PushMessage.fromJson(msg);
				if (inAppNotification != null) {
					Logger.d(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
					cn.jpush.android.prefs2.PrefsReader.add(context, inAppNotification);
				}
			}
			// Every path through this method, including the catch, returns null.
			return null;
		} catch (Throwable e) {
			Logger.e(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + e.getMessage());
		}
		return null;
	}

	@Override
	public Object beforLogin(Context context, String action, int extra, String provider) {
		isEnabled(context);
		if (context == null) {
			Logger.e(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
			return null;
		}

		if (!TextUtils.isEmpty(provider)) {
			if (StringResolver.resolve("").intern().equals(provider)) {
				if (extra >= 16) {
					return cn.jpush.android.thirdpush.ThirdPushManager2.getInstance().getRomFlags(context);
				}
			} else if (StringResolver.resolve("").intern().equals(provider)) {
				return cn.jpush.android.thirdpush.ThirdPushManager2.getInstance().getRegId(context);
			}
			return null;
		} else {
			Logger.e(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
			return null;
		}
	}

	@Override
	public void setAliasAndTags(Context context, String action, Set<String> data, CallBackParams callBackParams) {
		cn.jpush.android.tagalias.TagAliasHelper.dispatchAction(context, action, data, callBackParams);
	}

	@Override
	public void onTagAliasResponse(Context context, long sequence, int handlerCode, Intent intent) {
		// Passes the application context, so the manager never holds the caller's component
		// context.
		cn.jpush.android.tagalias.TagAliasManager.getInstance().handleResponse(context.getApplicationContext(), sequence, handlerCode, intent);
	}

	@Override
	public void onJPushMessageReceive(Context context, JPushMessageReceiver receiver, Intent intent) {
		// Passes the application context rather than the receiver's context.
		cn.jpush.android.helper.ReceiverInvoker.invoke(receiver, context.getApplicationContext(), intent);
	}

	@Override
	public String getSdkVersion(String provider) {
		return cn.jpush.android.version.SdkVersion.VERSION_NAME;
	}

	@Override
	public void onActivityLifeCallback(Activity activity, String msg) {
		try {
			int index;
			// Switching on hashCode and then calling equals guards against hash collisions. A
			// message whose hash matches but whose text differs maps to -1. Indexes 0 to 4 select
			// created, started, resumed, stopped and destroyed; any other message is ignored.
			switch (msg.hashCode()) {
				case -1897185151:
					index = msg.equals(StringResolver.resolve("").intern()) ? 0 : -1;
					break;
				case -1884319283:
					index = msg.equals(StringResolver.resolve("").intern()) ? 3 : -1;
					break;
				case -995321554:
					index = msg.equals(StringResolver.resolve("").intern()) ? 2 : -1;
					break;
				case 1097547223:
					index = msg.equals(StringResolver.resolve("").intern()) ? 1 : -1;
					break;
				case 1986762265:
					index = msg.equals(StringResolver.resolve("").intern()) ? 4 : -1;
					break;
				default:
					index = -1;
					break;
			}
			switch (index) {
				case 0:
					lifecycleCallbacks.onActivityCreated(activity);
					break;
				case 1:
					lifecycleCallbacks.onActivityStarted(activity);
					break;
				case 2:
					lifecycleCallbacks.onActivityResumed(activity);
					break;
				case 3:
					lifecycleCallbacks.onActivityStopped(activity);
					break;
				case 4:
					lifecycleCallbacks.onActivityDestroyed(activity);
					break;
			}
		} catch (Throwable e) {
			// A null message throws on hashCode and is logged here rather than propagated.
			String msgText = StringResolver.resolve("").intern() + e.getMessage();
			Logger.w(StringResolver.resolve("").intern(), msgText);
		}
	}

	@Override
	public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
		cn.jpush.android.helper.a_2.a(context, notificationMessage, StringResolver.resolve("").intern());
	}

	@Override
	public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
		cn.jpush.android.helper.a_2.a(context, notificationMessage, StringResolver.resolve("").intern());

	}

	@Override
	public void onMessage(Context context, CustomMessage customMessage) {
		cn.jpush.android.helper.a_2.a(context, customMessage);
	}

	@Override
	public ProxyActivityAction getPopWinActivity(Context context) {
		// A new instance is created on every call.
		return new cn.jpush.android.ui.b_2();
	}

	@Override
	public void onInAppMessageClick(Context context, NotificationMessage notificationMessage) {
		cn.jpush.android.helper.a_2.a(context, notificationMessage, StringResolver.resolve("").intern());
	}

	@Override
	public void onInAppMessageArrived(Context context, NotificationMessage notificationMessage) {
		cn.jpush.android.helper.a_2.a(context, notificationMessage, StringResolver.resolve("").intern());
	}

	@Override
	public ProxyActivityAction getPushActivity(Context context) {
		// A new instance is created on every call.
		return new cn.jpush.android.ui.c_2();
	}

	private boolean isEnabled(Context context) {
		// Returns the cached flag without looking at the context. A null context before caching
		// returns false and leaves the flag unset so that it can be computed later.
		if (enabled != null) {
			return enabled;
		}

		if (context == null) {
			Logger.ww(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
			return false;
		}

		// appContext is assigned before the flag is computed, so whenever the flag is cached the
		// fallback context is also in place.
		appContext = context.getApplicationContext();
		this.enabled = cn.jpush.android.ac.a_2.g(context);
		return this.enabled;
	}

	private void initialize(Context context) {
		Logger.d(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
		try {
			// Marks the instance initialized before running any step. The catch swallows failures,
			// so a step that throws skips the remaining steps for good.
			if (initialized != null) {
				return;
			}

			initialized = true;
			// The dynamic update runs only when it is supported and the core version number is at
			// least 220.
			if (JPushConstants.SUPPORT_DY && JConstants.SDK_VERSION_INT >= 220) {
				JCoreHelper.updateDy(context, 2);
			}

			cn.jpush.android.notification.ActionRouter.notifySettingsChanged(context, 0, true);
			cn.jpush.android.ac.f_2.a().a(context);
			invokeReflectInit(context);

			Logger.d(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
			// configType is 0 when SDK_NAME is empty and 2 otherwise. buildType is 1 for core
			// version 220 or higher and 0 below it, but becomes 2 whenever the two version codes
			// differ. For example, core 230 with matching codes gives 1, and core 230 with
			// differing codes gives 2.
			int configType = TextUtils.isEmpty(JPushConstants.SDK_NAME) ? 0 : 2;
			int buildType = JConstants.SDK_VERSION_INT >= 220 ? 1 : 0;
			if (cn.jpush.android.version.SdkVersion.VERSION_CODE != JPushConstants.SDK_VERSION_CODE) {
				buildType = 2;
			}
			Logger.d(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + configType + StringResolver.resolve("").intern() + buildType);

			cn.jpush.android.notification.NotiScheduler.getInstance().schedule(context, null);
			JCoreHelper.reportSdkType(context, StringResolver.resolve("").intern(), configType, buildType, cn.jpush.android.version.SdkVersion.VERSION_CODE);

			// Location starts at init only when the SDK allows background location for this
			// context.
			if (JPushConstants.canGetLbsInBackGround(context)) {
				cn.jpush.android.location.LocationMessageManager.getInstance(context).start();
			}
		} catch (Throwable t) {
			//ignore
		}
	}

	private void invokeReflectInit(Context context) {
		// Loads a class by name and invokes a static method on it that takes a Context; the
		// receiver passed is null. A missing class or method is ignored, so this step is optional.
		try {
			Class<?> pluginAction = Class.forName(StringResolver.resolve("").intern());
			Method initMethod = pluginAction.getDeclaredMethod(StringResolver.resolve("").intern(), Context.class);
			initMethod.invoke(null, context);
		} catch (Throwable e) {
			//ignore
		}
	}

	/**
	 * Reconciles a count from the bundle with the store size. A missing key reads as 0. If the
	 * store holds more than the new value, the surplus is cancelled: for example, 5 stored and
	 * value 3 cancels 2. The new value is then persisted either way.
	 */
	private static void handleSync(Context context, Bundle bundle) {
		if (bundle == null) {
			Logger.w(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
			return;
		}

		int value = bundle.getInt(StringResolver.resolve("").intern());
		Logger.dd(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + value);

		int currentValue = cn.jpush.android.notification.KeyValueStore.size();
		Logger.v(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + currentValue);

		if (value < currentValue) {
			int clearValue = currentValue - value;
			Logger.v(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + clearValue);
			cn.jpush.android.notification.ActionRouter.cancelMany(context, clearValue);
		}
		cn.jpush.android.cache.PreferenceCache.setIntValue2(context, value);
	}

	/**
	 * Sets the preference flag to true before validating, so an id that fails the pattern still
	 * sets it. The pattern is assembled from seven parts and compiled on each call. A missing id
	 * makes the matcher throw, and handleAction's catch logs it. A valid id is written only when
	 * it differs from the saved one.
	 */
	private static void handleRegistrationId(Context context, Bundle bundle) {
		if (bundle == null) {
			Logger.w(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
			return;
		}
		cn.jpush.android.cache.PreferenceCache.setBooleanValue2(context, true);

		String registrationId = bundle.getString(StringResolver.resolve("").intern());
		String registrationIdPattern = StringResolver.resolve("").intern() +
				StringResolver.resolve("").intern() +
				StringResolver.resolve("").intern() +
				StringResolver.resolve("").intern() +
				StringResolver.resolve("").intern() +
				StringResolver.resolve("").intern() +
				StringResolver.resolve("").intern();
		if (Pattern.compile(registrationIdPattern).matcher(registrationId).matches()) {
			String savedRegistrationId = cn.jpush.android.cache.PreferenceCache.getStringValue(context);
			if (registrationId.equals(savedRegistrationId)) {
				Logger.dd(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + savedRegistrationId);
			} else {
				Logger.dd(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + registrationId);
				cn.jpush.android.cache.PreferenceCache.setStringValue(context, registrationId);
			}
		} else {
			Logger.ee(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + registrationId);
		}
	}

	/**
	 * Stores the bundle string without validation; a missing key stores null.
	 */
	private static void handleStringSync(Context context, Bundle bundle) {
		if (bundle == null) {
			Logger.w(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
			return;
		}

		String registrationId = bundle.getString(StringResolver.resolve("").intern());

		Logger.dd(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + registrationId);
		cn.jpush.android.cache.PreferenceCache.setStringValue2(context, registrationId);
	}

	private static void dispatchResponse(Context context, JPushResponse jPushResponse) {
		Logger.dd(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + jPushResponse);
		if (jPushResponse == null) {
			return;
		}

		// Server replies are routed by command number. Commands 10, 28, 29, 38, 26, 27 and 37 have
		// matching cases in handleTimeout, while 3, 25 and 36 have none.
		switch (jPushResponse.getCmd()) {
			case 3:
				cn.jpush.android.protocol.PayloadResponse pushResponse = new cn.jpush.android.protocol.PayloadResponse(jPushResponse);
				// While push is stopped, only payloads of type 20 are processed and all other
				// payloads are dropped.
				if (cn.jpush.android.cache.PreferenceCache.isPushStopped(context)) {
					Logger.d(StringResolver.resolve("").intern(), "");
					if (pushResponse.getType() != 20) {
						return;
					}
				}
				cn.jpush.android.cache2.MessageStore.processPayload(context, pushResponse);
				break;
			case 10:
			case 28:
			case 29:
			case 38:
				cn.jpush.android.protocol.TextResponse tagAliasResponse = new cn.jpush.android.protocol.TextResponse(jPushResponse);
				int cmd = jPushResponse.getCmd();
				// 28 -> 1, 38 -> 3, otherwise 2
				int responseType = cmd != 28 ? cmd != 38 ? 2 : 3 : 1;
				cn.jpush.android.tagalias.TagAliasHelper.sendCustomMessage(context, tagAliasResponse.getMessage(), responseType, jPushResponse.getRquestId(), tagAliasResponse.code);
				break;
			case 26:
				cn.jpush.android.protocol.ShortResponse configResponse = new cn.jpush.android.protocol.ShortResponse(jPushResponse);
				cn.jpush.android.helper.d_2.a().a(context, configResponse.getRquestId(), configResponse.getCode());
				break;

			case 27:
				cn.jpush.android.protocol.ShortResponse deleteR = new cn.jpush.android.protocol.ShortResponse(jPushResponse);
				// A zero code counts as success, and any other code is passed to the failure
				// callback together with the request id.
				if (deleteR.getCode() == 0) {
					cn.jpush.android.thirdpush.ThirdPushManager.getInstance().onRegisterSuccess(context, jPushResponse.getRquestId());
				} else {
					cn.jpush.android.thirdpush.ThirdPushManager.getInstance().onRegisterFailed(context, jPushResponse.getRquestId(), deleteR.getCode());
				}
				break;

			case 25:
				// The body is parsed as sequence, length and JSON text, then routed by an integer
				// field. Sub-code 57 is accepted and deliberately does nothing; unknown sub-codes
				// are logged.
				JSONObject jsonBody = parseJson(jPushResponse.getBody());
				if (jsonBody == null) {
					return;
				}
				switch (jsonBody.optInt(StringResolver.resolve("").intern())) {
					case 56:
						cn.jpush.android.location.LocationMessageManager.getInstance(context).handleCommand(jsonBody);
						break;
					case 57:
						break;
					case 59:
						tags(context, jsonBody);
						break;
					case 60:
						cn.jpush.android.notification.ActionRouter.notifySettingsChanged(context, 2, true);
						break;

					default:
						Logger.d(StringResolver.resolve("").intern(), "");
				}
				break;
			case 36:
				cn.jpush.android.dispatch.ResponseStatus responseStatus = new cn.jpush.android.dispatch.ResponseStatus(jPushResponse);
				cn.jpush.android.location.LocationMessageManager.getInstance(context).onStatus(responseStatus);
				break;
			case 37:
				cn.jpush.android.n.d_2 jsonResponse = new cn.jpush.android.n.d_2(jPushResponse);
				// The fence list is reported with error code 0. The timeout path reports the same
				// callback with a timeout code and a null list.
				cn.jpush.android.location.LocationMessageManager.getInstance(context).onFenceList(jPushResponse.getRquestId(), 0, jsonResponse);
				break;

			default:
				Logger.w(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + jPushResponse.getCmd());
		}
	}

	/**
	 * Reads the buffer's backing array from index 0, whatever the buffer's position, in the
	 * default big-endian order. The layout is an 8-byte sequence (read and discarded), a 2-byte
	 * signed length, then that many bytes decoded as text. A negative length, a short buffer or a
	 * buffer with no backing array throws, and the result is then null.
	 */
	private static JSONObject parseJson(ByteBuffer body) {
		JSONObject jSONObject = null;
		String jsonKey = StringResolver.resolve("").intern();
		try {
			ByteBuffer reader = ByteBuffer.wrap(body.array());
			long sequence = reader.getLong();
			short strLength = reader.getShort();
			byte[] jsonBuf = new byte[strLength];
			reader.get(jsonBuf);
			String json = new String(jsonBuf, StringResolver.resolve("").intern());
			Logger.d(jsonKey, StringResolver.resolve("").intern() + json);
			jSONObject = new JSONObject(json);
		} catch (Exception ex) {
			Logger.w(jsonKey, StringResolver.resolve("").intern() + ex.getMessage());
		}
		return jSONObject;
	}

	/**
	 * Reads a nested string field and splits it on a separator. Each non-empty part is handled as
	 * either a cancelled id or a platform tag, and every non-empty part is then recorded as
	 * cancelled in one batch. A missing nested object throws from getJSONObject and is logged.
	 */
	private static void tags(Context context, JSONObject jSONObject) {
		String ymlTag = StringResolver.resolve("").intern();
		try {
			String parameter = jSONObject.getJSONObject(StringResolver.resolve("").intern()).optString(StringResolver.resolve("").intern());
			if (TextUtils.isEmpty(parameter)) {
				return;
			}

			Logger.d(ymlTag, StringResolver.resolve("").intern() + parameter);
			String separator = StringResolver.resolve("").intern();
			String[] tagArr = parameter.split(separator);
			List<String> data = new LinkedList<String>();
			for (String tag : tagArr) {
				if (!TextUtils.isEmpty(tag)) {
					boolean isSilenceTag = cn.jpush.android.notification.NotiCache.isCancelled(context, tag);
					String logPrefix = StringResolver.resolve("").intern();

					if (isSilenceTag) {
						// A tag that is not numeric gives id 0. Only a notification that is still
						// active is cancelled and reported with code 1068.
						int notificationId = cn.jpush.android.notification.ActionRouter.parseId(tag, 0);
						Logger.d(ymlTag, logPrefix + tag + StringResolver.resolve("").intern() + notificationId);
						if (cn.jpush.android.notification.ActionRouter.isNotificationActive(context, notificationId)) {
							cn.jpush.android.notification.ActionRouter.cancelById(context, notificationId);
							// The report detail is the second part only when the split produced
							// exactly two parts; otherwise it is the tag itself.
							String detailInfo = tagArr.length == 2 ? tagArr[1] : tag;
							cn.jpush.android.helper.ErrorReporter.report(detailInfo, 1068, context);
						}
					} else {
						// When no local match is found, the tag is cleared on the third-party
						// platform. Code 1069 is reported unless the returned type is -1.
						boolean matched = cn.jpush.android.notification.NotiCache.checkCancelMatch(context, tag, null);
						if (!matched) {
							byte msgType = cn.jpush.android.thirdpush.ThirdPushManager2.getInstance().clearPlatformNotification(context, tag);
							Logger.d(ymlTag, logPrefix + tag + StringResolver.resolve("").intern() + msgType);
							if (msgType != -1) {
								cn.jpush.android.helper.ErrorReporter.report(tag, "", msgType, 1069, context);
							}
						} else {
							Logger.d(ymlTag, StringResolver.resolve("").intern());
						}
					}
					data.add(tag);
				}
			}
			// The whole unsplit string is dispatched after the loop, and only then are the
			// collected tags marked as cancelled.
			cn.jpush.android.dispatch2.ActionDispatcher.getInstance().handleAction(context, parameter);
			cn.jpush.android.notification.NotiCache.markCancelled(context, data);
		} catch (Throwable e) {
			Logger.w(ymlTag, StringResolver.resolve("").intern() + e);
		}
	}

	private static void handleTimeout(Context context, int action, long id) {
		// Uses the same command numbers as dispatchResponse and reports TIMEOUT for each. Codes
		// with no case, including the -1 default from handleAction, do nothing.
		switch (action) {
			case 10:
			case 28:
			case 29:
			case 38:
				// The request id is passed both as the lookup key and as the response sequence.
				cn.jpush.android.tagalias.TagAliasHelper.sendResponse(context, cn.jpush.android.aa.b_2.a().a(id), JPushInterface.ErrorCode.TIMEOUT, id);
				break;

			case 26:
				cn.jpush.android.helper.d_2.a().a(context, id, JPushInterface.ErrorCode.TIMEOUT);
				break;

			case 27:
				// Timeouts are passed to ThirdPushManager with the request id, not to
				// ThirdPushManager2.
				cn.jpush.android.thirdpush.ThirdPushManager.getInstance().onRequestTimeout(context, id);
				break;

			case 37:
				cn.jpush.android.location.LocationMessageManager.getInstance(context).onFenceList(id, JPushInterface.ErrorCode.TIMEOUT, null);
				break;
		}
	}
}
