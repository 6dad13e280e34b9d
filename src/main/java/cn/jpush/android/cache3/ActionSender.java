/*
 * Packs an optional serializable value into a Bundle and passes it, with two action strings
 * produced by StringResolver, to JCoreHelper.runActionWithService. The three static methods differ
 * only in the payload they carry: none, a long id, or a JPushLocalNotification.
 */
package cn.jpush.android.cache3;

import android.content.Context;
import android.os.Bundle;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.data.JPushLocalNotification;
import cn.jpush.android.helper.JCoreHelper;

public class ActionSender {
	
	public static void dispatchAction(Context context)
	{
		Bundle data = new Bundle();
		JCoreHelper.runActionWithService(context, 
				StringResolver._se_v1("").intern(), 
				StringResolver._se_v1("").intern(), data);
	}
	
	public static void dispatchActionWithId(Context context, long id)
	{
		Bundle data = new Bundle();
		// The long is autoboxed to a Long, so it can be stored as a Serializable under the
		// resolved key.
		data.putSerializable(StringResolver._se_v1("").intern(), id);
		JCoreHelper.runActionWithService(context, 
				StringResolver._se_v1("").intern(), 
				StringResolver._se_v1("").intern(), data);
	}
	
	public static void dispatchActionWithNotification(Context context, JPushLocalNotification jn)
	{
		Bundle data = new Bundle();
		data.putSerializable(StringResolver._se_v1("").intern(), jn);
		JCoreHelper.runActionWithService(context, 
				StringResolver._se_v1("").intern(), 
				StringResolver._se_v1("").intern(), data);
	}
}
