/*
 * Calls a decrypted method on a content provider through an unstable client and pulls a string out
 * of the returned Bundle. All three methods share one flow: decrypt the method name and stop if it
 * is empty, acquire the client, call with an optional string argument, release the client, then
 * read a status code and a value. Any exception, including one from a null client or null Bundle,
 * is logged and yields null, so callers see three outcomes: a value, an empty string or null.
 */
package cn.jiguang.provider;

import android.annotation.TargetApi;
import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.action2.CoreBridge;
import cn.jiguang.log3.Logger2;

public class ProviderQuery {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static String queryProvider(Context context, Uri uri) {
        String tag = StringResolver._se_v1("")
                .intern();
        try {
            String methodName = CoreBridge.decryptString(StringResolver._se_v1("")
                    .intern());
            // An empty name returns "" before any provider is touched, distinct from the null of a
            // failed call.
            if (TextUtils.isEmpty(methodName)) {
                return "";
            }
            int apiLevel = Build.VERSION.SDK_INT;
            // Returns null when no provider matches the URI, in which case the next line throws
            // and the catch returns null.
            ContentProviderClient client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            Bundle result = client.call(methodName, null, null);
            // close() exists from API 24; release() is the older form, so the runtime level picks
            // which one to call.
            if (apiLevel >= 24) {
                client.close();
            } else {
                client.release();
            }
            // A missing status reads as -1 and takes the else branch; only status 0 logs the
            // value. Both branches read a string by key, so a non-zero status can still return a
            // value.
            if (result.getInt(StringResolver._se_v1("")
                    .intern(), -1) == 0) {
                String value = result.getString(StringResolver._se_v1("")
                        .intern());
                Logger2.debug(tag, StringResolver._se_v1("")
                        .intern() + value);
                return value;
            } else {
                return result.getString(StringResolver._se_v1("")
                        .intern());
            }
        } catch (Exception e) {
            Logger2.warn(tag, StringResolver._se_v1("")
                    .intern() + e.getMessage());
            return null;
        }
    }

    /**
     * Same flow as queryProvider, but passes arg as the call's string argument and catches
     * Throwable, so errors outside Exception also give null.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static String queryProviderWithArg(Context context, String arg, Uri uri) {
        String tag = StringResolver._se_v1("")
                .intern();
        try {
            String methodName = CoreBridge.decryptString(StringResolver._se_v1("")
                    .intern());
            if (TextUtils.isEmpty(methodName)) {
                return "";
            }
            int apiLevel = Build.VERSION.SDK_INT;
            ContentProviderClient client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            Bundle result = client.call(methodName, arg, null);
            if (apiLevel >= 24) {
                client.close();
            } else {
                client.release();
            }
            if (result.getInt(StringResolver._se_v1("")
                    .intern(), -1) == 0) {
                String value = result.getString(StringResolver._se_v1("")
                        .intern());
                Logger2.debug(tag, StringResolver._se_v1("")
                        .intern() + value);
                return value;
            } else {
                return result.getString(StringResolver._se_v1("")
                        .intern());
            }
        } catch (Throwable e) {
            Logger2.warn(tag, StringResolver._se_v1("")
                    .intern() + e.getMessage());
            return null;
        }
    }

    /**
     * Matches queryProviderWithArg step for step apart from the decrypted method name and result
     * keys.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static String queryProviderWithArgAlt(Context context, String arg, Uri uri) {
        String tag = StringResolver._se_v1("")
                .intern();
        try {
            String methodName = CoreBridge.decryptString(StringResolver._se_v1("")
                    .intern());
            if (TextUtils.isEmpty(methodName)) {
                return "";
            }
            int apiLevel = Build.VERSION.SDK_INT;
            ContentProviderClient client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            Bundle result = client.call(methodName, arg, null);
            if (apiLevel >= 24) {
                client.close();
            } else {
                client.release();
            }
            if (result.getInt(StringResolver._se_v1("")
                    .intern(), -1) == 0) {
                String value = result.getString(StringResolver._se_v1("")
                        .intern());
                Logger2.debug(tag, StringResolver._se_v1("")
                        .intern() + value);
                return value;
            } else {
                return result.getString(StringResolver._se_v1("")
                        .intern());
            }
        } catch (Throwable e) {
            Logger2.warn(tag, StringResolver._se_v1("")
                    .intern() + e.getMessage());
            return null;
        }
    }
}
