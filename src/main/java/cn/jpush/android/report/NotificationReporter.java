/*
 * Turns a PushMessage into a JSON event and hands it to JCoreManager.onEvent inside a Bundle.
 * reportReceived, reportArrived and reportDismiss differ only in the event id they pass.
 * buildEventJson gathers the message fields, and sendEvent packages the id together with the JSON
 * text.
 */
package cn.jpush.android.report;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.api.JCoreManager;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.cache2.PushMessage;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;

import org.json.JSONObject;

public class NotificationReporter {

   
    	public static void reportReceived(Context context, PushMessage msg) {
            Logger.d(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
    
            JSONObject event = buildEventJson(context, msg);
            sendEvent(context, StringResolver._se_v1("").intern(), event);
        }

    /**
     * The id is put into the bundle unconditionally, while the JSON string is added only when json
     * is non-null.
     */
    public static void sendEvent(Context context, String id, JSONObject json) {
        String lable  = StringResolver._se_v1("").intern();
        String message = lable + id + StringResolver._se_v1("").intern() + json;
        Logger.d(StringResolver._se_v1("").intern(), message);
        Bundle bundle = new Bundle();
        bundle.putString(StringResolver._se_v1("").intern(), id);
        if (null != json) {
            bundle.putString(StringResolver._se_v1("").intern(), json.toString());
        }
        JCoreManager.onEvent(context, StringResolver._se_v1("").intern(),
                89, StringResolver._se_v1("").intern(), bundle);
    }

    public static void reportArrived(Context context, PushMessage msg) {
        Logger.d(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        JSONObject event = buildEventJson(context, msg);
        sendEvent(context, StringResolver._se_v1("").intern(), event);
    }

    public static void reportDismiss(Context context, PushMessage msg) {
        sendEvent(context, StringResolver._se_v1("").intern(), buildEventJson(context, msg));
    }

    /**
     * Any failure, for example a null msg or an error from toNotificationMessage, is logged, and
     * the fields put so far are returned. Callers therefore get a possibly partial or empty object
     * instead of an exception.
     */
    private static JSONObject buildEventJson(Context context, PushMessage msg) {
        String tag = StringResolver._se_v1("").intern();
        JSONObject json = new JSONObject();
        try {
            NotificationMessage notifi = msg.toNotificationMessage();
            // Only the NotificationMessage object gets the filled-in appkey; appkey itself is not
            // written into json below.
            if (TextUtils.isEmpty(notifi.appkey)) {
                notifi.appkey = JCoreHelper.getAppKey(context);
            }
            Logger.w(tag, StringResolver._se_v1("").intern() + (notifi));
            // With Android's JSONObject, putting a null value removes the key, so a null title or
            // content is simply absent from the event.
            json.put(StringResolver._se_v1("").intern(), notifi.msgId);
            json.put(StringResolver._se_v1("").intern(), notifi.notificationTitle);
            json.put(StringResolver._se_v1("").intern(), notifi.notificationContent);
            // extraData is taken from the original msg rather than from the converted
            // notification.
            json.put(StringResolver._se_v1("").intern(), msg.extraData);
            json.put(StringResolver._se_v1("").intern(), notifi.deeplink);

            String extra = notifi.notificationExtras;
            // The extras text is parsed as JSON, and two values are copied from it, with "" when a
            // key is absent. A parse error is swallowed, so malformed extras leave the fields
            // already put in place.
            if (null != extra) {
                try {
                    JSONObject extraJson = new JSONObject(extra);
                    json.put(StringResolver._se_v1("").intern(),
                            extraJson.optString(StringResolver._se_v1("").intern(), ""));
                    json.put(StringResolver._se_v1("").intern(),
                            extraJson.optString(StringResolver._se_v1("").intern(), ""));
                } catch (Throwable t) {
                }
            }
        } catch (Throwable ex) {
            Logger.ee(tag, StringResolver._se_v1("").intern(), ex);
        }
        return json;
    }

}
