/*
 * Turns a JSON config object into a flat set of public fields. parse takes raw text, rejects empty
 * input, builds a JSONObject and hands it to fromJson. fromJson keeps the full JSON text in source
 * and reads each known key with org.json opt getters, so missing keys fall back to defaults
 * instead of throwing. toString renders the fields back as one labelled string.
 */
package cn.jiguang.report5;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log.JLogger;
import cn.jiguang.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfig {

    /**
     * Each key name is computed once at class load by resolving a string and base64-decoding the
     * result; fromJson looks properties up by these names, so changing one changes which JSON
     * property feeds which field.
     */
    public static final String KEY_ID = StringUtils.base64Decode(StringResolver._se_v1("").intern());
    public static final String KEY_NAME = StringUtils.base64Decode(StringResolver._se_v1("").intern());
    public static final String KEY_COUNT = StringUtils.base64Decode(StringResolver._se_v1("").intern());
    public static final String KEY_DESC = StringUtils.base64Decode(StringResolver._se_v1("").intern());
    public static final String KEY_URL = StringUtils.base64Decode(StringResolver._se_v1("").intern());
    public static final String KEY_TITLE = StringUtils.base64Decode(StringResolver._se_v1("").intern());
    public static final String KEY_EXTRA = StringUtils.base64Decode(StringResolver._se_v1("").intern());
    public static final String KEY_VERSION = StringUtils.base64Decode(StringResolver._se_v1("").intern());
    public static final String KEY_ICON = StringUtils.base64Decode(StringResolver._se_v1("").intern());
    public static final String KEY_PRIORITY = StringUtils.base64Decode(StringResolver._se_v1("").intern());
    public static final String KEY_ENABLED = StringUtils.base64Decode(StringResolver._se_v1("").intern());
    public static final String KEY_FORCED = StringUtils.base64Decode(StringResolver._se_v1("").intern());

    /**
     * These initial values only survive on objects built directly with the constructor; fromJson
     * overwrites every field it reads with the opt getter's result, so a missing key yields the
     * getter's default rather than the value set here.
     */
    public int id = 0;
    public String name = "";
    public int count;
    public String description = "";
    public int priority;
    public String title = "";
    public String url = "";
    public String icon = "";
    public String extra = "";
    public int version;
    public String note = "";
    public boolean enabled = false;
    public boolean forced = false;

    /**
     * Holds the JSON text the object was built from; the constructor is the only place in this
     * class that sets it.
     */
    public String source = null;

    public RemoteConfig(String source) {
        this.source = source;
    }

    /**
     * Returns null in two cases: null or empty input, which is logged, and text that does not
     * parse as a JSON object, whose stack trace is printed. Callers must check for null before
     * using the result.
     */
    public static RemoteConfig parse(String string) {
        if (TextUtils.isEmpty(string)) {
            JLogger.error(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            return null;
        }
        try {
            return RemoteConfig.fromJson(new JSONObject(string));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Missing keys take the opt defaults: 0 for ints, an empty string for strings, false for
     * booleans, so an empty object {} yields id 0, name empty and enabled false. Values of another
     * type are coerced where org.json can, so the string "5" under the count key gives count 5.
     * source stores json.toString(), which reflects the parsed object rather than the exact input
     * text.
     */
    public static RemoteConfig fromJson(JSONObject json) {
        if (null == json) {
            JLogger.fatal(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            return null;
        }
        RemoteConfig config = new RemoteConfig(json.toString());
        config.id = json.optInt(KEY_ID);
        config.name = json.optString(KEY_NAME);
        config.extra = json.optString(KEY_EXTRA);
        config.url = json.optString(KEY_URL);
        config.count = json.optInt(KEY_COUNT, 0);
        config.description = json.optString(KEY_DESC, "");
        config.priority = json.optInt(KEY_PRIORITY);
        config.title = json.optString(KEY_TITLE);
        config.icon = json.optString(KEY_ICON);
        config.version = json.optInt(KEY_VERSION);
        config.enabled = json.optBoolean(KEY_ENABLED);
        config.forced = json.optBoolean(KEY_FORCED);

        return config;
    }

    @Override
    public String toString() {
        // Joins every field after its own label in a fixed order, from id through forced, with
        // note placed between version and enabled.
        return StringResolver._se_v1("").intern() + id + StringResolver._se_v1("").intern() + name
                + StringResolver._se_v1("").intern() + count + StringResolver._se_v1("").intern() + description
                + StringResolver._se_v1("").intern() + priority + StringResolver._se_v1("").intern() + title
                + StringResolver._se_v1("").intern() + url + StringResolver._se_v1("").intern() + icon
                + StringResolver._se_v1("").intern() + extra + StringResolver._se_v1("").intern()
                + version + StringResolver._se_v1("").intern() + note
                + StringResolver._se_v1("").intern() + enabled
                + StringResolver._se_v1("").intern() + forced;

    }

}
