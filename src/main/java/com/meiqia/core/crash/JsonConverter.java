/*
 * Converts server JSON into message, agent, conversation, notification and enterprise-config
 * beans, and turns plain Java values back into JSON. Message parsing runs parseMessages →
 * parseMessage → mergeExtra, with parseRobotMessage last, so robot fields are read from the
 * already merged extra. Serialization is recursive: toJsonValue hands collections, arrays and maps
 * to collectionToJson, arrayToJson and mapToJson, which call it again for each element. HTTP
 * responses go through readBody and then responseToJson. JSON keys and fixed values come from
 * StringResolver at call time, and the class keeps no state between calls.
 */
package com.meiqia.core.crash;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import com.meiqia.core.bean.MQAgent;
import com.meiqia.core.bean.MQClient;
import com.meiqia.core.bean.MQConversation;
import com.meiqia.core.bean.MQEnterpriseConfig;
import com.meiqia.core.bean.MQMessage;
import com.meiqia.core.bean.MQNotificationMessage;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json解析
 */
public class JsonConverter {
    /**
     * Builds a light message from a flat object. Missing numeric fields become 0 through optLong.
     * Agent nickname, avatar and id are read from the top level, not from a nested user object as
     * parseMessage does, and the from-type is left as an empty string.
     */
    public static MQMessage parseSimpleMessage(JSONObject resultJson) {
        MQMessage mqMessage = new MQMessage(StringResolver.resolve("").intern());
        long mqMessageId = resultJson.optLong(StringResolver.resolve("").intern());
        JSONObject contentJson = resultJson.optJSONObject(StringResolver.resolve("").intern());
        // When the nested content object is absent, content becomes "" instead of null, so
        // setContent never receives null here.
        String content = contentJson != null ? contentJson.optString(StringResolver.resolve("").intern()) : "";
        String createOn = resultJson.optString(StringResolver.resolve("").intern());
        // The first time key wins; only when it is missing or empty (optString then returns "") is
        // the second key read, and DateUtils.parseTime converts whichever string was chosen.
        long time = DateUtils.parseTime(TextUtils.isEmpty(createOn) ? resultJson.optString(StringResolver.resolve("").intern()) : createOn);
        String trackId = resultJson.optString(StringResolver.resolve("").intern());
        String nickName = resultJson.optString(StringResolver.resolve("").intern());
        String agentAvatar = resultJson.optString(StringResolver.resolve("").intern());
        String agent_id = resultJson.optString(StringResolver.resolve("").intern());
        long enterpriseId = resultJson.optLong(StringResolver.resolve("").intern());
        mqMessage.setEnterprise_id(enterpriseId);
        mqMessage.setAgent_id(agent_id);
        mqMessage.setId(mqMessageId);
        mqMessage.setCreated_on(time);
        mqMessage.setContent(content);
        mqMessage.setFrom_type("");
        mqMessage.setTrack_id(trackId);
        mqMessage.setAgent_nickname(nickName);
        mqMessage.setAvatar(agentAvatar);
        return mqMessage;
    }

    /**
     * Joins entries as prefix, key, separator and value, in the map's own iteration order. A null
     * or empty map gives "". Keys and values are appended unchanged, and a null value is written
     * as the text "null" by StringBuffer.append.
     */
    public static String buildQuery(String regionHost, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        int i = 0;
        for (String key : params.keySet()) {
            // i only tells the first entry from the rest: with two entries, the first gets the
            // first prefix and the second gets the other.
            stringBuffer.append((i == 0) ? StringResolver.resolve("").intern() : StringResolver.resolve("").intern());
            stringBuffer.append(key);
            stringBuffer.append(StringResolver.resolve("").intern());
            stringBuffer.append(params.get(key));
            i++;
        }
        return stringBuffer.toString();
    }

    /**
     * Starts from the message's extra text parsed as JSON, or from an empty object when that text
     * does not parse. It then copies two top-level fields over any existing values, and sets a
     * third from the result, or from the original extra when the result has it empty. A
     * JSONException during the puts discards everything and "{}" is returned.
     */
    private static String mergeExtra(JSONObject resultJson, String extra) {
        String longKey = StringResolver.resolve("").intern();
        String stringKey = StringResolver.resolve("").intern();
        String fallbackKey = StringResolver.resolve("").intern();
        JSONObject extraJson;
        try {
            extraJson = new JSONObject(extra);
        } catch (Exception e) {
            extraJson = new JSONObject();
        }
        try {
            // Read before the puts because the lookup key is the same one written at the end of
            // this block.
            String fallbackValue = resultJson.optString(fallbackKey);
            extraJson.put(stringKey, resultJson.optString(stringKey));
            // optLong gives 0 when the key is missing, so this field is always written, even when
            // the server omitted it.
            extraJson.put(longKey, resultJson.optLong(longKey));
            // 结果中为空时从原 extra 中取
            if (TextUtils.isEmpty(fallbackValue)) {
                try {
                    // Parses the raw extra text again; when extra was not valid JSON this throws
                    // and is only logged, so fallbackValue stays empty.
                    fallbackValue = new JSONObject(extra).optString(fallbackKey);
                } catch (JSONException e1) {
                    Logger2.logError("");
                }
            }
            // Runs on every path through the block, so the output always contains this key,
            // possibly with "" as its value.
            extraJson.put(fallbackKey, fallbackValue);
        } catch (JSONException e) {
            extraJson = new JSONObject();
        }
        return extraJson.toString();
    }

    /**
     * Keeps array order and skips entries that are not objects. Only entries whose from-type
     * equals one of two accepted values are parsed, and a message is dropped when its extra
     * carries a particular boolean flag set to true. A null array gives an empty, non-null list.
     */
    public static List<MQMessage> parseMessages(JSONArray resultJson) {
        List<MQMessage> messageList = new ArrayList<>();
        if (resultJson != null) {
            for (int i = 0; i < resultJson.length(); i++) {
                JSONObject jsonObject = resultJson.optJSONObject(i);
                if (jsonObject != null) {
                    String fromType = jsonObject.optString(StringResolver.resolve("").intern());
                    if (StringResolver.resolve("").intern().equals(fromType) || StringResolver.resolve("").intern().equals(fromType)) {
                        MQMessage serverMessage = JsonConverter.parseMessage(jsonObject);
                        if (!TextUtils.isEmpty(serverMessage.getExtra())) {
                            try {
                                // The flag defaults to false, so a missing flag keeps the message.
                                // An extra that fails to parse is swallowed, and the message is
                                // still added below.
                                if (new JSONObject(serverMessage.getExtra()).optBoolean(StringResolver.resolve("").intern(), false)) {
                                    continue;
                                }
                            } catch (JSONException ignore) {
                            }
                        }
                        messageList.add(serverMessage);
                    }
                }
            }
        }
        return messageList;
    }

    /**
     * Uses java.lang.reflect.Array, so primitive arrays such as int[] work too. A non-array throws
     * JSONException with the type appended, and a null argument fails at getClass. Each element
     * passes through toJsonValue, so elements it cannot convert are put as null.
     */
    public static JSONArray arrayToJson(Object collection) throws JSONException {
        Class<?> type = collection.getClass();
        if (!type.isArray()) {
            throw new JSONException(StringResolver.resolve("").intern() + type);
        }
        final int length = Array.getLength(collection);
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < length; ++i) {
            jsonArray.put(JsonConverter.toJsonValue(Array.get(collection, i)));
        }
        return jsonArray;
    }

    /**
     * A null collection gives an empty array. Otherwise elements keep the collection's iteration
     * order and are converted one by one through toJsonValue.
     */
    public static JSONArray collectionToJson(Collection<?> collection) {
        JSONArray jsonArray = new JSONArray();
        if (collection != null) {
            for (Object object : collection) {
                jsonArray.put(JsonConverter.toJsonValue(object));
            }
        }
        return jsonArray;
    }

    /**
     * Every key is cast to String, so another key type throws ClassCastException. A null key
     * throws NullPointerException and aborts the whole map. A failed put, such as a NaN double
     * that JSONObject rejects, is only logged and skips that entry, and JSONObject.put drops keys
     * whose converted value is null.
     */
    public static JSONObject mapToJson(Map<?, ?> map) {
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            String name = (String) e.getKey();
            if (name == null) {
                throw new NullPointerException(StringResolver.resolve("").intern());
            }
            try {
                jsonObject.put(name, JsonConverter.toJsonValue(e.getValue()));
            } catch (Exception exception) {
                Logger2.logError(StringResolver.resolve("").intern());
            }
        }
        return jsonObject;
    }

    /**
     * Never returns null. If readBody fails it returns null, the JSONObject constructor then
     * throws, and that failure, like a malformed body, is logged and answered with an empty
     * object.
     */
    public static JSONObject responseToJson(Response response) {
        try {
            String bodyString = readBody(response);
            return new JSONObject(bodyString);
        } catch (Exception ex) {
            JSONObject jsonObject = new JSONObject();
            Logger2.logError(StringResolver.resolve("").intern() + ex.toString());
            return jsonObject;
        }
    }

    /**
     * Updates enterpriseConfig in place from up to eight optional sub-objects. Each section is
     * applied only when its sub-object is present, so missing sections keep earlier values. Most
     * switches are stored as booleans by comparing a string with the shared openValue. Survey
     * submission comes from clientPrefs for mqClient, not from the JSON. The nested config objects
     * of enterpriseConfig must already exist.
     */
    public static void fillEnterpriseConfig(MQEnterpriseConfig enterpriseConfig, JSONObject jsonObject, ClientPrefs clientPrefs, MQClient mqClient) {
        JSONObject ticketJson = jsonObject.optJSONObject(StringResolver.resolve("").intern());
        JSONObject taskJson = jsonObject.optJSONObject(StringResolver.resolve("").intern());
        JSONObject automaticRobotPay = jsonObject.optJSONObject(StringResolver.resolve("").intern());
        JSONObject postSurveyJson = jsonObject.optJSONObject(StringResolver.resolve("").intern());
        JSONObject formJson = jsonObject.optJSONObject(StringResolver.resolve("").intern());
        JSONObject welcome = jsonObject.optJSONObject(StringResolver.resolve("").intern());
        JSONObject queueSettingJson = jsonObject.optJSONObject(StringResolver.resolve("").intern());
        JSONObject videoJson = jsonObject.optJSONObject(StringResolver.resolve("").intern());

        String intro = StringResolver.resolve("").intern();
        String statusKey = StringResolver.resolve("").intern();
        // statusKey and openValue are shared: the welcome, survey and video sections read their
        // state under statusKey, and the ticket and video switches are compared with openValue.
        String openValue = StringResolver.resolve("").intern();
        if (welcome != null) {
            String welcomeMsg = welcome.optString(StringResolver.resolve("").intern());
            // The status defaults to openValue when missing, so a welcome section without a status
            // still shows its message.
            String isOpen = welcome.optString(statusKey, openValue);// 是否否开启欢迎语
            welcomeMsg = TextUtils.equals(isOpen, openValue) ? welcomeMsg : "";// 开启才显示欢迎语
            // Avatar and nickname are read from the top-level object, but they are only assigned
            // when the welcome section exists.
            String avatar = jsonObject.optString(StringResolver.resolve("").intern());
            String nickName = jsonObject.optString(StringResolver.resolve("").intern());
            boolean isAllRobot = jsonObject.optBoolean(StringResolver.resolve("").intern(), false);
            enterpriseConfig.avatar = avatar;
            enterpriseConfig.public_nickname = nickName;
            enterpriseConfig.ent_welcome_message = welcomeMsg;
        }
        if (ticketJson != null) {
            enterpriseConfig.ticketConfig.setIntro(ticketJson.optString(intro));
            enterpriseConfig.ticketConfig.setContactRule(ticketJson.optString(StringResolver.resolve("").intern()));
            enterpriseConfig.ticketConfig.setDefaultTemplateContent(ticketJson.optString(StringResolver.resolve("").intern()));
            String email = StringResolver.resolve("").intern();
            enterpriseConfig.ticketConfig.setEmail(ticketJson.optString(email));
            String qq = StringResolver.resolve("").intern();
            enterpriseConfig.ticketConfig.setQq(ticketJson.optString(qq));
            String tel = StringResolver.resolve("").intern();
            enterpriseConfig.ticketConfig.setTel(ticketJson.optString(tel));
            String wechat = StringResolver.resolve("").intern();
            enterpriseConfig.ticketConfig.setWechat(ticketJson.optString(wechat));
            String name = StringResolver.resolve("").intern();
            enterpriseConfig.ticketConfig.setName(ticketJson.optString(name));
            enterpriseConfig.ticketConfig.setContent_fill_type(ticketJson.optString(StringResolver.resolve("").intern()));
            enterpriseConfig.ticketConfig.setContent_placeholder(ticketJson.optString(StringResolver.resolve("").intern()));
            enterpriseConfig.ticketConfig.setContent_title(ticketJson.optString(StringResolver.resolve("").intern()));
            // Both switches are true only on an exact match with openValue; a missing value reads
            // as "" and gives false.
            enterpriseConfig.ticketConfig.setCaptcha(TextUtils.equals(ticketJson.optString(StringResolver.resolve("").intern()), openValue));
            enterpriseConfig.ticketConfig.setCategory(TextUtils.equals(ticketJson.optString(StringResolver.resolve("").intern()), openValue));
            // Defaults to true, so a ticket section without this key leaves the SDK ticket
            // enabled.
            enterpriseConfig.ticketConfig.setSdkEnabled(ticketJson.optBoolean(StringResolver.resolve("").intern(), true));
            JSONArray array = ticketJson.optJSONArray(StringResolver.resolve("").intern());
            enterpriseConfig.ticketConfig.setCustom_fields(array);
            // 没有自定义字段时，按开启的联系方式生成
            if (array == null) {
                // For each contact option whose ticket value equals openValue, adds one item in
                // the order email, qq, tel, wechat, name. Each item carries the option's resolved
                // key as its name, a common type value and required=true. If only email and tel
                // are on, the array holds two items; if none are, an empty array replaces the null
                // stored just above.
                JSONArray fakeData = new JSONArray();
                try {
                    boolean emailChanged = TextUtils.equals(enterpriseConfig.ticketConfig.getEmail(), openValue);
                    String required = StringResolver.resolve("").intern();
                    String typeValue = StringResolver.resolve("").intern();
                    String type = StringResolver.resolve("").intern();
                    if (emailChanged) {
                        JSONObject item = new JSONObject();
                        item.put(name, email);
                        item.put(type, typeValue);
                        item.put(required, true);
                        fakeData.put(item);
                    }
                    if (TextUtils.equals(enterpriseConfig.ticketConfig.getQq(), openValue)) {
                        JSONObject item = new JSONObject();
                        item.put(name, qq);
                        item.put(type, typeValue);
                        item.put(required, true);
                        fakeData.put(item);
                    }
                    if (TextUtils.equals(enterpriseConfig.ticketConfig.getTel(), openValue)) {
                        JSONObject item = new JSONObject();
                        item.put(name, tel);
                        item.put(type, typeValue);
                        item.put(required, true);
                        fakeData.put(item);
                    }
                    if (TextUtils.equals(enterpriseConfig.ticketConfig.getWechat(), openValue)) {
                        JSONObject item = new JSONObject();
                        item.put(name, wechat);
                        item.put(type, typeValue);
                        item.put(required, true);
                        fakeData.put(item);
                    }
                    if (TextUtils.equals(enterpriseConfig.ticketConfig.getName(), openValue)) {
                        JSONObject item = new JSONObject();
                        item.put(name, name);
                        item.put(type, typeValue);
                        item.put(required, true);
                        fakeData.put(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                enterpriseConfig.ticketConfig.setCustom_fields(fakeData);
            }
        }
        if (taskJson != null) {
            // Only the prompt text of the evaluation config is read from this section.
            enterpriseConfig.serviceEvaluationConfig.setPrompt_text(taskJson.optString(StringResolver.resolve("").intern()));
        }
        if (automaticRobotPay != null) {
            enterpriseConfig.robotSettings.setShow_switch(automaticRobotPay.optBoolean(StringResolver.resolve("").intern()));
            // 机器人评价开启
            enterpriseConfig.robotSettings.setResponse_eval_switch(automaticRobotPay.optString(StringResolver.resolve("").intern(), openValue));
        }
        if (postSurveyJson != null) {
            // Reads a per-client flag from local prefs, defaulting to false when it was never
            // stored, so a resubmit check doesn't depend on the server.
            boolean has_submitted_survey = clientPrefs.getClientFlagForKey(mqClient, StringResolver.resolve("").intern(), false);
            enterpriseConfig.survey.setHas_submitted_form(has_submitted_survey);
            enterpriseConfig.survey.setStatus(postSurveyJson.optString(statusKey));
        }
        if (formJson != null) {
            enterpriseConfig.form.setForm_def(formJson.optString(StringResolver.resolve("").intern()));
        }
        if (queueSettingJson != null) {
            enterpriseConfig.queueingSetting.setIntro(queueSettingJson.optString(intro));
            enterpriseConfig.queueingSetting.setTicket_intro(queueSettingJson.optString(StringResolver.resolve("").intern()));
        }
        if (videoJson != null) {
            // Set only when the video section exists; otherwise the earlier value of
            // isVideoMsgOpen is kept.
            enterpriseConfig.isVideoMsgOpen = TextUtils.equals(videoJson.optString(statusKey), openValue);
        }
    }

    /**
     * Works only when isRobot is true. It reads robot content, sub type and question id from the
     * extra JSON, and replaces a sub type not found in MQMessage.ALL_SUB_TYPE with a fixed value.
     * An extra that fails to parse is logged and leaves these fields unset. parseMessage calls it
     * last, after extra and the other fields are final.
     */
    public static void parseRobotMessage(MQMessage message) {
        if (message.isRobot()) {
            try {
                JSONObject json = new JSONObject(message.getExtra());
                message.setContent_robot(json.optString(StringResolver.resolve("").intern()));
                message.setSub_type(json.optString(StringResolver.resolve("").intern()));
                message.setQuestion_id(json.optLong(StringResolver.resolve("").intern()));
                if (!MQMessage.ALL_SUB_TYPE.contains(message.getSub_type())) {
                    message.setSub_type(StringResolver.resolve("").intern());
                }
            } catch (JSONException ignore) {
                Logger2.logError("");
            }
        }
    }

    /**
     * Reads every field with opt accessors, so missing keys give "" or 0, and read_status defaults
     * to 1. Agent name, avatar and id come from a nested user object when one is present. For one
     * particular from-type, extra is first merged through mergeExtra, and it may then override the
     * content type and the agent name and avatar. Robot fields are filled last.
     */
    public static MQMessage parseMessage(JSONObject resultJson) {
        String extraTypeKey = StringResolver.resolve("").intern();
        MQMessage message = new MQMessage(StringResolver.resolve("").intern());
        long id = resultJson.optLong(StringResolver.resolve("").intern());
        long convesation_id = resultJson.optLong(StringResolver.resolve("").intern());
        String content_Type = resultJson.optString(StringResolver.resolve("").intern());
        String content = resultJson.optString(StringResolver.resolve("").intern());
        String type = resultJson.optString(StringResolver.resolve("").intern());
        String created_on = resultJson.optString(StringResolver.resolve("").intern());
        // Same fallback as in parseSimpleMessage: the second time key is read only when the first
        // is missing or empty.
        long time = DateUtils.parseTime(TextUtils.isEmpty(created_on) ? resultJson.optString(StringResolver.resolve("").intern()) : created_on);
        String from_type = resultJson.optString(StringResolver.resolve("").intern());
        String track_id = resultJson.optString(StringResolver.resolve("").intern());
        JSONObject userJson = resultJson.optJSONObject(StringResolver.resolve("").intern());
        String avatar = StringResolver.resolve("").intern();
        String nick_name = StringResolver.resolve("").intern();
        String agentNickName = "";
        String agentAvatar = "";
        String agentId = "";
        if (userJson != null) {
            agentNickName = userJson.optString(nick_name);
            agentAvatar = userJson.optString(avatar);
            agentId = userJson.optString(StringResolver.resolve("").intern());
        }
        String media_url = resultJson.optString(StringResolver.resolve("").intern());
        long enterpriseId = resultJson.optLong(StringResolver.resolve("").intern());
        String extra = resultJson.optString(StringResolver.resolve("").intern());
        int read_status = resultJson.optInt(StringResolver.resolve("").intern(), 1);
        String fromType = StringResolver.resolve("").intern();

        // Merging and the overrides apply only to this from-type; every other message keeps its
        // extra text exactly as received.
        if (TextUtils.equals(fromType, from_type)) {
            extra = mergeExtra(resultJson, extra);
            // Any failure while reading the merged extra is ignored, so the content type and agent
            // fields stay as read from the top level.
            try {
                JSONObject extraJson = new JSONObject(extra);
                // extra 中的类型命中且为文本时，改用该来源类型作为内容类型
                if ((TextUtils.equals(extraJson.optString(extraTypeKey), StringResolver.resolve("").intern())
                        || TextUtils.equals(extraJson.optString(extraTypeKey), StringResolver.resolve("").intern())
                        || TextUtils.equals(extraJson.optString(extraTypeKey), StringResolver.resolve("").intern())
                        || TextUtils.equals(extraJson.optString(extraTypeKey), StringResolver.resolve("").intern())
                        || TextUtils.equals(extraJson.optString(extraTypeKey), StringResolver.resolve("").intern())) &&
                        TextUtils.equals(content_Type, StringResolver.resolve("").intern())
                ) {
                    content_Type = fromType;
                }
                JSONObject agentInfoJson = extraJson.optJSONObject(StringResolver.resolve("").intern());
                if (agentInfoJson != null) {
                    // Only avatar and nickname are overridden, never the agent id. A present
                    // agent-info object that lacks these keys sets them to "", replacing the
                    // values from the user object.
                    agentAvatar = agentInfoJson.optString(avatar);
                    agentNickName = agentInfoJson.optString(nick_name);
                }
            } catch (Exception ignore) {
            }
        }
        message.setExtra(extra);
        message.setEnterprise_id(enterpriseId);
        message.setAgent_id(agentId);
        message.setId(id);
        message.setConversation_id(convesation_id);
        message.setContent_type(content_Type);
        message.setType(type);
        message.setCreated_on(time);
        message.setContent(content);
        message.setFrom_type(from_type);
        message.setTrack_id(track_id);
        message.setAgent_nickname(agentNickName);
        message.setAvatar(agentAvatar);
        message.setMedia_url(media_url);
        message.setRead_status(read_status);
        parseRobotMessage(message);
        return message;
    }

    /**
     * Returns null for null input, JSON values as they are, converted collections, arrays and
     * maps, and boxed primitives and Strings unchanged. Other objects whose package name starts
     * with a given prefix become their toString(). Anything else gives null, and so does any
     * exception: a null map key or a class whose getPackage() is null ends here as null instead of
     * propagating, unlike a direct mapToJson call.
     */
    private static Object toJsonValue(Object o) {
        if (o == null) {
            return null;
        } else if (o instanceof JSONArray || o instanceof JSONObject) {
            return o;
        }
        try {
            if (o instanceof Collection<?>) {
                return collectionToJson((Collection<?>) o);
            } else if (o.getClass().isArray()) {
                return JsonConverter.arrayToJson(o);
            } else if (o instanceof Map) {
                return JsonConverter.mapToJson((Map<?, ?>) o);
            } else if (o instanceof Boolean
                    || o instanceof Byte
                    || o instanceof Character
                    || o instanceof Double
                    || o instanceof Float
                    || o instanceof Integer
                    || o instanceof Long
                    || o instanceof Short
                    || o instanceof String) {
                return o;
            } else if (o.getClass().getPackage().getName().startsWith(StringResolver.resolve("").intern())) {
                return o.toString();
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Reads the whole body into memory and decodes it with a charset name from StringResolver. An
     * OkHttp body can be read only once, so the response can't be read again afterwards. Any
     * failure, such as a missing body or an I/O error, is logged and gives null.
     */
    public static String readBody(Response response) {
        String body = null;
        try {
            body = new String(response.body().bytes(), StringResolver.resolve("").intern());
        } catch (Exception e) {
            Logger2.logError(StringResolver.resolve("").intern() + e.toString());
        }
        return body;
    }

    /**
     * Copies fields one by one: missing strings become "", numbers 0 and the online flag false. id
     * is read as a string and agentId as an int under separate keys.
     */
    public static MQAgent parseAgent(JSONObject json) {
        MQAgent mqAgent = new MQAgent();
        long enterpriseId = json.optLong(StringResolver.resolve("").intern());
        String avatar = json.optString(StringResolver.resolve("").intern());
        String cellphone = json.optString(StringResolver.resolve("").intern());
        String nickname = json.optString(StringResolver.resolve("").intern());
        String public_cellphone = json.optString(StringResolver.resolve("").intern());
        String public_email = json.optString(StringResolver.resolve("").intern());
        String qq = json.optString(StringResolver.resolve("").intern());
        String signature = json.optString(StringResolver.resolve("").intern());
        String telephone = json.optString(StringResolver.resolve("").intern());
        String weixin = json.optString(StringResolver.resolve("").intern());
        String id = json.optString(StringResolver.resolve("").intern());
        String status = json.optString(StringResolver.resolve("").intern());
        boolean is_online = json.optBoolean(StringResolver.resolve("").intern());
        String privilegeValue = json.optString(StringResolver.resolve("").intern());
        int agentId = json.optInt(StringResolver.resolve("").intern());
        mqAgent.setEnterprise_id(enterpriseId);
        mqAgent.setAvatar(avatar);
        mqAgent.setCellphone(cellphone);
        mqAgent.setNickname(nickname);
        mqAgent.setPublic_cellphone(public_cellphone);
        mqAgent.setPublic_email(public_email);
        mqAgent.setQq(qq);
        mqAgent.setSignature(signature);
        mqAgent.setTelephone(telephone);
        mqAgent.setWeixin(weixin);
        mqAgent.setId(id);
        mqAgent.setStatus(status);
        mqAgent.setIsOnline(is_online);
        mqAgent.setPrivilege(privilegeValue);
        mqAgent.setAgentId(agentId);
        return mqAgent;
    }

    /**
     * Only four fields are read. created_on is a string converted by DateUtils.parseTime, while
     * the other fields default to 0 when missing.
     */
    public static MQConversation parseConversation(JSONObject json) {
        MQConversation conversation = new MQConversation();
        long id = json.optLong(StringResolver.resolve("").intern());
        int assignee = json.optInt(StringResolver.resolve("").intern());
        long enterprise_id = json.optLong(StringResolver.resolve("").intern());
        long created_on = DateUtils.parseTime(json.optString(StringResolver.resolve("").intern()));
        conversation.setAssignee(assignee);
        conversation.setEnterprise_id(enterprise_id);
        conversation.setCreated_on(created_on);
        conversation.setId(id);
        return conversation;
    }

    /**
     * The opt accessors don't throw, so the result is null only when something else fails, such as
     * a null jsonObject or an exception from the constructor, which is printed and swallowed.
     */
    public static MQNotificationMessage parseNotification(JSONObject jsonObject) {
        MQNotificationMessage notification = null;
        try {
            String title = jsonObject.optString(StringResolver.resolve("").intern());
            String content = jsonObject.optString(StringResolver.resolve("").intern());
            String url = jsonObject.optString(StringResolver.resolve("").intern());
            long id = jsonObject.optLong(StringResolver.resolve("").intern());
            long conversation_id = jsonObject.optLong(StringResolver.resolve("").intern());
            long updated_on = jsonObject.optLong(StringResolver.resolve("").intern());
            long sender_id = jsonObject.optLong(StringResolver.resolve("").intern());

            notification = new MQNotificationMessage(title, content, url, id, conversation_id, updated_on, sender_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notification;
    }
}
