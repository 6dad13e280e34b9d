/*
 * Logs an event and forwards it as an explicit broadcast to the receiver class that
 * JPushConstants.getMessageReceiverClass reports for the context. The broadcast carries an event
 * name and a latitude/longitude pair. sendAction and sendLocation each build a debug log line and
 * then delegate to sendBroadcast, which does the actual delivery.
 */
package cn.jpush.android.dispatch;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushConstants;

public class BroadcastSender {

	public static void sendAction(Context context, String action) {

		String tag = StringResolver._se_v1("").intern();
		String message = tag + action;
		Logger.dd(StringResolver._se_v1("").intern(), message);

		// An action has no position, so both coordinate extras reach the receiver as 0.0.
		BroadcastSender.sendBroadcast(context, StringResolver._se_v1("").intern(), action, 0, 0);
	}

  
	public static void sendLocation(Context context, String eventName, double latitude, double longitute) {

		String tag = StringResolver._se_v1("").intern();
		String message = tag + eventName + StringResolver._se_v1("").intern() + latitude + StringResolver._se_v1("").intern()
		        + longitute;
		Logger.dd(StringResolver._se_v1("").intern(), message);

		BroadcastSender.sendBroadcast(context, StringResolver._se_v1("").intern(), eventName, latitude, longitute);
	}

	/**
	 * Returns quietly on a null context. A missing receiver class name is logged instead of sent.
	 * Any failure, such as ClassNotFoundException from Class.forName, is caught and logged as a
	 * warning, so callers are never interrupted.
	 */
	public static void sendBroadcast(Context context, String intentAction, String eventName, double latitude, double longitude) {

		String tag = StringResolver._se_v1("").intern();
		if (context == null) {
			return;
		}

		try {
			String appBroadcastIntent = null;

			// 得到app扩展的具体地址
			appBroadcastIntent = JPushConstants.getMessageReceiverClass(context);
			if (!TextUtils.isEmpty(appBroadcastIntent)) {
				// Naming the class makes the intent explicit, so only that component of the app
				// receives it.
				Intent broadcastIntent = new Intent(context, Class.forName(appBroadcastIntent));
				broadcastIntent.setAction(intentAction);
				broadcastIntent.putExtra("", eventName);
				broadcastIntent.putExtra("", latitude);
				broadcastIntent.putExtra("", longitude);
				context.sendBroadcast(broadcastIntent);
			} else {
				Logger.d(tag, "");
			}
		} catch (Throwable t) {
			Logger.ww(tag, "" + t);
		}
	}
}
