/*
 * Helpers over org.json JSONObject: an emptiness check, encoded byte length, a shallow merge, key
 * extraction and indented printing. Null inputs mostly give an empty or zero result, and
 * JSONException is caught rather than thrown.
 */
package cn.jiguang.appinfo3;

import apkmanager.stringen.v1.StringResolver;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static boolean isEmpty(JSONObject json) {
        if (json == null || json.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * 计算json的字符串编码长度
     *
     * @param json json
     * @return 字符串编码长度
     */
    public static int encodedLength(JSONObject json) {
        if (json == null || json.length() == 0) {
            return 0;
        }
        int len = 0;
        try {
            //计算字符串长度
            String str = json.toString();
            // Counts bytes, not chars, so a multi-byte char adds more than one. Any failure leaves
            // the length at 0.
            len = StringUtils.toBytes(str).length;
        } catch (Throwable t) {
            //ignore
        }
        return len;
    }

    /**
     * 合并两个json
     *
     * @param dest   目标json
     * @param source 来源json
     */
    public static void mergeInto(JSONObject dest, JSONObject source) {
        // Shallow merge: a key present in both keeps the source value, and nested objects are
        // stored by reference rather than merged.
        if (source == null || source.length() == 0 || dest == null) {
            return;
        }
        //合并字段
        Iterator<String> it = source.keys();
        while (it.hasNext()) {
            String key = it.next();
            Object value;
            try {
                value = source.get(key);
            } catch (JSONException e) {
                continue;
            }
            try {
                dest.put(key, value);
            } catch (JSONException e) {
                //ignore
            }
        }
    }

    public static JSONObject extractKeys(JSONObject json, Set<String> keys) {
        JSONObject result = new JSONObject();
        if (keys == null || keys.isEmpty()) {
            return result;
        }
        for (String key : keys) {
            try {
                // opt gives null for an absent key, and put with null removes the key, so keys
                // missing from json are left out of the result rather than set to JSON null.
                result.put(key, json.opt(key));
            } catch (JSONException e) {
                //ignore
            }
        }
        return result;
    }

    public static String toPrettyString(JSONObject json) {
        if (json == null) {
            return StringResolver.resolve("").intern();
        }
        try {
            // Indents by two spaces, and falls back to compact output if formatting fails.
            return json.toString(2);
        } catch (JSONException e) {
            return json.toString();
        }
    }
}
