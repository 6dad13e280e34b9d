/*
 * Routes incoming push payloads to the app. processPayload acknowledges each payload to the
 * server, splits off a two-line header of package name and app key, and passes matching bodies to
 * handleMessage or to TagAliasHelper. handleMessage checks the package and parses the body into a
 * PushMessage, then drops it or routes it to the location manager, the action dispatcher or
 * processPush. processPush chooses between broadcasting a custom message and showing a
 * notification, and dispatchBroadcast delivers the custom message to a registered receiver object
 * or as a permission-guarded broadcast. parseIntent rebuilds a CustomMessage from the extras that
 * dispatchBroadcast puts on an Intent.
 */
package cn.jpush.android.cache2;

import static apkmanager.stringen.v1.StringResolver._se_v1;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.helper.ErrorReporter;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.location.LocationMessage;
import cn.jpush.android.location.LocationMessageManager;
import cn.jpush.android.notification.ActionRouter;
import cn.jpush.android.notification.NotiCache;
import cn.jpush.android.dispatch2.ActionDispatcher;
import cn.jpush.android.protocol.PacketBuilder;
import cn.jpush.android.protocol.PayloadResponse;
import cn.jpush.android.tagalias.TagAliasHelper;
import cn.jpush.android.cache.PreferenceCache;

import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Holds only static methods and no state of its own; every entry point takes the Context it needs.
 */
public class MessageStore {

    /**
     * Reads three ids directly from extras, and four text fields from a JSON string extra, each
     * defaulting to an empty string when the JSON lacks it. Any failure is logged and the partly
     * filled message is returned; that is null only if the failure happens before the message is
     * constructed.
     */
    public static CustomMessage parseIntent(Intent intent) {
        CustomMessage message = null;
        try {
            String messageId = intent.getStringExtra(_se_v1("").intern());
            message = new CustomMessage();
            message.messageId = messageId;
            message.appId = intent.getStringExtra(_se_v1("").intern());
            message.senderId = intent.getStringExtra(_se_v1("").intern());
            String content = intent.getStringExtra(_se_v1("").intern());
            // Without the JSON extra the four text fields are left unset.
            if (content != null) {
                JSONObject json = new JSONObject(content);
                message.message = json.optString(_se_v1("").intern(), "");
                message.contentType = json.optString(_se_v1("").intern(), "");
                message.title = json.optString(_se_v1("").intern(), "");
                message.extra = json.optString(_se_v1("").intern(), "");
            }
            // The platform byte is read only when SDK_VERSION_CODE is at least 387, and defaults
            // to 0.
            if (JPushConstants.SDK_VERSION_CODE >= 387) {
                message.platform = intent.getByteExtra(_se_v1("").intern(), (byte) 0);
            }
            // Caches another string extra under the message id; this runs last, so any earlier
            // exception skips it.
            PushMessage.cacheValue(messageId, intent.getStringExtra(_se_v1("").intern()));
            return message;
        } catch (Throwable e) {
            String errorMessage = _se_v1("").intern() + e.getMessage();
            Logger.w(_se_v1("").intern(), errorMessage);
        }
        return message;
    }


    /**
     * Any parse error yields null, which handleMessage treats as not a location message; a parsed
     * result is linked back to its PushMessage.
     */
    private static LocationMessage toLocationMessage(PushMessage pushMessage) {
        try {
            JSONObject json = new JSONObject(pushMessage.rawJson).optJSONObject(_se_v1("").intern());
            LocationMessage locationMessage = LocationMessage.parse(json);
            if (locationMessage != null) {
                locationMessage.pushMessage = pushMessage;
            }
            return locationMessage;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * The acknowledgement packet goes out first, so it is sent even when the response is not JSON.
     * The message id is then reported with code 1108 only when the response code is 1, 3 or 5;
     * optInt gives 0 for a missing key, so nothing is reported then.
     */
    private static void sendRespond(Context context, int type, long messageId, long rid, String response) {
        JCoreHelper.sendData(context, _se_v1("").intern(), 4, 3, rid, PacketBuilder.encodeFull(0, (byte) type, messageId, response));
        try {
            int code = new JSONObject(response).optInt("");
            Logger.d("", "" + code);
            if (1 == code || 3 == code || 5 == code) {
                ErrorReporter.report("" + messageId, 1108, context);
            }
        } catch (Throwable e) {
            // a response that is not JSON is not reported
        }
    }

    /**
     * Each early return drops the message after at most a log line: wrong package, unparsable
     * content, filtered, PairStore.addPair returning true, or a cancel match in NotiCache. addPair
     * runs only for messages that passed the filter.
     */
    public static void handleMessage(Context context, int type, String content, String packageName, String appKey, long messageId, byte platform) {
        if (!packageName.equals(context.getPackageName())) {
            Logger.e(_se_v1("").intern(), _se_v1("").intern() + packageName + _se_v1("").intern() + context.getPackageName());
            return;
        }
        Logger.d(_se_v1("").intern(), _se_v1("").intern() + messageId);
        PushMessage pushMessage = PushMessage.fromNotification(content, packageName, appKey, messageId);
        if (pushMessage == null) {
            return;
        }
        if (isFiltered(type, pushMessage)) {
            Logger.d(_se_v1("").intern(), _se_v1("").intern() + type);
            return;
        }
        if (PairStore.addPair(context, pushMessage.toStringPair())) {
            return;
        }
        if (NotiCache.checkCancelMatch(context, pushMessage.msgId, pushMessage.cachedKey)) {
            return;
        }
        // A platform of 0 keeps whatever platform fromNotification set.
        if (platform != 0) {
            pushMessage.platform = platform;
        }
        pushMessage.type = type;
        LocationMessage locationMessage = toLocationMessage(pushMessage);
        // Only a location message with a non-empty id goes to the location manager; anything else
        // falls through to normal handling.
        if (locationMessage != null && !TextUtils.isEmpty(locationMessage.id)) {
            LocationMessageManager.getInstance(context).handle(locationMessage);
        } else {
            // A non-null result from updateCache sends the message to the action dispatcher
            // instead of processPush; the result gets both type fields set, while the dispatcher
            // receives the original pushMessage.
            PushMessage actionMessage = PushMessage.updateCache(context, pushMessage);
            if (actionMessage != null) {
                Logger.dd(_se_v1("").intern(), _se_v1("").intern());
                actionMessage.type = type;
                actionMessage.dispatchType = type;
                ActionDispatcher.getInstance().processMessage(context, pushMessage);
            } else {
                processPush(context, pushMessage);
            }

        }
    }
    
    /**
     * Recomputes displayFlags from showFlag and pushState, replacing the value logged on entry.
     * Example: showFlag true with pushState 4 gives 3, so both branches below run; showFlag true
     * otherwise gives 1, notification only; showFlag false gives 2, custom message only.
     */
    public static void processPush(Context context, PushMessage message) {
        String logMessage = _se_v1("").intern() + message.displayFlags;
        Logger.d(_se_v1("").intern(), logMessage);
        // bit 1: show a notification, bit 2: deliver as custom message
        int flags = 2;
        if (message.showFlag) {
            if (message.pushState == 4) {
                flags = 3;
            } else {
                flags = 1;
            }
        }
        message.displayFlags = flags;
        if ((0x2 & message.displayFlags) != 0) {
            Logger.d(_se_v1("").intern(), _se_v1("").intern());
            // A custom message with neither contentText nor linkText is only logged, not
            // broadcast.
            if ((TextUtils.isEmpty(message.contentText)) && (TextUtils.isEmpty(message.linkText))) {
                Logger.ww(_se_v1("").intern(), _se_v1("").intern());
            } else {
                dispatchBroadcast(context, message);
            }
        }
        if ((0x1 & message.displayFlags) != 0) {
            Logger.d(_se_v1("").intern(), _se_v1("").intern());
            // When logDebugState returns true the notification path stops after logging.
            if (PreferenceCache.logDebugState(context)) {
                Logger.i(_se_v1("").intern(), _se_v1("").intern());
            } else {
                message.loadFromJson(context);
                // When isInQuietHours returns false the id is reported with code 986 and nothing
                // is shown; only when it returns true is the id recorded as shown and the message
                // submitted to ActionRouter.
                if (!ActionRouter.isInQuietHours(context)) {
                    ErrorReporter.report(message.msgId, 986, context);
                    Logger.ii(_se_v1("").intern(), _se_v1("").intern());
                } else {
                    NotiCache.addShown(context, message.msgId);
                    ActionRouter.submitDelivery(context, message);
                }
            }
        }
    }
    

    /**
     * The payload timestamp serves as the message id throughout. The acknowledgement is sent
     * before the try block; exceptions from header parsing and routing are caught and logged.
     */
    public static void processPayload(Context context, PayloadResponse payloadResponse) {
        String response = PushMessage.parseBody(payloadResponse.getText());
        sendRespond(context, payloadResponse.getType(), payloadResponse.getTimestamp(), payloadResponse.getRid(), response);
        long messageId = payloadResponse.getTimestamp();
        int type = payloadResponse.getType();
        String content = payloadResponse.getText();
        Logger.d(_se_v1("").intern(), _se_v1("").intern() + type + _se_v1("").intern() + messageId + _se_v1("").intern() + response);
        Logger.v(_se_v1("").intern(), _se_v1("").intern() + content);
        Logger.d(_se_v1("").intern(), _se_v1("").intern() + content.getBytes().length);
        LineNumberReader lineNumberReader = new LineNumberReader(new StringReader(content));
        try {
            // the first two lines are the package name and the app key, the rest is the message
            String packageName = lineNumberReader.readLine();
            String appKey = lineNumberReader.readLine();
            if (packageName == null) {
                Logger.e(_se_v1("").intern(), _se_v1("").intern());
            } else if (appKey == null) {
                Logger.e(_se_v1("").intern(), _se_v1("").intern());
            } else {
                // Counts both header lines plus one character per line break. Example: package
                // "a.b" (3 characters) and a 24-character key give 29, so the body starts at index
                // 29.
                int headerLength = appKey.length() + packageName.length() + 2;
                // With a header of 29, content of 30 characters or fewer is dropped, so the body
                // must have at least two characters.
                if (content.length() <= headerLength + 1) {
                    Logger.d(_se_v1("").intern(), _se_v1("").intern());
                    return;
                }
                String body = content.substring(headerLength);
                // Payloads for a different app key are logged and dropped.
                if (!appKey.equals(JCoreHelper.getAppKey(context))) {
                    Logger.e(_se_v1("").intern(), _se_v1("").intern() + appKey + _se_v1("").intern() + JCoreHelper.getAppKey(context));
                } else {
                    Logger.v(_se_v1("").intern(), _se_v1("").intern() + packageName + _se_v1("").intern() + appKey + _se_v1("").intern() + body + _se_v1("").intern() + body.length());
                    // Types 0, 2, 100, 101, 103 and 104 go to handleMessage with platform 0, type
                    // 20 goes to TagAliasHelper, and any other type is only logged.
                    if (type == 0 || type == 2) {
                        handleMessage(context, type, body, packageName, appKey, messageId, (byte) 0);
                    } else if (type == 20) {
                        TagAliasHelper.sendCustomMessage(context, body, 0, -1L, -1);
                    } else if (type == 103 || type == 104 || type == 100 || type == 101) {
                        handleMessage(context, type, body, packageName, appKey, messageId, (byte) 0);
                    } else {
                        Logger.d(_se_v1("").intern(), _se_v1("").intern() + type);
                    }
                }
            }
        } catch (Throwable e) {
            Logger.e(_se_v1("").intern(), _se_v1("").intern(), e);
        }
    }

    /**
     * Only type 0 messages can be filtered; a null message or any other type passes. One string
     * field of a nested JSON object is compared with a fixed value, and a missing object, missing
     * field or JSON error leaves the empty default in place for that comparison.
     */
    public static boolean isFiltered(int type, PushMessage message) {
        String value = "";
        if (message == null) {
            return false;
        }
        if (type != 0) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(message.rawJson).optJSONObject(_se_v1("").intern());
            if (json != null) {
                value = json.optString(_se_v1("").intern(), "");
            }
        } catch (Throwable e) {
            // malformed content leaves the message unfiltered
        }
        return TextUtils.equals(value, _se_v1("").intern());
    }


    /**
     * Delivery depends on whether a receiver class name is configured. With one, an explicit
     * Intent is built and handed to a registered receiver object or broadcast; without one, an
     * implicit Intent with the app id as category is limited to this package and sent with a
     * permission formatted from the app id.
     */
    public static void dispatchBroadcast(Context context, PushMessage message) {
        String permissionFormat = _se_v1("").intern();
        try {

            String receiverClass = JPushConstants.getMessageReceiverClass(context);
            if (!TextUtils.isEmpty(receiverClass)) {
                // Class.forName throws if the named class is absent; the catch below logs it and
                // the delivery report is skipped.
                Intent intent = new Intent(context, Class.forName(receiverClass));
                intent.setAction(cn.jpush.android.ac.a_2.e(context, _se_v1("").intern()));
                intent.putExtra(_se_v1("").intern(), message.rawJson);
                intent.putExtra(_se_v1("").intern(), message.msgId);
                intent.putExtra(_se_v1("").intern(), message.appId);
                intent.putExtra(_se_v1("").intern(), message.appkey);
                intent.putExtra(_se_v1("").intern(), message.platform);
                intent.putExtra(_se_v1("").intern(), message.extraData);

                // A registered receiver object takes precedence over the broadcast and receives
                // the CustomMessage that parseIntent rebuilds from this same Intent.
                if (JPushConstants.getPushMessageReceiver(context) != null) {
                    JPushConstants.getPushMessageReceiver(context).onMessage(context, parseIntent(intent));
                } else {
                    context.sendBroadcast(intent);
                }
            } else {
                Logger.dd(_se_v1("").intern(), _se_v1("").intern());
                Intent intent = new Intent(_se_v1("").intern());
                intent.putExtra(_se_v1("").intern(), message.appkey);
                intent.putExtra(_se_v1("").intern(), message.contentText);
                intent.putExtra(_se_v1("").intern(), message.remark);
                intent.putExtra(_se_v1("").intern(), message.subTitle);
                intent.putExtra(_se_v1("").intern(), message.linkText);
                intent.putExtra(_se_v1("").intern(), message.msgId);
                // Gated the same way as the platform read in parseIntent.
                if (JPushConstants.SDK_VERSION_CODE >= 387) {
                    intent.putExtra(_se_v1("").intern(), message.platform);
                }
                intent.addCategory(message.appId);
                intent.setPackage(context.getPackageName());
                // Locale.ENGLISH keeps the formatted permission independent of the device locale;
                // the same string is logged after sending.
                Locale locale = Locale.ENGLISH;
                context.sendBroadcast(intent, String.format(locale, permissionFormat, message.appId));
                Logger.i(_se_v1("").intern(), _se_v1("").intern() + String.format(locale, permissionFormat, message.appId));
            }
            // The delivery report with code 1106 includes the platform only when it is non-zero.
            byte platform = message.platform;
            if (platform != 0) {
                ErrorReporter.report(message.msgId, "", platform, 1106, context);
            } else {
                ErrorReporter.report(message.msgId, 1106, context);
            }

        } catch (Throwable e) {
            Logger.e(_se_v1("").intern(), _se_v1("").intern() + e.getMessage());
        }
    }
}
