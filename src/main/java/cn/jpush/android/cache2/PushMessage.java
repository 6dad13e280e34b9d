package cn.jpush.android.cache2;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.appinfo.MiscUtils;
import cn.jpush.android.helper.ErrorReporter;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushConstants;

import java.io.LineNumberReader;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage implements Serializable {

    /**
     * Java serialization compares this value when reading; a stream written under a different
     * value fails with InvalidClassException, so changing it makes earlier serialized instances
     * unreadable.
     */
    private static final long serialVersionUID = 8407025843324043625L;
    /**
     * Maps a message id to the string extractValue pulled from its JSON, filled only through
     * cacheValue and read through getCachedValue. Being static, one map serves every instance and
     * caller, and a later put for the same id replaces the earlier value.
     */
    private static HashMap<String, String> valueCache = new HashMap<>();
    /**
     * Maps a message id to its cachedKey, filled by cacheAux from fromNotification; like
     * valueCache it keeps only the latest value per id, and empty ids or empty values never enter
     * it.
     */
    private static Map<String, String> auxCache = new HashMap<>();
    private static HashMap<String, String> spareCache = new HashMap<>();

    public String notificationInbox;
    public int notificationPriority;
    public String notificationCategory;
    public String notificationExtras;
    public String displayForeground;
    public String notificationDetails;
    public String notificationSmallIcon;
    public String notificationLargeIcon;
    public String notificationNormalSmallIcon;
    public String deeplink;
    public int failedAction;
    public String failedLink;
    public String targetPkgName;
    public int failedType;
    public String sspWxAppId;
    public String sspWmOriginId;
    public int sspWmType;
    public String richTitle;
    public String richContent;
    public String webPagePath;
    public int richFlag;
    public int richExtra;
    /**
     * Boxed so that absence differs from zero: fromJson sets it only when its key is present,
     * loadFromJson resets it to null when the key is missing, and toJsonString then writes no key
     * for it, because org.json removes a mapping whose value is null.
     */
    public Integer optionalId;
    public String extraString;
    public long extraLong;
    public String extraString2;
    public boolean extraFlagA;
    public boolean extraFlagB;
    public long extraLong2;
    public String locationTag;
    public String developerArg0;
    public String sourceLabel;
    public String sourceLabel2;
    public String sourceLabel3;
    public String extraText;
    public int extraNum1;
    public int extraNum2;
    public String appId;
    public int layoutWidth;
    public int layoutHeight;
    public int layoutGravity;
    public String groupKey;
    public int badgeCount;
    public int badgeMax;
    public String buttonColor;
    public int inAppType;
    public int displayPosition;
    public boolean isBanner;
    public boolean isSticky;
    public String clickUrl;
    public String showUrl;
    public String closeUrl;
    public String appkey;
    public String msgId;
    public int notificationId;
    public int pushId;
    public String extraData;
    public String contentText;
    public String rawJson;
    public int pushState;
    public boolean showFlag;
    public int notificationBuilderId;
    public String remark;
    public String subTitle;
    public String linkText;
    public String linkUrl;
    public int pushStatus;
    public boolean isActive;
    public int mode;
    public String notificationTitle;
    public String secondaryTitle;
    public String notificationContent;
    public int notificationStyle;
    public String notificationBigText;
    public String notificationBigPicPath;
    /**
     * Only fromJson assigns this field, and it passes -1 as the default, so a stored object
     * without the key keeps the same -1 a fresh message starts with.
     */
    public int type = -1;
    public int notificationType = 0;
    public int notificationAlertType = -1;
    public String notificationChannelId = "";
    public int extraState = 0;
    public boolean isWmDeepLink = false;
    public boolean isRichPush = false;
    public int richType = 0;
    /**
     * Resource strings for rich pushes: parseRichPush replaces the list only for richType 1, 2 or
     * 3, and fromJson replaces it only when the stored joined string is non-empty.
     * toNotificationMessage hands over this same list object, not a copy, so later changes to it
     * show on both sides.
     */
    public ArrayList<String> showResourceList = new ArrayList<>();
    public String richPayload1 = "";
    public String richPayload2 = "";
    /**
     * Stored as a byte, so every int read for it from JSON is narrowed by a cast: a stored 300
     * becomes 44 (300 - 256), and values from -128 to 127 pass through unchanged.
     */
    public byte platform = 0;
    /**
     * fenceWidth and fenceHeight start at 200.0, and fromJson passes the current value as the
     * optDouble default, so a flat object without these keys keeps 200.0; scale, scale2, opacity
     * and ratio are read the same way and keep their initial values too.
     */
    public double fenceWidth = 200.0;
    public double fenceHeight = 200.0;
    public String cachedKey = "";
    public String sspJson = "";
    public String extraJson = "";
    public String inAppMsgTitle = "";
    public String inAppMsgContentBody = "";
    /**
     * The non-zero initial values from here on (inAppMsgType, inAppMsgShowType, adFlag, textSize,
     * titleMaxLines, dwellTime, sortOrder and others) hold only for freshly built messages;
     * fromJson reads them with plain optInt, so a missing key turns them into 0 instead of keeping
     * the initializer.
     */
    public int inAppMsgType = 1;
    public int inAppMsgShowType = 2;
    public int inAppMsgShowPos = 0;
    public int inAppMsgShowStyle = 0;
    public int pushCount = 0;
    public int adType = 0;
    public int adFlag = 1;
    public int adCount = 0;
    public String adKey = "";
    public int adRetry = 0;
    public long adTime = 0L;
    public int adMode = 0;
    public int pushCount2 = 0;
    public int adSlot = 0;
    public int adSlot2 = 1;
    public int adMode2 = 1;
    /**
     * Resolved and interned once per instance when the object is built; fromJson overwrites it
     * with the stored string, which is empty when the key is missing.
     */
    public String titleColor = StringResolver._se_v1("").intern();
    public String contentColor;
    /**
     * The chained assignment gives contentColor and backgroundColor the same interned string;
     * contentColor is declared just above without an initializer, and field initializers run in
     * textual order, so this is where it gets its value.
     */
    public String backgroundColor = contentColor = StringResolver._se_v1("").intern();
    public int textSize = 14;
    public int textSize2 = 14;
    public int fontSizeA = 9;
    public int fontSizeB = 5;
    public float scale = 1.0F;
    public float scale2 = 1.0F;
    public String bottomText = "";
    public int titleMaxLines = 2;
    public int maxLines = 2;
    public String inAppBody = "";
    public String inAppUrl = "";
    public float opacity = 0.6F;
    public String inAppKey = "";
    public String inAppKey2 = "";
    /**
     * updateCache appends the large icon on each successful call with a non-empty icon, so running
     * it twice on one message lists the icon twice; toJsonString stores the list joined into one
     * string, and fromJson rebuilds it by splitting.
     */
    public ArrayList<String> tagList = new ArrayList<>();
    public int loadState = 0;
    public int dwellTime = 180;
    public int cardLevel = 0;
    public int cardLevel2 = 0;
    public String cardText = "";
    public String reportUrl = "";
    public String reportParams = "";
    /**
     * toJsonString writes this as a JSON array of numbers; fromJson always starts a new empty list
     * and adds each array element narrowed from double to float.
     */
    public ArrayList<Float> floatList = new ArrayList<>();
    public int offsetX = 0;
    public int offsetY = 0;
    public float ratio = -1.0F;
    public int sortOrder = 1;
    public int sortOrder2 = 1;
    // Set while the message is handled (flags, times, icons, removal and dispatch modes, in-app delay and limit).
    public int displayFlags;
    public int dispatchType;
    public String sound;
    public String sourceApp;
    public String sourceAppIcon;
    public String iconPackage;
    public String iconPackageCheck;
    public String richLocalUrl;
    public String localPath;
    public String startTime;
    public String endTime;
    public String status;
    public String expireTime;
    public int deliveryType;
    public int removeMode;
    public int dispatchMode;
    public int limit;
    public int showType;
    public boolean silent;
    public long delaySeconds;
    // Geofence fields of messages stored by older versions (read back when their files are migrated).
    public String locationRequestId;
    public long locationDelay;
    public String locationExtra;
    public boolean locationEnabled;
    public long locationExpireTime;
    public double locationLongitude;
    public double locationLatitude;
    public String locationRemark;

    /**
     * Adds in-app display settings, taken from a nested object of rawJson, to an already parsed
     * message and returns that same instance, or null when the nested object is absent or any step
     * throws, a null or invalid rawJson included. The instance is changed in place, so after a
     * failure partway through some fields may already hold new values.
     */
    public static PushMessage updateCache(Context context, PushMessage pushMessage) {
        try {
            // optJSONObject yields null for a missing key or a value that is not an object, and
            // that case returns null before any field is touched.
            JSONObject insight = new JSONObject(pushMessage.rawJson)
                    .optJSONObject(StringResolver._se_v1("").intern());
            if (insight == null) {
                return null;
            }

            // loadFromJson runs first so the title and content copied next are the freshly loaded
            // ones, including its fallback title for an empty stored title; if loadFromJson stops
            // early on a non-zero status, the copies carry whatever the fields held before.
            pushMessage.loadFromJson(context);
            pushMessage.inAppMsgTitle = pushMessage.notificationTitle;
            pushMessage.inAppMsgContentBody = pushMessage.notificationContent;

            // Each setting has its own default for a missing key: 10 here, an empty string for the
            // URL, 2 for the position, 0 for the show position and 5 for fontSizeB. isBanner is
            // true only for an exact 1, so a stored 2 gives false.
            pushMessage.pushCount2 = insight.optInt(StringResolver._se_v1("").intern(), 10);
            pushMessage.inAppUrl = insight.optString(StringResolver._se_v1("").intern(), "");
            pushMessage.displayPosition = insight.optInt(StringResolver._se_v1("").intern(), 2);
            pushMessage.isBanner = insight.optInt(StringResolver._se_v1("").intern(), 0) == 1;
            pushMessage.inAppMsgShowPos = insight.optInt(StringResolver._se_v1("").intern(), 0);
            pushMessage.fontSizeB = insight.optInt(StringResolver._se_v1("").intern(), 5);
            // The large icon doubles as the banner image; only a non-empty value is appended to
            // tagList, with no check for an icon already in the list.
            String bannerImage = pushMessage.notificationLargeIcon;
            if (!TextUtils.isEmpty(bannerImage)) {
                pushMessage.tagList.add(bannerImage);
            }
            // extraText defaults to an empty string, extraNum1 to 10 and adMode to 1 when their
            // keys are missing.
            pushMessage.extraText = insight.optString(StringResolver._se_v1("").intern(), "");
            pushMessage.extraNum1 = insight.optInt(StringResolver._se_v1("").intern(), 10);
            pushMessage.adMode = insight.optInt(StringResolver._se_v1("").intern(), 1);

            // inAppKey receives a small JSON text holding title, content and image. org.json drops
            // any put whose value is null, so a null title, content or image simply leaves its key
            // out of that text.
            JSONObject journey = new JSONObject();
            journey.put(StringResolver._se_v1("").intern(), pushMessage.inAppMsgTitle);
            journey.put(StringResolver._se_v1("").intern(), pushMessage.inAppMsgContentBody);
            journey.put(StringResolver._se_v1("").intern(), bannerImage);
            pushMessage.inAppKey = journey.toString();
            return pushMessage;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Builds a new message from a push payload string; data is used only in the error report.
     * Notification fields come from a nested object when the payload has one and from the top
     * level otherwise, and every successful result is marked active, with status 0 and the
     * context's package name as appId. On any failure the error is logged and reported, and null
     * is returned.
     */
    public static PushMessage fromPayload(Context context, String payload, String data) {
        String platformKey = StringResolver._se_v1("").intern();
        PushMessage pushMessage = new PushMessage();
        // Stays 0 in the error report unless a message id had already been parsed, in which case
        // the parsed platform is reported along with it.
        byte platform = 0;
        try {
            JSONObject jsonObject = new JSONObject(payload);
            pushMessage.msgId = jsonObject.optString(StringResolver._se_v1("").intern());
            // optString yields an empty string for a missing key, so an empty id after the first
            // key falls back to the second key; if both are missing msgId stays empty and
            // extractValue returns null without caching anything.
            if (pushMessage.msgId.isEmpty()) {
                pushMessage.msgId = jsonObject.optString(StringResolver._se_v1("").intern());
            }
            pushMessage.extraData = extractValue(pushMessage.msgId, jsonObject);
            // Read before the branch so it is set even when the nested object supplies the other
            // fields; the top-level branch later reads the same key again and gets the same value.
            pushMessage.platform = (byte) jsonObject.optInt(platformKey);

            // -1 marks a missing key; any present value overrides the pushState chosen by the
            // branch below. For example, a payload with this key set to 5 and a rich object inside
            // ends with pushState 5, not 3.
            int pushStateValue = jsonObject.optInt(StringResolver._se_v1("").intern(), -1);
            // When this nested object exists the notification fields are read from it; otherwise
            // they are read from the payload's top level, which alone also supplies contentText.
            JSONObject temp = jsonObject.optJSONObject(StringResolver._se_v1("").intern());

            // Keys used by both branches are resolved once up front so the two branches read the
            // same names.
            String sourceLabelKey = StringResolver._se_v1("").intern();
            String priorityKey = StringResolver._se_v1("").intern();
            String alertTypeKey = StringResolver._se_v1("").intern();
            String channelIdKey = StringResolver._se_v1("").intern();
            String extrasKey = StringResolver._se_v1("").intern();
            String titleKey = StringResolver._se_v1("").intern();
            String contentKey = StringResolver._se_v1("").intern();
            String displayForegroundKey = StringResolver._se_v1("").intern();
            if (temp != null) {
                pushMessage.notificationContent = temp.optString(contentKey);
                pushMessage.notificationTitle = temp.optString(titleKey);
                pushMessage.notificationExtras = temp.optString(extrasKey);
                pushMessage.notificationChannelId = temp.optString(channelIdKey);
                pushMessage.displayForeground = temp.optString(displayForegroundKey);
                pushMessage.notificationAlertType = temp.optInt(alertTypeKey);
                pushMessage.notificationPriority = temp.optInt(priorityKey);
                pushMessage.displayForeground = temp.optString(displayForegroundKey);
                pushMessage.sourceLabel = temp.optString(sourceLabelKey);

                // mode defaults to 1 only on this branch; the top-level branch never sets it, so
                // there it keeps the field's initial 0.
                pushMessage.mode = temp.optInt(StringResolver._se_v1("").intern(), 1);
                JSONObject temp2 = temp.optJSONObject(StringResolver._se_v1("").intern());

                // A rich object marks the message as rich, fills the rich fields through
                // parseRichPush and sets pushState 3; without one, pushState becomes 4 and
                // richType -1.
                if (temp2 != null) {
                    pushMessage.isRichPush = true;
                    pushMessage.parseRichPush(temp2);
                    pushMessage.pushState = 3;
                } else {
                    pushMessage.pushState = 4;
                    pushMessage.richType = -1;
                }
            } else {
                pushMessage.notificationContent = jsonObject.optString(contentKey);
                pushMessage.notificationTitle = jsonObject.optString(titleKey);
                pushMessage.notificationExtras = jsonObject.optString(extrasKey);
                pushMessage.notificationChannelId = jsonObject.optString(channelIdKey);
                pushMessage.displayForeground = jsonObject.optString(displayForegroundKey);
                pushMessage.notificationAlertType = jsonObject.optInt(alertTypeKey);
                pushMessage.notificationPriority = jsonObject.optInt(priorityKey);
                pushMessage.displayForeground = jsonObject.optString(displayForegroundKey);

                pushMessage.platform = (byte) jsonObject.optInt(platformKey);
                pushMessage.contentText = jsonObject.optString(StringResolver._se_v1("").intern());
                pushMessage.sourceLabel = jsonObject.optString(sourceLabelKey);
            }
            if (pushStateValue != -1) {
                pushMessage.pushState = pushStateValue;
            }
            // Set after the state override and applied to every message that parses without error.
            pushMessage.pushStatus = 0;
            pushMessage.isActive = true;
            // A null context throws here, which sends the method down the failure path and returns
            // null even though parsing succeeded.
            pushMessage.appId = context.getPackageName();
            return pushMessage;
        } catch (Throwable t) {
            Logger.e(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + t);
            String reportMsgId;
            if (!TextUtils.isEmpty(pushMessage.msgId)) {
                reportMsgId = pushMessage.msgId;
                platform = pushMessage.platform;
            } else {
                reportMsgId = StringResolver._se_v1("").intern();
            }
            ErrorReporter.report(reportMsgId, data, platform, 996, context);
            return null;
        }
    }

    /**
     * Rebuilds a message from a flat JSON object, one key per field, finishing with readHandling.
     * Returns null after a warning when the text is not a JSON object or any read outside the two
     * inner catches throws; those inner catches cover the split list fields, so a bad list is only
     * logged and that list keeps its initial empty value.
     */
    public static PushMessage fromJson(String jsonStr) {
        // Keys used more than once, the list separator and the log tag are resolved once before
        // parsing starts.
        String optionalIdKey = StringResolver._se_v1("").intern();
        String splitKey = StringResolver._se_v1("").intern();
        String logTag = StringResolver._se_v1("").intern();
        try {
            // The text is parsed before the message is created, so invalid JSON returns null
            // without building an object.
            JSONObject jsonObject = new JSONObject(jsonStr);
            PushMessage pushMessage = new PushMessage();
            // The only read here with -1 as its default, matching the field's initial value.
            pushMessage.type = jsonObject.optInt(StringResolver._se_v1("").intern(), -1);
            pushMessage.appId = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.appkey = jsonObject.optString(StringResolver._se_v1("").intern());
            // msgId is assigned inside the call so extractValue sees the parsed id; the extracted
            // value is also cached in valueCache under that id when both are non-empty.
            pushMessage.extraData = extractValue(pushMessage.msgId = jsonObject.optString(StringResolver._se_v1("").intern()), jsonObject);
            pushMessage.notificationId = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.pushId = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.contentText = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.rawJson = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.pushState = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.showFlag = jsonObject.optBoolean(StringResolver._se_v1("").intern());
            pushMessage.notificationBuilderId = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.notificationType = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.remark = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.subTitle = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.linkText = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.linkUrl = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.pushStatus = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.isActive = jsonObject.optBoolean(StringResolver._se_v1("").intern());
            pushMessage.mode = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.notificationTitle = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.secondaryTitle = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.notificationContent = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.notificationStyle = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.notificationBigText = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.notificationBigPicPath = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.notificationInbox = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.notificationPriority = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.notificationCategory = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.notificationExtras = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.notificationAlertType = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.notificationChannelId = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.displayForeground = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.notificationDetails = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.notificationSmallIcon = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.notificationLargeIcon = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.notificationNormalSmallIcon = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.deeplink = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.failedAction = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.failedLink = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.targetPkgName = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.failedType = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.isRichPush = jsonObject.optBoolean(StringResolver._se_v1("").intern());
            pushMessage.richTitle = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.richContent = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.webPagePath = jsonObject.optString(StringResolver._se_v1("").intern());

            pushMessage.richFlag = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.richType = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.richExtra = jsonObject.optInt(StringResolver._se_v1("").intern());
            try {
                String resStr = jsonObject.optString(StringResolver._se_v1("").intern());
                if (!TextUtils.isEmpty(resStr)) {
                    // String.split treats the separator as a regular expression and drops trailing
                    // empty strings, so a stored value ending in the separator yields no empty
                    // last entry.
                    String tmp[] = resStr.split(splitKey);
                    pushMessage.showResourceList = new ArrayList<String>(Arrays.asList(tmp));
                }
            } catch (Throwable e) {
                // A failure while splitting is logged and parsing carries on with the next field.
                Logger.e(logTag, StringResolver._se_v1("").intern() + e);
            }

            pushMessage.richPayload1 = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.richPayload2 = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.platform = (byte) jsonObject.optInt(StringResolver._se_v1("").intern());
            // Set only when the key exists; otherwise optionalId stays null, so a flat object
            // without the key gives a message with no optionalId.
            if (jsonObject.has(optionalIdKey)) {
                pushMessage.optionalId = jsonObject.optInt(optionalIdKey);
            }

            pushMessage.extraString = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.extraLong = jsonObject.optLong(StringResolver._se_v1("").intern());
            pushMessage.extraString2 = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.extraFlagA = jsonObject.optBoolean(StringResolver._se_v1("").intern());
            pushMessage.extraFlagB = jsonObject.optBoolean(StringResolver._se_v1("").intern());
            pushMessage.extraLong2 = jsonObject.optLong(StringResolver._se_v1("").intern());
            pushMessage.fenceWidth = jsonObject.optDouble(StringResolver._se_v1("").intern(), pushMessage.fenceWidth);
            pushMessage.fenceHeight = jsonObject.optDouble(StringResolver._se_v1("").intern(), pushMessage.fenceHeight);
            pushMessage.locationTag = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.developerArg0 = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.sourceLabel = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.sourceLabel2 = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.sourceLabel3 = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.isWmDeepLink = jsonObject.optBoolean(StringResolver._se_v1("").intern());
            pushMessage.sspWxAppId = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.sspWmOriginId = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.sspWmType = jsonObject.optInt(StringResolver._se_v1("").intern());

            pushMessage.extraJson = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.sspJson = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.inAppMsgTitle = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.inAppMsgContentBody = jsonObject.optString(StringResolver._se_v1("").intern());

            // Plain optInt, so a missing key gives 0 here rather than the initial values 1 and 2.
            pushMessage.inAppMsgType = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.inAppMsgShowType = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.inAppMsgShowPos = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.inAppMsgShowStyle = jsonObject.optInt(StringResolver._se_v1("").intern());

            pushMessage.cardLevel = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.cardLevel2 = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.cardText = jsonObject.optString(StringResolver._se_v1("").intern());

            pushMessage.pushCount = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.adType = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.adFlag = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.adCount = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.adKey = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.adRetry = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.adTime = jsonObject.optLong(StringResolver._se_v1("").intern());
            pushMessage.adMode = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.pushCount2 = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.adSlot = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.adSlot2 = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.adMode2 = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.titleColor = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.contentColor = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.backgroundColor = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.textSize = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.textSize2 = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.fontSizeA = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.fontSizeB = jsonObject.optInt(StringResolver._se_v1("").intern());
            // optDouble returns a double that is narrowed to float; the current field value is the
            // default, so a missing key keeps 1.0.
            pushMessage.scale = (float) jsonObject.optDouble(StringResolver._se_v1("").intern(), pushMessage.scale);
            pushMessage.scale2 = (float) jsonObject.optDouble(StringResolver._se_v1("").intern(), pushMessage.scale2);
            pushMessage.bottomText = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.titleMaxLines = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.dwellTime = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.maxLines = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.buttonColor = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.inAppBody = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.inAppUrl = jsonObject.optString(StringResolver._se_v1("").intern());
            // A missing key keeps the initial opacity of 0.6, again through the current value
            // serving as default.
            pushMessage.opacity = (float) jsonObject.optDouble(StringResolver._se_v1("").intern(), pushMessage.opacity);

            pushMessage.inAppKey = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.inAppKey2 = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.inAppType = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.extraText = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.extraNum1 = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.extraNum2 = jsonObject.optInt(StringResolver._se_v1("").intern());

            pushMessage.displayPosition = jsonObject.optInt(StringResolver._se_v1("").intern());

            pushMessage.isBanner = jsonObject.optBoolean(StringResolver._se_v1("").intern());
            pushMessage.clickUrl = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.showUrl = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.reportUrl = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.closeUrl = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.reportParams = jsonObject.optString(StringResolver._se_v1("").intern());

            pushMessage.layoutWidth = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.layoutHeight = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.layoutGravity = jsonObject.optInt(StringResolver._se_v1("").intern());

            // The array is rebuilt element by element with getDouble, which throws for an element
            // that cannot be read as a number; this loop has no inner catch, so such an element
            // makes the whole method return null.
            JSONArray tempArr = jsonObject.optJSONArray(StringResolver._se_v1("").intern());
            pushMessage.floatList = new ArrayList<Float>();
            if (tempArr != null) {
                for (int i = 0; i < tempArr.length(); i++) {
                    float key = (float) tempArr.getDouble(i);
                    pushMessage.floatList.add(key);
                }
            }
            pushMessage.offsetX = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.offsetY = jsonObject.optInt(StringResolver._se_v1("").intern());
            // A missing key keeps the initial ratio of -1.
            pushMessage.ratio = (float) jsonObject.optDouble(StringResolver._se_v1("").intern(), pushMessage.ratio);
            pushMessage.cachedKey = jsonObject.optString(StringResolver._se_v1("").intern());
            pushMessage.isSticky = jsonObject.optBoolean(StringResolver._se_v1("").intern());
            try {
                // Same split rule as the resource list: an empty or missing value leaves the
                // initial empty tagList, and a splitting failure is only logged.
                String tagList = jsonObject.optString(StringResolver._se_v1("").intern());
                if (!TextUtils.isEmpty(tagList)) {
                    String tmp[] = tagList.split(splitKey);
                    pushMessage.tagList = new ArrayList<String>(Arrays.asList(tmp));
                }
            } catch (Throwable e) {
                Logger.e(logTag, StringResolver._se_v1("").intern() + e);
            }

            pushMessage.groupKey = jsonObject.optString(StringResolver._se_v1("").intern());

            pushMessage.sortOrder = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.sortOrder2 = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.badgeCount = jsonObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.badgeMax = jsonObject.optInt(StringResolver._se_v1("").intern());
            // Runs last and reads its own literal keys, the ones writeHandling writes.
            pushMessage.readHandling(jsonObject);

            return pushMessage;
        } catch (Throwable e) {
            // Any other failure, such as text that is not a JSON object or a non-numeric array
            // element, logs a warning and falls through to return null.
            Logger.w(logTag, StringResolver._se_v1("").intern() + e);
        }

        return null;
    }

    /**
     * Builds a message from a notification JSON string plus the caller's appId and appkey, keeping
     * the whole string in rawJson so loadFromJson and updateCache can read its nested parts later.
     * The message object is created only after the text parses, so a string that is not a JSON
     * object, or null, gives null; a failure after that point is logged and the partly filled
     * message is returned.
     */
    public static PushMessage fromNotification(String json, String appId, String appkey, long token) {
        String logTag = StringResolver._se_v1("").intern();
        PushMessage pushMessage = null;
        try {
            JSONObject jObject = new JSONObject(json);
            pushMessage = new PushMessage();

            // The id comes from the first of three keys holding a non-empty string, and otherwise
            // from token in decimal: with none of the keys present and token 12345, msgId becomes
            // "12345", so msgId is never empty.
            String id = jObject.optString(StringResolver._se_v1("").intern(), "");
            if (TextUtils.isEmpty(id)) {
                id = jObject.optString(StringResolver._se_v1("").intern(), "");
            }
            if (TextUtils.isEmpty(id)) {
                id = jObject.optString(StringResolver._se_v1("").intern(), "");
            }
            if (TextUtils.isEmpty(id)) {
                id = "" + token;
            }
            Logger.d(logTag, StringResolver._se_v1("").intern() + id);
            pushMessage.msgId = id;
            pushMessage.appId = appId;
            pushMessage.appkey = appkey;
            pushMessage.extraData = extractValue(id, jObject);
            // cachedKey defaults to an empty string, which cacheAux ignores, so only messages
            // carrying a value add an entry to auxCache.
            pushMessage.cachedKey = jObject.optString(StringResolver._se_v1("").intern(), "");
            cacheAux(id, pushMessage.cachedKey);

            // The builder id is read only when the show flag is exactly 1; any other flag value
            // leaves showFlag false and notificationBuilderId 0, even if the payload carries a
            // builder id.
            boolean showFlag = jObject.optInt(StringResolver._se_v1("").intern(), 0) == 1;
            int notificationBuilderId = showFlag ? jObject.optInt(StringResolver._se_v1("").intern(), 0) : 0;
            pushMessage.showFlag = showFlag;
            pushMessage.notificationBuilderId = notificationBuilderId;

            // The full input string is kept as rawJson, the source that loadFromJson and
            // updateCache parse again.
            pushMessage.rawJson = json;
            // pushState defaults to 3 here, while notificationType defaults to 0 and the text
            // fields to empty strings.
            pushMessage.pushState = jObject.optInt(StringResolver._se_v1("").intern(), 3);
            pushMessage.platform = (byte) jObject.optInt(StringResolver._se_v1("").intern());
            pushMessage.notificationType = jObject.optInt(StringResolver._se_v1("").intern(), 0);
            pushMessage.contentText = jObject.optString(StringResolver._se_v1("").intern(), "");
            pushMessage.remark = jObject.optString(StringResolver._se_v1("").intern(), "");
            pushMessage.subTitle = jObject.optString(StringResolver._se_v1("").intern(), "");
            pushMessage.linkText = jObject.optString(StringResolver._se_v1("").intern(), "");
            pushMessage.linkUrl = jObject.optString(StringResolver._se_v1("").intern(), "");
        } catch (Throwable e) {
            // When the JSON parse itself failed, pushMessage is still null and null is returned;
            // later failures return the partly filled message.
            Logger.w(logTag, StringResolver._se_v1("").intern() + (e.getMessage()));
        }
        return pushMessage;
    }

    /**
     * Returns the string under one key of json and caches it in valueCache under msgId, or returns
     * null when msgId is empty or json is null. A missing key gives an empty string, which is
     * returned but not cached, because cacheValue skips empty values.
     */
    public static String extractValue(String msgId, JSONObject json) {
        if (TextUtils.isEmpty(msgId) || json == null) {
            return null;
        }
        try {
            // optString with an empty default never returns null, so data is empty rather than
            // null when the key is missing.
            String data = json.optString(StringResolver._se_v1("").intern(), "");
            Logger.d(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + data);
            cacheValue(msgId, data);
            return data;
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Stores data for msgId only when the map exists and both strings are non-empty; a second call
     * with the same id replaces the earlier value.
     */
    public static void cacheValue(String msgId, String data) {
        if (valueCache != null && !TextUtils.isEmpty(msgId) && !TextUtils.isEmpty(data)) {
            valueCache.put(msgId, data);
        }
    }

    /**
     * Fills the rich-push fields from a rich object and sets isRichPush; fromPayload and
     * loadFromJson both call it. Title and content are trimmed, the three integers default to 0,
     * and the resource list is replaced only for richType 1, 2 or 3, so for any other type
     * showResourceList keeps what it held before.
     */
    private void parseRichPush(JSONObject richPushItems) {
        isRichPush = true;
        // The empty default keeps trim from ever being called on null.
        richTitle = richPushItems.optString(StringResolver._se_v1("").intern(), "").trim();
        richContent = richPushItems.optString(StringResolver._se_v1("").intern(), "").trim();

        // A non-empty title for which the call to cn.jpush.android.ac.a_2.b returns false gets a
        // fixed resolved prefix, and the new title is logged; an empty title, or one for which the
        // call returns true, stays as trimmed.
        if (!TextUtils.isEmpty(richTitle) && !cn.jpush.android.ac.a_2.b(richTitle)) {
            richTitle = StringResolver._se_v1("").intern() + richTitle;
            String logMessage = StringResolver._se_v1("").intern() + richTitle;
            Logger.i(StringResolver._se_v1("").intern(), logMessage);
        }
        richType = richPushItems.optInt(StringResolver._se_v1("").intern(), 0);
        richFlag = richPushItems.optInt(StringResolver._se_v1("").intern(), 0);
        richExtra = richPushItems.optInt(StringResolver._se_v1("").intern(), 0);
        // For these three types the list is replaced by what MiscUtils.jsonArrayToList returns for
        // the array, which optJSONArray gives as null when the key is missing or holds no array.
        if (3 == richType || 2 == richType || 1 == richType) {
            JSONArray resources = richPushItems.optJSONArray(StringResolver._se_v1("").intern());
            showResourceList = MiscUtils.jsonArrayToList(resources);
        }

        // Both payload strings default to empty strings, so they are never null after this method.
        richPayload1 = richPushItems.optString(StringResolver._se_v1("").intern(), "");
        richPayload2 = richPushItems.optString(StringResolver._se_v1("").intern(), "");
    }

    /**
     * Returns the value cached for msgId, or null when none was cached, since empty ids and values
     * are never stored; an empty string comes back only if the map itself is null.
     */
    public static String getCachedValue(String msgId) {
        return valueCache != null ? valueCache.get(msgId) : "";
    }

    /**
     * Same rule as cacheValue, applied to auxCache: empty ids and empty values are skipped, and a
     * repeated id overwrites the earlier value.
     */
    public static void cacheAux(String msgId, String data) {
        if (!TextUtils.isEmpty(msgId) && !TextUtils.isEmpty(data)) {
            auxCache.put(msgId, data);
        }
    }

    // The JSON body follows the first two lines of the message.
    public static String parseBody(String json) {
        String logtag = StringResolver._se_v1("").intern();
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // LineNumberReader splits on a line feed, a carriage return or both, and returns each
            // line without its terminator; both of the first two lines must exist, otherwise the
            // method logs and returns null.
            LineNumberReader lineNumberReader = new LineNumberReader(new StringReader(json));
            String notificationLine = lineNumberReader.readLine();
            String foregroundLine = lineNumberReader.readLine();
            // Both lines are read before either is checked; reading past the end just returns null
            // again, so a missing first line is caught here either way.
            if (notificationLine == null) {
                Logger.e(logtag, StringResolver._se_v1("").intern());
                return null;
            }
            if (foregroundLine == null) {
                Logger.e(logtag, StringResolver._se_v1("").intern());
                return null;
            }
            // The body offset counts one break character after each of the two lines: for
            // "ab\ncd\n{...}" it is 2 + 2 + 2 = 6, the index of the opening brace.
            int bodyPosition = notificationLine.length() + foregroundLine.length() + 2;
            // At least two characters must follow the offset, the smallest being an empty object
            // "{}": with the offset at 6, a total length of 8 passes (8 > 7) and a length of 7
            // returns null.
            if (json.length() > bodyPosition + 1) {
                String body = json.substring(bodyPosition);
                JSONObject bodyJson = new JSONObject(body);
                // Returns one string field of the body object, or an empty string when the key is
                // missing; a body that is not a JSON object ends in the catch and gives null.
                String message = bodyJson.optString(StringResolver._se_v1("").intern(), "");
                Logger.d(logtag, StringResolver._se_v1("").intern() + message);
                return message;
            } else {
                Logger.d(logtag, StringResolver._se_v1("").intern());
                return null;
            }
        } catch (Throwable e) {
            Logger.d(logtag, StringResolver._se_v1("").intern() + e.getMessage());
            return null;
        }
    }

    public StringPair toStringPair() {
        StringPair sp = new StringPair(this);
        return sp;
    }

    /**
     * Refills the notification display fields of this message from a nested object of rawJson and
     * returns nothing. Any failure, such as a null or invalid rawJson or a missing nested object,
     * is only logged and leaves the fields set so far in place; updateCache calls this before
     * copying title and content.
     */
    public void loadFromJson(Context context) {
        String optionalIdKey = StringResolver._se_v1("").intern();
        String richKey = StringResolver._se_v1("").intern();
        String sspKey = StringResolver._se_v1("").intern();
        String logTag = StringResolver._se_v1("").intern();

        try {
            // When the nested key is missing, optJSONObject returns null and the following read
            // throws inside the try, so the method only logs.
            JSONObject insight = new JSONObject(rawJson).optJSONObject(StringResolver._se_v1("").intern());
            this.pushStatus = insight.optInt(StringResolver._se_v1("").intern(), 0);
            // A non-zero status stops here: pushStatus is updated, but every other field keeps its
            // previous value.
            if (pushStatus != 0) {
                return;
            }

            // True for any stored value of 1 or more, so 2 counts as active, while 0, a negative
            // value or a missing key counts as inactive.
            this.isActive = insight.optInt(StringResolver._se_v1("").intern(), 0) >= 1;
            this.mode = insight.optInt(StringResolver._se_v1("").intern(), 1);
            this.notificationTitle = insight.optString(StringResolver._se_v1("").intern(), "");
            this.secondaryTitle = insight.optString(StringResolver._se_v1("").intern(), "");
            this.notificationContent = insight.optString(StringResolver._se_v1("").intern(), "");
            this.notificationStyle = insight.optInt(StringResolver._se_v1("").intern(), 0);
            this.notificationBigText = insight.optString(StringResolver._se_v1("").intern(), "");
            this.notificationBigPicPath = insight.optString(StringResolver._se_v1("").intern(), "");
            this.notificationInbox = insight.optString(StringResolver._se_v1("").intern(), "");
            this.notificationExtras = insight.optString(StringResolver._se_v1("").intern(), "");
            this.notificationPriority = insight.optInt(StringResolver._se_v1("").intern(), 0);
            this.notificationCategory = insight.optString(StringResolver._se_v1("").intern(), "");
            this.notificationAlertType = insight.optInt(StringResolver._se_v1("").intern(), -1);
            this.notificationChannelId = insight.optString(StringResolver._se_v1("").intern());
            this.displayForeground = insight.optString(StringResolver._se_v1("").intern());
            this.notificationSmallIcon = insight.optString(StringResolver._se_v1("").intern(), "");
            this.notificationLargeIcon = insight.optString(StringResolver._se_v1("").intern(), "");
            this.notificationDetails = insight.optString(StringResolver._se_v1("").intern(), "");
            this.notificationNormalSmallIcon = insight.optString(StringResolver._se_v1("").intern(), "");
            // The same key is read twice: optString keeps the text of the value as sspJson
            // whatever its type, while the object read below fills the deep-link fields only when
            // the value is a JSON object.
            this.sspJson = insight.optString(sspKey);

            JSONObject sspWm = insight.optJSONObject(sspKey);
            if (sspWm != null) {
                deeplink = sspWm.optString(StringResolver._se_v1("").intern(), "");
                failedAction = sspWm.optInt(StringResolver._se_v1("").intern(), 0);
                failedLink = sspWm.optString(StringResolver._se_v1("").intern(), "");
                targetPkgName = sspWm.optString(StringResolver._se_v1("").intern(), "");
                failedType = sspWm.optInt(StringResolver._se_v1("").intern(), 0);
                sspWxAppId = sspWm.optString(StringResolver._se_v1("").intern(), "");
                sspWmOriginId = sspWm.optString(StringResolver._se_v1("").intern(), "");
                sspWmType = sspWm.optInt(StringResolver._se_v1("").intern(), 0);
            }
            // An empty title is replaced, after a log line, by the result of calling
            // cn.jpush.android.ac.a_2.b with the context; this happens before the rich object is
            // read, and parseRichPush changes only richTitle, not notificationTitle.
            if (TextUtils.isEmpty(notificationTitle)) {
                Logger.dd(logTag, StringResolver._se_v1("").intern());
                this.notificationTitle = cn.jpush.android.ac.a_2.b(context);
            }
            JSONObject rp = insight.optJSONObject(richKey);
            // Both checks pass only for a real JSON object under the rich key; a JSON null or a
            // value of another type skips parseRichPush and leaves the rich fields as they were.
            if (!insight.isNull(richKey) && rp != null) {
                parseRichPush(rp);
            }
            // Unlike fromJson, a missing key here resets optionalId to null instead of keeping the
            // old value.
            if (insight.has(optionalIdKey)) {
                optionalId = insight.optInt(optionalIdKey);
            } else {
                optionalId = null;
            }
            this.sourceLabel = insight.optString(StringResolver._se_v1("").intern());
            this.sourceLabel2 = insight.optString(StringResolver._se_v1("").intern());
            this.sourceLabel3 = insight.optString(StringResolver._se_v1("").intern());
        } catch (Throwable e) {
            Logger.ww(logTag, StringResolver._se_v1("").intern() + e.getMessage());
        }
    }

    /**
     * Copies the fields a NotificationMessage carries into a new one and returns it. Values are
     * assigned, not copied, so for showResourceList both objects end up holding the same list.
     */
    public NotificationMessage toNotificationMessage() {
        NotificationMessage msg = new NotificationMessage();
        msg.appkey = appkey;
        msg.msgId = msgId;
        msg.notificationAlertType = notificationAlertType;
        msg.notificationBigPicPath = notificationBigPicPath;
        msg.notificationBigText = notificationBigText;
        msg.notificationBuilderId = notificationBuilderId;
        msg.notificationCategory = notificationCategory;
        msg.notificationContent = notificationContent;
        msg.notificationExtras = notificationExtras;
        msg.notificationId = notificationId;
        msg.notificationInbox = notificationInbox;
        msg.notificationLargeIcon = notificationLargeIcon;
        msg.notificationPriority = notificationPriority;
        msg.notificationSmallIcon = notificationSmallIcon;
        msg.notificationStyle = notificationStyle;
        msg.notificationTitle = notificationTitle;
        msg.appId = appId;
        msg.notificationType = notificationType;
        msg.developerArg0 = developerArg0;
        msg.notificationChannelId = notificationChannelId;
        msg.isRichPush = isRichPush;
        msg.richType = richType;
        msg._webPagePath = webPagePath;
        msg.showResourceList = showResourceList;
        msg.platform = platform;
        // The second group is copied inside a try: if an assignment throws, a warning is logged
        // and the message is returned with the fields copied so far.
        try {
            msg.deeplink = deeplink;
            msg.failedAction = failedAction;
            msg.failedLink = failedLink;
            msg.targetPkgName = targetPkgName;
            msg.displayForeground = displayForeground;
            msg.sspWxAppId = sspWxAppId;
            msg.sspWmOriginId = sspWmOriginId;
            msg.sspWmType = sspWmType;
            msg.isWmDeepLink = isWmDeepLink;
            msg.inAppMsgTitle = inAppMsgTitle;
            msg.inAppMsgContentBody = inAppMsgContentBody;
            msg.inAppMsgType = inAppMsgType;
            msg.inAppMsgShowType = inAppMsgShowType;
            msg.inAppMsgShowPos = inAppMsgShowPos;
            msg.inAppType = inAppType;
            // The normal small icon is copied only when the SDK version code is 408 or higher;
            // otherwise the NotificationMessage keeps its own value for that field.
            if (JPushConstants.SDK_VERSION_CODE >= 408) {
                msg.notificationNormalSmallIcon = notificationNormalSmallIcon;
            }
        } catch (Throwable e) {
            Logger.w(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + e.getMessage());
        }
        return msg;
    }

    // The fields set while the message is handled, under keys of their own.
    private void writeHandling(JSONObject json) throws JSONException {
        // org.json removes a key whose value is null, so a null string field here leaves no key at
        // all, which readHandling turns back into null. A JSONException from any put goes to the
        // caller, toJsonString, which then returns an empty string.
        json.put("display_flags", displayFlags).put("dispatch_type", dispatchType).put("sound", sound)
                .put("source_app", sourceApp).put("source_app_icon", sourceAppIcon).put("icon_package", iconPackage)
                .put("icon_package_check", iconPackageCheck).put("rich_local_url", richLocalUrl).put("local_path", localPath)
                .put("start_time", startTime).put("end_time", endTime).put("status", status).put("expire_time", expireTime)
                .put("delivery_type", deliveryType).put("remove_mode", removeMode).put("dispatch_mode", dispatchMode)
                .put("limit", limit).put("show_type", showType).put("silent", silent).put("delay_seconds", delaySeconds);
    }

    /**
     * Reads back the fields writeHandling writes, under the same literal keys. Strings default to
     * null, numbers to 0 and the flag to false, so a JSON object without these keys resets every
     * handling field instead of keeping earlier values.
     */
    private void readHandling(JSONObject json) {
        displayFlags = json.optInt("display_flags");
        dispatchType = json.optInt("dispatch_type");
        sound = json.optString("sound", null);
        sourceApp = json.optString("source_app", null);
        sourceAppIcon = json.optString("source_app_icon", null);
        iconPackage = json.optString("icon_package", null);
        iconPackageCheck = json.optString("icon_package_check", null);
        richLocalUrl = json.optString("rich_local_url", null);
        localPath = json.optString("local_path", null);
        startTime = json.optString("start_time", null);
        endTime = json.optString("end_time", null);
        status = json.optString("status", null);
        expireTime = json.optString("expire_time", null);
        deliveryType = json.optInt("delivery_type");
        removeMode = json.optInt("remove_mode");
        dispatchMode = json.optInt("dispatch_mode");
        limit = json.optInt("limit");
        showType = json.optInt("show_type");
        silent = json.optBoolean("silent");
        delaySeconds = json.optLong("delay_seconds");
    }

    /**
     * Flattens the message into one JSON object, each field under its own resolved key, with the
     * two string lists joined by a separator and floatList written as an array, then adds the
     * handling fields. Returns an empty string, not null, when anything throws.
     */
    public String toJsonString() {
        String splitKey = StringResolver._se_v1("").intern();
        try {
            JSONObject json = new JSONObject();
            json.put(StringResolver._se_v1("").intern(), this.type);
            json.put(StringResolver._se_v1("").intern(), this.appId);
            json.put(StringResolver._se_v1("").intern(), this.appkey);
            json.put(StringResolver._se_v1("").intern(), this.msgId);
            json.put(StringResolver._se_v1("").intern(), this.extraData);
            json.put(StringResolver._se_v1("").intern(), this.notificationId);
            json.put(StringResolver._se_v1("").intern(), this.pushId);
            json.put(StringResolver._se_v1("").intern(), this.contentText);
            json.put(StringResolver._se_v1("").intern(), this.pushState);
            json.put(StringResolver._se_v1("").intern(), this.showFlag);
            json.put(StringResolver._se_v1("").intern(), this.notificationBuilderId);
            json.put(StringResolver._se_v1("").intern(), this.notificationType);
            json.put(StringResolver._se_v1("").intern(), this.remark);
            json.put(StringResolver._se_v1("").intern(), this.rawJson);
            json.put(StringResolver._se_v1("").intern(), this.subTitle);
            json.put(StringResolver._se_v1("").intern(), this.linkText);
            json.put(StringResolver._se_v1("").intern(), this.linkUrl);
            json.put(StringResolver._se_v1("").intern(), this.pushStatus);
            json.put(StringResolver._se_v1("").intern(), this.isActive);
            json.put(StringResolver._se_v1("").intern(), this.mode);
            json.put(StringResolver._se_v1("").intern(), this.notificationTitle);
            json.put(StringResolver._se_v1("").intern(), this.secondaryTitle);
            json.put(StringResolver._se_v1("").intern(), this.notificationContent);
            json.put(StringResolver._se_v1("").intern(), this.notificationStyle);
            json.put(StringResolver._se_v1("").intern(), this.notificationBigText);
            json.put(StringResolver._se_v1("").intern(), this.notificationBigPicPath);
            json.put(StringResolver._se_v1("").intern(), this.notificationInbox);
            json.put(StringResolver._se_v1("").intern(), this.notificationPriority);
            json.put(StringResolver._se_v1("").intern(), this.notificationCategory);
            json.put(StringResolver._se_v1("").intern(), this.notificationExtras);
            json.put(StringResolver._se_v1("").intern(), this.notificationAlertType);
            json.put(StringResolver._se_v1("").intern(), this.notificationChannelId);
            json.put(StringResolver._se_v1("").intern(), this.displayForeground);
            json.put(StringResolver._se_v1("").intern(), this.notificationDetails);
            json.put(StringResolver._se_v1("").intern(), this.notificationSmallIcon);
            json.put(StringResolver._se_v1("").intern(), this.notificationLargeIcon);
            json.put(StringResolver._se_v1("").intern(), this.notificationNormalSmallIcon);
            json.put(StringResolver._se_v1("").intern(), this.deeplink);
            json.put(StringResolver._se_v1("").intern(), this.failedAction);
            json.put(StringResolver._se_v1("").intern(), this.failedLink);
            json.put(StringResolver._se_v1("").intern(), this.targetPkgName);
            json.put(StringResolver._se_v1("").intern(), this.failedType);
            json.put(StringResolver._se_v1("").intern(), this.isRichPush);
            json.put(StringResolver._se_v1("").intern(), this.richTitle);
            json.put(StringResolver._se_v1("").intern(), this.richContent);
            json.put(StringResolver._se_v1("").intern(), this.webPagePath);
            json.put(StringResolver._se_v1("").intern(), this.richFlag);
            json.put(StringResolver._se_v1("").intern(), this.richType);
            json.put(StringResolver._se_v1("").intern(), this.richExtra);
            // MiscUtils.join turns the list into one string with splitKey between items.
            json.put(StringResolver._se_v1("").intern(), MiscUtils.join(showResourceList, splitKey));
            json.put(StringResolver._se_v1("").intern(), this.richPayload1);
            json.put(StringResolver._se_v1("").intern(), this.richPayload2);
            // platform is a byte, so the call resolves to put(String, int) and stores a plain
            // number.
            json.put(StringResolver._se_v1("").intern(), this.platform);
            // Integer picks put(String, Object), so a null optionalId removes the key instead of
            // storing a value, and the written object simply lacks it.
            json.put(StringResolver._se_v1("").intern(), this.optionalId);
            json.put(StringResolver._se_v1("").intern(), this.extraString);
            json.put(StringResolver._se_v1("").intern(), this.extraLong);
            json.put(StringResolver._se_v1("").intern(), this.extraString2);
            json.put(StringResolver._se_v1("").intern(), this.extraFlagA);
            json.put(StringResolver._se_v1("").intern(), this.extraFlagB);
            json.put(StringResolver._se_v1("").intern(), this.extraLong2);
            // put with a double throws a JSONException for NaN or infinite values, so a NaN here,
            // in a float field or in floatList makes the whole method return an empty string.
            json.put(StringResolver._se_v1("").intern(), this.fenceWidth);
            json.put(StringResolver._se_v1("").intern(), this.fenceHeight);
            json.put(StringResolver._se_v1("").intern(), this.locationTag);
            json.put(StringResolver._se_v1("").intern(), this.developerArg0);
            json.put(StringResolver._se_v1("").intern(), this.sourceLabel);
            json.put(StringResolver._se_v1("").intern(), this.sourceLabel2);
            json.put(StringResolver._se_v1("").intern(), this.sourceLabel3);
            json.put(StringResolver._se_v1("").intern(), this.isWmDeepLink);
            json.put(StringResolver._se_v1("").intern(), this.sspWxAppId);
            json.put(StringResolver._se_v1("").intern(), this.sspWmOriginId);
            json.put(StringResolver._se_v1("").intern(), this.sspWmType);
            json.put(StringResolver._se_v1("").intern(), this.extraJson);
            json.put(StringResolver._se_v1("").intern(), this.sspJson);
            json.put(StringResolver._se_v1("").intern(), this.inAppMsgTitle);
            json.put(StringResolver._se_v1("").intern(), this.inAppMsgContentBody);
            json.put(StringResolver._se_v1("").intern(), this.inAppMsgType);
            json.put(StringResolver._se_v1("").intern(), this.inAppMsgShowType);
            json.put(StringResolver._se_v1("").intern(), this.inAppMsgShowPos);
            json.put(StringResolver._se_v1("").intern(), this.inAppMsgShowStyle);
            json.put(StringResolver._se_v1("").intern(), this.cardLevel);
            json.put(StringResolver._se_v1("").intern(), this.cardLevel2);
            json.put(StringResolver._se_v1("").intern(), this.cardText);
            json.put(StringResolver._se_v1("").intern(), this.pushCount);
            json.put(StringResolver._se_v1("").intern(), this.adType);
            json.put(StringResolver._se_v1("").intern(), this.adFlag);
            json.put(StringResolver._se_v1("").intern(), this.adCount);
            json.put(StringResolver._se_v1("").intern(), this.adKey);
            json.put(StringResolver._se_v1("").intern(), this.adRetry);
            json.put(StringResolver._se_v1("").intern(), this.adTime);
            json.put(StringResolver._se_v1("").intern(), this.adMode);
            json.put(StringResolver._se_v1("").intern(), this.pushCount2);
            json.put(StringResolver._se_v1("").intern(), this.adSlot);
            json.put(StringResolver._se_v1("").intern(), this.adSlot2);
            json.put(StringResolver._se_v1("").intern(), this.adMode2);
            json.put(StringResolver._se_v1("").intern(), this.titleColor);
            json.put(StringResolver._se_v1("").intern(), this.contentColor);
            json.put(StringResolver._se_v1("").intern(), this.backgroundColor);
            json.put(StringResolver._se_v1("").intern(), this.textSize);
            json.put(StringResolver._se_v1("").intern(), this.textSize2);
            json.put(StringResolver._se_v1("").intern(), this.fontSizeA);
            json.put(StringResolver._se_v1("").intern(), this.fontSizeB);
            json.put(StringResolver._se_v1("").intern(), this.scale);
            json.put(StringResolver._se_v1("").intern(), this.scale2);
            json.put(StringResolver._se_v1("").intern(), this.bottomText);
            json.put(StringResolver._se_v1("").intern(), this.titleMaxLines);
            json.put(StringResolver._se_v1("").intern(), this.dwellTime);
            json.put(StringResolver._se_v1("").intern(), this.maxLines);
            json.put(StringResolver._se_v1("").intern(), this.buttonColor);
            json.put(StringResolver._se_v1("").intern(), this.inAppBody);
            json.put(StringResolver._se_v1("").intern(), this.inAppUrl);
            json.put(StringResolver._se_v1("").intern(), this.opacity);
            json.put(StringResolver._se_v1("").intern(), this.inAppKey);
            json.put(StringResolver._se_v1("").intern(), this.inAppKey2);
            json.put(StringResolver._se_v1("").intern(), MiscUtils.join(tagList, splitKey));
            json.put(StringResolver._se_v1("").intern(), this.inAppType);
            json.put(StringResolver._se_v1("").intern(), this.extraText);
            json.put(StringResolver._se_v1("").intern(), this.extraNum1);
            json.put(StringResolver._se_v1("").intern(), this.extraNum2);
            json.put(StringResolver._se_v1("").intern(), this.displayPosition);
            json.put(StringResolver._se_v1("").intern(), this.isBanner);
            json.put(StringResolver._se_v1("").intern(), this.isSticky);
            json.put(StringResolver._se_v1("").intern(), this.clickUrl);
            json.put(StringResolver._se_v1("").intern(), this.showUrl);
            json.put(StringResolver._se_v1("").intern(), this.reportUrl);
            json.put(StringResolver._se_v1("").intern(), this.closeUrl);
            json.put(StringResolver._se_v1("").intern(), this.reportParams);
            json.put(StringResolver._se_v1("").intern(), this.layoutWidth);
            json.put(StringResolver._se_v1("").intern(), this.layoutHeight);
            json.put(StringResolver._se_v1("").intern(), this.layoutGravity);
            // Each Float is unboxed into put(double); a null element throws, and the method then
            // returns an empty string.
            JSONArray array = new JSONArray();
            for (Float f : floatList) {
                array.put(f.floatValue());
            }
            json.put(StringResolver._se_v1("").intern(), array);
            json.put(StringResolver._se_v1("").intern(), this.offsetX);
            json.put(StringResolver._se_v1("").intern(), this.offsetY);
            json.put(StringResolver._se_v1("").intern(), this.ratio);
            json.put(StringResolver._se_v1("").intern(), this.cachedKey);
            json.put(StringResolver._se_v1("").intern(), this.groupKey);
            json.put(StringResolver._se_v1("").intern(), this.sortOrder);
            json.put(StringResolver._se_v1("").intern(), this.sortOrder2);
            json.put(StringResolver._se_v1("").intern(), this.badgeCount);
            json.put(StringResolver._se_v1("").intern(), this.badgeMax);
            // writeHandling adds its literal keys after all the resolved keys above.
            writeHandling(json);
            return json.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Builds a readable dump of most fields for logging: each value follows a resolved label, and
     * many values are closed with a single quote. extraLabel is resolved once and labels both
     * extraText and extraNum1. The handling fields and several in-app and ad fields are not part
     * of it, and the text ends with a closing brace.
     */
    @Override
    public String toString() {
        String extraLabel = StringResolver._se_v1("").intern();
        return StringResolver._se_v1("").intern() + (appId)
                + '\'' + StringResolver._se_v1("").intern() + (appkey)
                + '\'' + StringResolver._se_v1("").intern() + (msgId)
                + '\'' + StringResolver._se_v1("").intern() + (extraData)
                + '\'' + StringResolver._se_v1("").intern() + (notificationId)
                + StringResolver._se_v1("").intern() + (pushId)
                + StringResolver._se_v1("").intern() + (contentText)
                + '\'' + StringResolver._se_v1("").intern() + (rawJson)
                + '\''
                + StringResolver._se_v1("").intern() + (pushState)
                + StringResolver._se_v1("").intern() + (showFlag)
                + StringResolver._se_v1("").intern() + (notificationBuilderId)
                + StringResolver._se_v1("").intern() + (notificationType)
                + StringResolver._se_v1("").intern() + (remark)
                + '\'' + StringResolver._se_v1("").intern() + (subTitle)
                + '\'' + StringResolver._se_v1("").intern() + (linkText)
                + '\'' + StringResolver._se_v1("").intern() + (linkUrl)
                + '\'' + StringResolver._se_v1("").intern() + (pushStatus)
                + StringResolver._se_v1("").intern() + (this.isActive)
                + StringResolver._se_v1("").intern() + (mode)
                + StringResolver._se_v1("").intern() + (notificationTitle)
                + '\''
                + StringResolver._se_v1("").intern() + (secondaryTitle)
                + '\'' + StringResolver._se_v1("").intern() + (notificationContent)
                + '\''
                + StringResolver._se_v1("").intern() + (notificationStyle)
                + StringResolver._se_v1("").intern() + (notificationBigText)
                + '\''
                + StringResolver._se_v1("").intern() + (notificationBigPicPath)
                + '\''
                + StringResolver._se_v1("").intern() + (notificationInbox)
                + '\''
                + StringResolver._se_v1("").intern() + (notificationPriority)
                + StringResolver._se_v1("").intern() + (notificationCategory)
                + '\''
                + StringResolver._se_v1("").intern() + (notificationExtras)
                + '\''
                + StringResolver._se_v1("").intern() + (notificationAlertType)
                + StringResolver._se_v1("").intern() + (notificationChannelId)
                + '\''
                + StringResolver._se_v1("").intern() + (displayForeground)
                + '\''
                + StringResolver._se_v1("").intern() + (notificationDetails)
                + '\''
                + StringResolver._se_v1("").intern() + (notificationSmallIcon)
                + '\''
                + StringResolver._se_v1("").intern() + (notificationLargeIcon)
                + '\''
                + StringResolver._se_v1("").intern() + (notificationNormalSmallIcon)
                + '\''
                + StringResolver._se_v1("").intern() + (deeplink)
                + '\'' + StringResolver._se_v1("").intern() + (failedAction)
                + StringResolver._se_v1("").intern() + (failedLink)
                + '\''
                + StringResolver._se_v1("").intern() + (targetPkgName)
                + '\''
                + StringResolver._se_v1("").intern() + (failedType)
                + StringResolver._se_v1("").intern() + (isRichPush)
                + StringResolver._se_v1("").intern() + (richTitle)
                + '\''
                + StringResolver._se_v1("").intern() + (richContent)
                + '\'' + StringResolver._se_v1("").intern() + (webPagePath)
                + '\''
                + StringResolver._se_v1("").intern() + (richFlag)
                + StringResolver._se_v1("").intern() + (richType)
                + StringResolver._se_v1("").intern() + (richExtra)
                + StringResolver._se_v1("").intern() + (showResourceList)
                + StringResolver._se_v1("").intern() + (richPayload1) + '\''
                + StringResolver._se_v1("").intern() + (richPayload2) + '\''
                + StringResolver._se_v1("").intern() + (platform)
                + StringResolver._se_v1("").intern() + (optionalId)
                + StringResolver._se_v1("").intern() + (extraString) + '\''
                + StringResolver._se_v1("").intern() + (extraLong)
                + StringResolver._se_v1("").intern() + (extraString2) + '\''
                + StringResolver._se_v1("").intern() + (extraFlagA)
                + StringResolver._se_v1("").intern() + (extraFlagB)
                + StringResolver._se_v1("").intern() + (extraLong2)
                + StringResolver._se_v1("").intern() + (fenceWidth)
                + StringResolver._se_v1("").intern() + (fenceHeight)
                + StringResolver._se_v1("").intern() + (locationTag) + '\''
                + StringResolver._se_v1("").intern() + (developerArg0) + '\''
                + StringResolver._se_v1("").intern() + (sourceLabel) + '\''
                + StringResolver._se_v1("").intern() + (sourceLabel2) + '\''
                + StringResolver._se_v1("").intern() + (sourceLabel3) + '\''
                + StringResolver._se_v1("").intern() + (extraJson) + '\''
                + StringResolver._se_v1("").intern() + (sspJson)
                + StringResolver._se_v1("").intern() + (bottomText) + '\''
                + StringResolver._se_v1("").intern() + (titleMaxLines) + '\''
                + StringResolver._se_v1("").intern() + (dwellTime) + '\''
                + StringResolver._se_v1("").intern() + (maxLines) + '\''
                + StringResolver._se_v1("").intern() + (buttonColor) + '\''
                + StringResolver._se_v1("").intern() + (inAppBody) + '\''
                + StringResolver._se_v1("").intern() + (inAppUrl) + '\''
                + StringResolver._se_v1("").intern() + (opacity) + '\''
                + StringResolver._se_v1("").intern() + (inAppKey) + '\''
                + StringResolver._se_v1("").intern() + (inAppKey2) + '\''
                + StringResolver._se_v1("").intern() + (inAppType) + '\''
                + extraLabel + (extraText) + '\''
                + extraLabel + (extraNum1) + '\''
                + StringResolver._se_v1("").intern() + (extraNum2) + '\''
                + StringResolver._se_v1("").intern() + (displayPosition) + '\''
                + StringResolver._se_v1("").intern() + (isBanner) + '\''
                + StringResolver._se_v1("").intern() + (isSticky) + '\''
                + StringResolver._se_v1("").intern() + (clickUrl) + '\''
                + StringResolver._se_v1("").intern() + (showUrl) + '\''
                + StringResolver._se_v1("").intern() + (reportUrl) + '\''
                + StringResolver._se_v1("").intern() + (reportParams) + '\''
                + StringResolver._se_v1("").intern() + (closeUrl) + '\''
                + StringResolver._se_v1("").intern() + (floatList) + '\''
                + StringResolver._se_v1("").intern() + (layoutWidth) + '\''
                + StringResolver._se_v1("").intern() + (layoutHeight) + '\''
                + StringResolver._se_v1("").intern() + (layoutGravity) + '\''
                + StringResolver._se_v1("").intern() + (cachedKey) + '\''
                + StringResolver._se_v1("").intern() + (sortOrder) + '\''
                + '}';
    }

}
