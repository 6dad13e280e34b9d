/*
 * Static entry points that each forward a Context, an action string and an optional Bundle to
 * b_2.a. Only send returns that call's result; the other methods discard it.
 */
package cn.jiguang.event;

import android.content.Context;
import android.os.Bundle;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.bo.b_2;
import cn.jiguang.log2.Logger2;

public class EventBridge {

    /**
     * Passes the caller's action and bundle through unchanged and returns whatever b_2.a yields.
     */
    public static Object send(Context context, String action, Bundle value) {
        return b_2.a(context, action, value);
    }

    public static void sendEmpty(Context context) {
        b_2.a(context, StringResolver.resolve("").intern(), null);
    }

    /**
     * Wraps the single int in a new Bundle under a resolved key before forwarding.
     */
    public static void sendInt(Context context, int value) {
        Bundle data = new Bundle();
        data.putInt(StringResolver.resolve("").intern(), value);
        b_2.a(context, StringResolver.resolve("").intern(), data);
    }

    /**
     * Only the long's key is resolved; the string key and the action are literals written in
     * place.
     */
    public static void sendLongString(Context context, long id, String text) {
        Bundle data = new Bundle();
        data.putLong(StringResolver.resolve("").intern(), id);
        data.putString("", text);
        b_2.a(context, "", data);
    }

    /**
     * The debug line is written before the send, with no bundle attached.
     */
    public static void logAndSend(Context context) {
        Logger2.debug(
                StringResolver.resolve("").intern(),
                StringResolver.resolve("").intern()
        );
        b_2.a(context, StringResolver.resolve("").intern(), null);
    }

    /**
     * Builds the same bundle and action as sendLongString.
     */
    public static void sendLongStringAlt(Context context, long id, String text) {
        Bundle data = new Bundle();
        data.putLong(StringResolver.resolve("").intern(), id);
        data.putString("", text);
        b_2.a(context, "", data);
    }

    public static void sendEmptyAlt(Context context) {
        b_2.a(context, StringResolver.resolve("").intern(), null);
    }
}
