/*
 * Validates an app key, then either reports an already stored value or sends a registration
 * request. A valid key is kept in NotificationHelper.tag and placed in a JSON payload together
 * with a stored flag from AppPrefs. The callback is then queued under the action and a fresh
 * sequence number before NotificationHelper.report sends the payload with that same pair.
 * Validation failures answer the callback at once, and a null callback is accepted on every path.
 */
package cn.jpush.android.register;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.core.NotificationHelper;
import cn.jpush.android.core.PendingRequest;
import cn.jpush.android.core.RequestDispatcher;
import cn.jpush.android.core.ResultCode;
import cn.jpush.android.data.MessageInfo;
import cn.jpush.android.data.ResultCallback;
import cn.jpush.android.log.Logger2;
import cn.jpush.android.prefs.AppPrefs;

import org.json.JSONObject;

public final class RegistrationHandler {
    public static void register(Context context, String appKey, ResultCallback callback) {
        String action = StringResolver._se_v1("").intern();
        String TAG = StringResolver._se_v1("").intern();

        MessageInfo errorInfo;

        // Validate the incoming app key
        if (TextUtils.isEmpty(appKey)) {
            String message = StringResolver._se_v1("").intern();
            Logger2.errorTagged(TAG, message);

            if (callback != null) {
                errorInfo = new MessageInfo(ResultCode.INVALID_PARAMETER, "", message);
                callback.onResult(errorInfo);
            }
            return;
        }

        // Keys must be exactly 24 characters long; a 23-character key is rejected with
        // INVALID_PARAMETER, just like an empty one.
        if (appKey.length() != 24) {
            String message = StringResolver._se_v1("").intern() + appKey + StringResolver._se_v1("").intern();
            Logger2.errorTagged(TAG, message);

            if (callback != null) {
                errorInfo = new MessageInfo(ResultCode.INVALID_PARAMETER, "", StringResolver._se_v1("").intern());
                callback.onResult(errorInfo);
            }
            return;
        }

        try {
            // A value is already stored: report it and stop here
            String existingAppKey = AppPrefs.readStoredText(context);
            // Code 0 carries the stored value back to the caller; no request is sent, and
            // NotificationHelper.tag is left unchanged.
            if (!TextUtils.isEmpty(existingAppKey)) {
                String message = StringResolver._se_v1("").intern() + existingAppKey;
                Logger2.warn(TAG, message);

                if (callback != null) {
                    errorInfo = new MessageInfo(0, existingAppKey, StringResolver._se_v1("").intern());
                    callback.onResult(errorInfo);
                }
                return;
            }

            // Remember the app key
            NotificationHelper.tag = appKey;

            // Build the registration request
            String message = StringResolver._se_v1("").intern() + appKey;
            Logger2.debugTagged(TAG, message);

            JSONObject payload = new JSONObject();
            payload.put(StringResolver._se_v1("").intern(), appKey);

            // The flag goes into the payload before it is cleared; swapping these two steps would
            // send the cleared value instead.
            boolean hasStoredFlag = AppPrefs.readStoredFlag(context);
            payload.put(StringResolver._se_v1("").intern(), hasStoredFlag);
            AppPrefs.clearStoredFlag(context);

            // The pending entry carries the same action and sequence as the report below, and it
            // is enqueued first so that it is in place before the request goes out.
            long sequence = NotificationHelper.nextSequence();
            PendingRequest pending = new PendingRequest(action, sequence);
            RequestDispatcher.enqueue(pending, callback);

            // Send the registration
            NotificationHelper.report(context, action, sequence, payload);
        } catch (Throwable error) {
            // Any failure here, such as a JSON error, is only printed; the callback is not called
            // on this path.
            error.printStackTrace();
        }
    }
}
