/*
 * Validates tag, alias and property requests, turns them into JSON payloads and sends them as
 * protocol requests, reporting every early failure back to the app as a broadcast carrying an
 * error code and the request's sequence. dispatchAction packs a caller's request into a Bundle,
 * using the current time as the sequence, and hands it to JCoreHelper to run.
 * handleOperationCallback reads such a bundle and applies, in order, the push-stopped check, the
 * shared rate limiter and the b_2 gates. It then calls the builder for the request type and passes
 * the result to sendTagAliasRequest or sendPropertiesRequest. Builders that reject input call
 * sendResponse themselves and return null, so the senders only log when given null.
 */
package cn.jpush.android.tagalias;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.Hfb866664;

import cn.jpush.android.aa.b_2;
import cn.jpush.android.appinfo.PushValidator;
import cn.jpush.android.api.CallBackParams;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.cache.PreferenceCache;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.helper.TimeUtil;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.protocol.PacketBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagAliasHelper {
    /**
     * rate limiting for setting tag and alias
     */
    private static ConcurrentLinkedQueue<Long> recentCalls = new ConcurrentLinkedQueue();
    /**
     * Together with recentCalls this forms a sliding window: at most MAX_QUEUE_SIZE accepted calls
     * may fall within 10000 ms, and recentCalls holds their timestamps oldest first.
     */
    private static final int MAX_QUEUE_SIZE = 10;

    // 0: allowed, 1: called too often, 2: the clock went backwards
    private static int checkRate(long time){
        if (recentCalls.size() >= MAX_QUEUE_SIZE) {
            // element() reads the head, which is the oldest timestamp, because offer always
            // appends at the tail.
            long last = recentCalls.element();
            if (time - last < 0) {
                // A time earlier than the oldest entry means the clock moved back; the history is
                // cleared so the next calls are measured afresh.
                recentCalls.clear();
                return 2;
            }
            if (time - last <= 10000) {
                return 1;
            }
            while (recentCalls.size() >= MAX_QUEUE_SIZE) {
                recentCalls.poll();
            }
        }
        recentCalls.offer(time);
        return 0;
    }

    /**
     * Returns the sequence used, or -1 if anything throws, including JSON parse errors and a
     * receiver class that cannot be loaded.
     */
    public static long sendCustomMessage(Context context, String data,
                                         int actionType, long sequence, int responseCode){
        String logMessage = Hfb866664._se_v1("").intern();
        String tag = Hfb866664._se_v1("").intern();
        Logger.d(tag, logMessage);
        Intent msgIntent = null;
        JSONObject obj = null;
        try {
            // Action type 3 carries raw property data that is not parsed; its responseCode and
            // sequence stay as passed in. The other types read the code from the JSON, defaulting
            // to UNKNOWN_ERROR, and type 0 also takes its sequence from it.
            if(actionType != 3) {
                obj = new JSONObject(data);
                responseCode = obj.optInt(Hfb866664._se_v1("").intern(),
                        JPushInterface.ErrorCode.UNKNOWN_ERROR);
                if(actionType == 0){
                    sequence = obj.optLong("");
                }
            }

            msgIntent = new Intent();

            if(actionType == 0){

                msgIntent.setAction(Hfb866664._se_v1("").intern());
            }else {
                // When a receiver class is configured, the intent is replaced by an explicit one
                // aimed at that class, before the action and extras are set on it.
                String extraName = JPushConstants.getMessageReceiverClass(context);
                if(!TextUtils.isEmpty(extraName)){
                    msgIntent = new Intent(context, Class.forName(extraName));
                }
                msgIntent.setAction(Hfb866664._se_v1("").intern());
                String actionKey = Hfb866664._se_v1("").intern();
                // The action extra is 1 or 3 for those action types and 2 for any other non-zero
                // type, the same mapping sendResponse uses.
                if (actionType == 1) {
                    msgIntent.putExtra(actionKey, 1);
                } else if (actionType == 3) {
                    msgIntent.putExtra(actionKey, 3);
                    msgIntent.putExtra(Hfb866664._se_v1("").intern(), data);
                } else {
                    msgIntent.putExtra(actionKey, 2);
                }
            }
            msgIntent.addCategory(context.getPackageName());
            msgIntent.putExtra(Hfb866664._se_v1("").intern(), actionType);
            msgIntent.setPackage(context.getPackageName());
            msgIntent.putExtra(Hfb866664._se_v1("").intern(), responseCode);
            msgIntent.putExtra(Hfb866664._se_v1("").intern(), sequence);
            Intent resp = null;
            if(actionType == 3){
                // The final intent comes from b_2; a null result means nothing is broadcast, but
                // the sequence is still returned.
                resp = b_2.a().a(context, sequence, responseCode, msgIntent);
            }else {
                resp = b_2.a()
                        .a(context, sequence, responseCode, obj, msgIntent);
            }
            if(resp != null){
                // The broadcast requires a permission named after the package, which limits
                // receivers to holders of that permission.
                context.sendBroadcast(resp,
                        context.getPackageName() + Hfb866664._se_v1("").intern());
            }
            return sequence;
        } catch (Throwable e)  {
            Logger.w(tag, "" + data);

        }
        return -1;
    }

    /**
     * Only action types 2, 3 and 5 are accepted, and only type 2 carries an alias. On any
     * rejection a type-2 response is broadcast before returning null, except when the built string
     * is empty, where null is returned without a response.
     */
    public static String buildAliasJson(Context context, String tagAlias, long sequence,
                                           int actionType) {
        boolean supported = isAliasActionSupported(actionType);
        String tag = Hfb866664._se_v1("").intern();
        if (!supported) {
            Logger.e(tag, Hfb866664._se_v1("").intern());
            sendResponse(context, 2, JPushInterface.ErrorCode.UNKNOWN_ERROR, sequence);
            return null;
        }

        try {
            JSONObject jsonData = buildBaseJson(actionType);
            String alias;
            // With the type fixed at 2, this is true only for actionType 2; types 3 and 5 build a
            // payload holding just the base fields.
            if (isAliasOperation(2, actionType)) {
                if(TextUtils.isEmpty(tagAlias)){
                    Logger.ee(tag, Hfb866664._se_v1("").intern());
                    sendResponse(context, 2, JPushInterface.ErrorCode.NULL_TAGANDALIAS, sequence);
                    return null;
                }else if(!checkTagValid(context, 2, tagAlias, sequence)){
                    return null;
                }
                alias = tagAlias;
                jsonData.put(Hfb866664._se_v1("").intern(), alias);
            }

            String jsonStr = jsonData.toString();
            Logger.d(tag, Hfb866664._se_v1("").intern() + jsonStr);
            if (!TextUtils.isEmpty(jsonStr)) {
                return jsonStr;
            }
            Logger.d(tag, Hfb866664._se_v1("").intern());
            return null;
        } catch (Throwable e) {
            Logger.w(tag, Hfb866664._se_v1("").intern() + e);
        }

        sendResponse(context, 2, JPushInterface.ErrorCode.UNKNOWN_ERROR, sequence);
        return null;
    }

    /**
     * Type-1 builder: action 0 is rejected, actions 1, 2, 3 and 6 require a non-empty tag list,
     * and action 5 adds a limit field. Each rejection path other than an empty built string
     * broadcasts a type-1 response before returning null.
     */
    public static String buildTagsJson(Context context, List<String> tags, long sequence,
                                          int actionType, int offset, int limit) {
        String tag = Hfb866664._se_v1("").intern();
        if (actionType == 0) {
            Logger.e(tag, Hfb866664._se_v1("").intern());
            sendResponse(context, 1, JPushInterface.ErrorCode.UNKNOWN_ERROR, sequence);
            return null;
        }
        try {
            JSONObject jsonData = buildBaseJson(actionType);
            Object tagObject = null;
            if (isTagOperation(1, actionType)) {
                if(tags == null || tags.isEmpty()){
                    Logger.ee(tag, Hfb866664._se_v1("").intern());
                    sendResponse(context, 1, JPushInterface.ErrorCode.NULL_TAGANDALIAS, sequence);
                    return null;
                }
                // Duplicates are removed before validation and the length check, so repeated tags
                // are counted once.
                HashSet<String> tagSet = new HashSet<String>(tags);
                if(!checkTagSetValid(context, 1, tagSet, sequence)){
                    return null;
                }
                // joinTags skips empty or invalid entries and returns null when none remain;
                // checkLengthAndWarn passes a null string unchecked.
                String joinString = joinTags(tagSet);
                tagObject = joinString;
                if(!checkLengthAndWarn(context, joinString, sequence, 1)){
                    return null;
                }
                String tagsKey = Hfb866664._se_v1("").intern();
                // Action 6 sends the tags as a single joined string, so an empty or null join is
                // rejected here. The other actions send a JSONArray built from the original list,
                // in list order and with any duplicates.
                if (actionType == 6) {
                    if (TextUtils.isEmpty(joinString)) {
                        Logger.ee(tag, Hfb866664._se_v1("").intern());
                        sendResponse(context, 1, JPushInterface.ErrorCode.NULL_TAGANDALIAS, sequence);
                        return null;
                    }
                } else {
                    JSONArray tagsArray = new JSONArray();
                    tagObject = tagsArray;
                    for (String item : tags) {
                        tagsArray.put(item);
                    }
                }
                jsonData.put(tagsKey, tagObject);
            }

            if(actionType == 5){
                // A limit of -1, which handleOperationCallback always passes, is sent as 1.
                jsonData.put(Hfb866664._se_v1("").intern(), limit == -1 ? 1 : limit);
            }

            String jsonStr = jsonData.toString();
            Logger.d(tag, Hfb866664._se_v1("").intern() + jsonStr);
            if (!TextUtils.isEmpty(jsonStr)) {
                return jsonStr;
            }
            Logger.d(tag, Hfb866664._se_v1("").intern());
            return null;
        } catch (Throwable e) {
            Logger.w(tag, Hfb866664._se_v1("").intern() + e);
        }

        sendResponse(context, 1, JPushInterface.ErrorCode.UNKNOWN_ERROR, sequence);
        return null;
    }

    /**
     * Type-0 builder for a combined alias and tags request: a null alias or null list means that
     * part is not set, and at least one must be present. The joined tags are limited to 7000 bytes
     * rather than the 5000 used for tag-only requests.
     */
    private static String buildTagAliasJson(Context context, List<String> tags, String tagAlias, long sequence){
        Set<String> tagSet = null;
        if (tags != null) {
            tagSet = new HashSet<String>(tags);
        }

        // The alias is checked with validateAlias, and on failure that validator's code is
        // broadcast as a type-0 response.
        if(tagAlias != null && !checkTagValid(context, 0, tagAlias, sequence)){
            return null;
        }

        if(tagSet != null && !checkTagSetValid(context, 0, tagSet, sequence)){
            return null;
        }

        String joinTags = joinTags(tagSet);
        if(!checkLengthAndWarn(context, joinTags, sequence, 0)){
            return null;
        }

        String tag = Hfb866664._se_v1("").intern();
        if (joinTags != null || tagAlias != null) {
            Logger.dd(tag, Hfb866664._se_v1("").intern() + tagAlias
                    + Hfb866664._se_v1("").intern() + joinTags);
        } else {
            Logger.ee(tag, Hfb866664._se_v1("").intern());
            sendResponse(context, 0, JPushInterface.ErrorCode.NULL_TAGANDALIAS, sequence);
            return null;
        }

        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put(Hfb866664._se_v1("").intern(), Hfb866664._se_v1("").intern());
            if (tagAlias != null) {
                jsonData.put(Hfb866664._se_v1("").intern(), tagAlias);
            }
            if (tagSet != null) {
                // The tags go out as the joined string, not as an array; an empty list yields an
                // empty string, which is still sent.
                jsonData.put(Hfb866664._se_v1("").intern(), joinTags);
            }

            String jsonStr = jsonData.toString();
            Logger.d(tag, Hfb866664._se_v1("").intern() + jsonStr);
            if (!TextUtils.isEmpty(jsonStr)) {
                return jsonStr;
            }
            // An empty JSON string falls through to return null without broadcasting a response,
            // unlike the exception path.
            Logger.d(tag, Hfb866664._se_v1("").intern());
        } catch (Throwable e) {
            Logger.w(tag, Hfb866664._se_v1("").intern() + e);
            sendResponse(context, 0, JPushInterface.ErrorCode.UNKNOWN_ERROR, sequence);
        }

        return null;
    }

    /**
     * Property builder for action types 0, 1 and 2: each value must end up as a String. Rejections
     * broadcast a type-3 response, and a null map throws inside the try and is reported as
     * UNKNOWN_ERROR.
     */
    public static String buildPropertiesJson(Context context, Map<String, Object> pros, long sequence,
                                          int type) {
        boolean supported = isPropertiesActionSupported(type);
        String tag = Hfb866664._se_v1("").intern();
        if (!supported) {
            Logger.e(tag, "");
            sendResponse(context, 3, JPushInterface.ErrorCode.UNKNOWN_ERROR, sequence);
            return null;
        }
        try {
            JSONObject jsonData = new JSONObject();

            JSONObject bad = new JSONObject();

            if (pros.isEmpty()) {
                Logger.ee(tag, "");
                sendResponse(context, 3, JPushInterface.ErrorCode.NULL_TAGANDALIAS, sequence);
                return null;
            }
            for(Map.Entry<String, Object> e : pros.entrySet()){
                String name = e.getKey();
                // A single empty key rejects the whole map with NULL_TAGANDALIAS.
                if(TextUtils.isEmpty(name)) {
                    Logger.ee(tag, "");
                    sendResponse(context, 3, JPushInterface.ErrorCode.NULL_TAGANDALIAS, sequence);

                    return null;
                }
                Object oVal = e.getValue();
                // Integer and Boolean values become their decimal or true/false text, and Date
                // values become epoch milliseconds as text, e.g. the epoch start becomes "0".
                // Other types such as Long or Double are not converted and go to bad.
                if(oVal instanceof Integer || oVal instanceof Boolean) {
                    oVal = oVal+"";
                }
                if (oVal instanceof Date) {
                    oVal = ((Date)oVal).getTime()+"";
                }
                if (oVal instanceof String) {
                    jsonData.put(name, oVal);
                }else {
                    bad.put(name, oVal);
                }
            }

            String badStr = bad.toString();
            if (!TextUtils.isEmpty(badStr) && !badStr.equals("")) {
                sendCustomMessage(context, badStr, 3, sequence, JPushInterface.ErrorCode.ERROR_CODE_PROPERTY_ERROR);
                return null;
            }

            if (!TextUtils.isEmpty(jsonData.toString())) {
                return jsonData.toString();
            }
            Logger.d(tag, "");
            return null;
        } catch (Throwable e) {
            Logger.w(tag, Hfb866664._se_v1("").intern() + e);
        }

        sendResponse(context, 3, JPushInterface.ErrorCode.UNKNOWN_ERROR, sequence);
        return null;
    }

    /**
     * Returns null for null input and the same instance for an empty set. Otherwise it returns a
     * new LinkedHashSet that keeps the input's iteration order, drops empty or invalid tags and
     * stops after 1000 accepted tags.
     */
    public static Set<String> filterValidTags(Set<String> tags) {
        Set<String> validTags;
        if (tags == null) {
            validTags = null;
        }
        else {
            if (tags.isEmpty()) validTags = tags;
            else{
                int count = 0;
                validTags = new LinkedHashSet<String>();
                for (String item : tags) {
                    boolean empty = TextUtils.isEmpty(item);
                    String tag = Hfb866664._se_v1("").intern();
                    if (empty || !PushValidator.isValidTag(item)) {
                        Logger.ee(tag, Hfb866664._se_v1("").intern() + item);
                        continue;
                    }
                    validTags.add(item);

                    count++;
                    if (count >= 1000) {
                        Logger.ww(tag, Hfb866664._se_v1("").intern());
                        break;
                    }
                }
            }
        }
        return validTags;
    }

    /**
     * Every type-1 and type-2 payload starts with these two fields. getOperationName returns null
     * for unlisted action types, and org.json's put with a null value leaves the key out.
     */
    private static JSONObject buildBaseJson(int actionType) throws JSONException{
        JSONObject jsonData = new JSONObject();
        jsonData.put(Hfb866664._se_v1("").intern(), Hfb866664._se_v1("").intern());
        jsonData.put(Hfb866664._se_v1("").intern(), getOperationName(actionType));
        return jsonData;
    }

    /**
     * The current time doubles as the sequence token. It keys the stored callback and is carried
     * in the bundle, so later responses can be matched to it.
     */
    public static void dispatchAction(Context context, String operator, Set<String> tags, CallBackParams params){
        long token = TimeUtil.now();
        if(params != null){
            // The callback is registered with the caller's context, before it is swapped for the
            // application context used for the rest of the dispatch.
            TagAliasManager.getInstance().addCallback(context, Long.valueOf(token), params);
        }
        if (!(context instanceof Application)) {
            context = context.getApplicationContext();
        }

        if(params != null && params.protoType == 0){

            TagAliasManager.getInstance().register(context);
        }
        Bundle bundle = new Bundle();
        bundle.putString(Hfb866664._se_v1("").intern(), operator);
        ArrayList<String> validTags;
        if (tags != null) {
            validTags = new ArrayList<String>(tags);
        }else{
            validTags = null;
        }
        bundle.putStringArrayList(Hfb866664._se_v1("").intern(), validTags);
        // Params are carried only for property requests with a map, which is what the type-3 path
        // of handleOperationCallback reads.
        if(params != null && params.protoType == 3 && params.pros != null){

            bundle.putSerializable(Hfb866664._se_v1("").intern(), params);
        }
        bundle.putLong(Hfb866664._se_v1("").intern(), token);

        // Type and action travel as decimal strings, defaulting to "0" without params;
        // handleOperationCallback reads its type and action fields with Integer.parseInt.
        bundle.putString(Hfb866664._se_v1("").intern(), (params != null? params.protoType : 0)+"" );
        bundle.putString(Hfb866664._se_v1("").intern(), (params != null? params.action : 0)+"" );
        String bundleLog = Hfb866664._se_v1("").intern() + bundle;
        Logger.d(Hfb866664._se_v1("").intern(), bundleLog);
        JCoreHelper.runActionWithService(context, Hfb866664._se_v1("").intern(),
                Hfb866664._se_v1("").intern(), bundle);
    }

    /**
     * The actionType here is the request type: 0 combined maps to command 10 on port 4, 1 tags to
     * command 28 on port 1, and anything else to command 29 on port 2. Each request has a 20000 ms
     * timeout.
     */
    public static void sendTagAliasRequest(Context context, int actionType, long sequence,
                                            String jsonStr) {
        String tagLog = Hfb866664._se_v1("").intern() + jsonStr;
        String tag = Hfb866664._se_v1("").intern();
        Logger.dd(tag, tagLog);

        // A null payload means a builder already rejected the request and broadcast its response,
        // so only a warning is logged.
        if (jsonStr != null) {
            int cmd;
            if (actionType == 0) {
                cmd = 10;
            } else if (actionType == 1) {
                cmd = 28;
            } else {
                cmd = 29;
            }

            int targetPort = actionType == 0 ? 4 : actionType == 1 ? 1 : 2;

            byte[] pairData = PacketBuilder.encodePair(JCoreHelper.getAppKey(context),cmd,jsonStr);
            JCoreHelper.sendRequest(context,Hfb866664._se_v1("").intern(),cmd,targetPort,sequence,20000L,pairData);
        } else {
            Logger.w(tag, "");
        }
    }

    /**
     * Properties use command 38 on port 0 with the same 20000 ms timeout, and the payload encodes
     * the property action type together with the JSON.
     */
    public static void sendPropertiesRequest(Context context, long sequence, String propertiesJson, int type) {
        String tagLog = Hfb866664._se_v1("").intern() + propertiesJson
                + Hfb866664._se_v1("").intern() + type;
        String tag = Hfb866664._se_v1("").intern();
        Logger.dd(tag, tagLog);

        if (propertiesJson != null) {
            byte[] pairData = PacketBuilder.encodeIntText(type,propertiesJson);
            JCoreHelper.sendRequest(context,Hfb866664._se_v1("").intern(),38,0,sequence,20000L,pairData);
        } else {
            Logger.w(tag, "");
        }
    }

    /**
     * Type 0 is sent with only an action. Other types target the configured receiver class and add
     * an action extra of 1, 3 or, for any other type, 2. Failures while building or sending, such
     * as a class that cannot be loaded, are caught and only logged.
     */
    public static void sendResponse(Context context, int type, int responseCode, long sequence){
        String errorMsg = null;
        try {
            Intent intent = new Intent();
            intent.addCategory(context.getPackageName());
            intent.setPackage(context.getPackageName());
            if(type == 0){
                intent.setAction(Hfb866664._se_v1("").intern());
            }else {
                intent.setAction(Hfb866664._se_v1("").intern());
                intent.setClass(context, Class.forName(JPushConstants.getMessageReceiverClass(context)));
                String actionKey = Hfb866664._se_v1("").intern();
                switch (type){
                    case 1:
                        intent.putExtra(actionKey, 1);
                        break;
                    case 3:
                        intent.putExtra(actionKey, 3);
                        break;
                    default:
                        intent.putExtra(actionKey, 2);
                }
            }
            intent.putExtra(Hfb866664._se_v1("").intern(), responseCode);
            intent.putExtra(Hfb866664._se_v1("").intern(), sequence);
            context.sendBroadcast(intent, context.getPackageName() + Hfb866664._se_v1("").intern());
            return;
        } catch (Throwable e) {
            errorMsg = Hfb866664._se_v1("").intern() + e.getMessage();
        }
        Logger.ww(Hfb866664._se_v1("").intern(), errorMsg);
    }
    /**
     * The order matters: the push-stopped check comes before the rate limiter, so calls made while
     * push is stopped do not take a slot in the window. A bad type or action string broadcasts
     * UNKNOWN_ERROR and then continues with 0.
     */
    public static void handleOperationCallback(Context context, Bundle bundle) {
        String tag = Hfb866664._se_v1("").intern();
        String aliasKey = Hfb866664._se_v1("").intern();
        String alias = bundle.getString(aliasKey);
        ArrayList<String> tags = bundle.getStringArrayList(Hfb866664._se_v1("").intern());
        CallBackParams params = (CallBackParams)bundle.getSerializable(Hfb866664._se_v1("").intern());
        long sequence = bundle.getLong(Hfb866664._se_v1("").intern(), 0);
        int type = 0;
        try {
            type = Integer.parseInt(bundle.getString(Hfb866664._se_v1("").intern()));
        } catch (Throwable e) {
            Logger.w(tag, Hfb866664._se_v1("").intern() + e);
            sendResponse(context, 0, JPushInterface.ErrorCode.UNKNOWN_ERROR, sequence);
            type = 0;
        }
        int action = 0;
        try {
            action = Integer.parseInt(bundle.getString(Hfb866664._se_v1("").intern()));
        } catch (Throwable e) {
            Logger.w(tag, Hfb866664._se_v1("").intern() + e);
            sendResponse(context, type, JPushInterface.ErrorCode.UNKNOWN_ERROR, sequence);
            action = 0;
        }

        if (PreferenceCache.isPushStopped(context)) {
            sendResponse(context, type, JPushInterface.ErrorCode.PUSH_STOPED, sequence);
            return;
        }

        // checkRate codes map to responses: 1 becomes INVOKE_TOO_SOON and 2 becomes
        // INCORRECT_TIME; either one ends the request.
        int returnCode = checkRate(System.currentTimeMillis());
        if (returnCode != 0){
            Logger.w(tag, returnCode == 1 ? Hfb866664._se_v1("").intern() : Hfb866664._se_v1("").intern());
            sendResponse(context, type, returnCode == 1 ? JPushInterface.ErrorCode.INVOKE_TOO_SOON
                    : JPushInterface.ErrorCode.INCORRECT_TIME, sequence);
            return;
        }

        // When this b_2 check returns true, the request is answered with
        // ERROR_CODE_SERVER_UNAVAILABLE and nothing is built.
        if(b_2.a().a(context, type, sequence)){
            sendResponse(context, type, JPushInterface.ErrorCode.ERROR_CODE_SERVER_UNAVAILABLE, sequence);
            return;
        }

        String paramJson = null;
        // A type outside 0 to 3 leaves paramJson null, so sendTagAliasRequest only logs and no
        // response is broadcast.
        if(type == 0) {
            Logger.d(tag, Hfb866664._se_v1("").intern());
            paramJson = buildTagAliasJson(context, tags, alias, sequence);
        }else if(type == 1){
            paramJson = buildTagsJson(context, tags, sequence, action, -1, -1);
        }else if(type == 2){
            paramJson = buildAliasJson(context, alias, sequence, action);
        }else if(type == 3){
            paramJson = buildPropertiesJson(context, params.pros, sequence, action);
        }

        Logger.d(tag, Hfb866664._se_v1("").intern() + paramJson);

        // For tag and alias requests, a false result from b_2.a().a(type) rejects the request with
        // the matching "operating" code; otherwise the request details are handed to b_2 before
        // sending.
        if(paramJson != null &&(type == 1 || type == 2)){

            if(!b_2.a().a(type)){
                Logger.w(tag, (type == 1 ? Hfb866664._se_v1("").intern() : aliasKey)
                        + Hfb866664._se_v1("").intern());
                sendResponse(context, type,
                        type == 1 ? JPushInterface.ErrorCode.ERROR_CODE_TAG_OPERATORING : JPushInterface.ErrorCode.ERROR_CODE_ALIAS_OPERATORING,
                        sequence);
                return;
            }
            b_2.a().a(type, action, sequence, tags, alias, null);
        }

        if(paramJson != null && type == 3){
            if(!b_2.a().a(type)){
                Logger.w(tag, Hfb866664._se_v1("").intern());
                sendResponse(context, type, JPushInterface.ErrorCode.ERROR_CODE_PROPERTIES_OPERATORING, sequence);
                return;
            }
            b_2.a().a(type, action, sequence, tags, alias, params.pros);
        }

        // Properties are sent with params.action as their type, which the dispatch stored
        // alongside the type string.
        if(type == 3){
            sendPropertiesRequest(context, sequence, paramJson, params.action);
        }else {
            sendTagAliasRequest(context, type, sequence, paramJson);
        }

    }

    private static boolean isAliasActionSupported(int actionType) {
        return actionType == 2 || actionType == 3 || actionType == 5;
    }

    private static boolean isPropertiesActionSupported(int actionType) {
        return actionType == 0 || actionType == 1 || actionType == 2;
    }

    /**
     * The type argument is always the constant 2 at the shown call, so this reduces to checking
     * actionType == 2.
     */
    private static boolean isAliasOperation(int type, int actionType) {
        return type == 2 && actionType == 2;
    }

    private static boolean isTagOperation(int type, int actionType) {
        return type == 1
                && (actionType == 1 || actionType == 2 || actionType == 3 || actionType == 6);
    }

    /**
     * Despite the name, this checks a single alias string with validateAlias and broadcasts that
     * validator's non-zero code under the given response type.
     */
    private static boolean checkTagValid(Context context, int type,  String tagAlias, long sequence) {
        int errorCode = PushValidator.validateAlias(tagAlias);
        if (errorCode != 0) {
            String message = Hfb866664._se_v1("").intern() + tagAlias
                    + Hfb866664._se_v1("").intern();
            Logger.dd(Hfb866664._se_v1("").intern(), message);
            sendResponse(context, type, errorCode, sequence);
            return false;
        }
        return true;
    }

    /**
     * Validates the whole deduplicated set at once and broadcasts the validator's non-zero code
     * under the given response type.
     */
    private static boolean checkTagSetValid(Context context, int type, Set<String> tagSet, long sequence) {
        int errorCode = PushValidator.validateTags(tagSet);
        if (errorCode != 0) {
            Logger.dd(Hfb866664._se_v1("").intern(), Hfb866664._se_v1("").intern());
            sendResponse(context, type, errorCode, sequence);
            return false;
        }
        return true;
    }

    /**
     * The separator pattern is removed before measuring, so only tag content counts. Type 0 allows
     * 7000 bytes and other types 5000; over the limit, TOO_LONG_TAGALIAS is broadcast and false
     * returned.
     */
    private static boolean checkLengthAndWarn(Context context, String joinTags,
                                              long sequence, int type) {
        if(joinTags !=null && !isLengthValid(joinTags.replaceAll(Hfb866664._se_v1("").intern(), ""), type != 0)){
            sendResponse(context, type, JPushInterface.ErrorCode.TOO_LONG_TAGALIAS, sequence);
            String message = Hfb866664._se_v1("").intern()
                    + (type != 0 ? 5000 : 7000) + Hfb866664._se_v1("").intern();
            Logger.ww(Hfb866664._se_v1("").intern(), message);
            return false;
        }
        return true;
    }

    /**
     * Size is counted in bytes, not characters. With the platform's default UTF-8, 1700 three-byte
     * characters are 5100 bytes, over the 5000 tag limit but within the 7000 combined limit.
     */
    private static boolean isLengthValid(String joinTags, boolean isTag) {
        int textSize = 0;
        if (!TextUtils.isEmpty(joinTags)) textSize +=joinTags.getBytes().length;
        String message = Hfb866664._se_v1("").intern() + textSize;
        Logger.v(Hfb866664._se_v1("").intern(), message);
        return isTag ? textSize <= 5000 :
                textSize <= 7000;
    }

    /**
     * Returns null for 0 and any value above 6, and buildBaseJson then omits that field.
     */
    private static String getOperationName(int actionType) {
        switch (actionType) {
        case 1:
            return Hfb866664._se_v1("").intern();
        case 2:
            return Hfb866664._se_v1("").intern();
        case 3:
            return Hfb866664._se_v1("").intern();
        case 4:
            return Hfb866664._se_v1("").intern();
        case 5:
            return Hfb866664._se_v1("").intern();
        case 6:
            return Hfb866664._se_v1("").intern();
        }
        return null;
    }

    /**
     * Returns null for a null set and an empty string for an empty set. Otherwise it joins valid
     * tags with the separator in the set's iteration order, stopping after 1000, and returns null
     * if every tag is empty or invalid.
     */
    public static String joinTags(Set<String> tagSet) {
        String joinTags = null;
        if (tagSet == null) {
            joinTags = null;
        } else {
            if (tagSet.isEmpty()) joinTags = "";
            else{
                int count = 0;
                for (String tag : tagSet) {
                    if (TextUtils.isEmpty(tag) || !PushValidator.isValidTag(tag)) {
                        String message = Hfb866664._se_v1("").intern() + tag;
                        Logger.ee(Hfb866664._se_v1("").intern(), message);
                        continue;
                    }
                    // The first accepted tag becomes the string itself; each later one is appended
                    // after the separator, so no separator leads or trails.
                    if(joinTags !=null){
                        tag = joinTags + Hfb866664._se_v1("").intern() + tag;
                    }
                    joinTags = tag;

                    count++;
                    if (count >= 1000) {
                        break;
                    }
                }
            }
        }
        return joinTags;
    }
}
