/*
 * Carries an error type, a message and JSON data, and serializes them as the three entries of one
 * JSON object string. FlowStartHandler's callback uses it to build its failure reports.
 * Factory.create null-checks all three values before constructing an instance.
 */
package com.alrevo.captcha;

import apkmanager.stringen.v1.StringResolver;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonMessage {

    public static final Factory DEFAULTS = new Factory((byte) 0);

    private final String type;
    private final String message;
    private final JSONObject data;

    private JsonMessage(String type, String message, JSONObject data) {
        this.type = type;
        this.message = message;
        this.data = data;
    }

    public JsonMessage(String type, String message, JSONObject data, byte b) {
        this(type, message, data);
    }

    /**
     * A JSONException from put is only printed, and the object's string form is still returned
     * with whatever keys were added before the exception.
     */
    public final String toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(StringResolver._se_v1("").intern(), type);
            jsonObject.put(StringResolver._se_v1("").intern(), message);
            // data is nested as a JSON object, not stored as its string form.
            jsonObject.put(StringResolver._se_v1("").intern(), data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String json = jsonObject.toString();

        Checks.checkNotNullValue(json, StringResolver._se_v1("").intern());

        return json;
    }

    public static final class Factory {

        private Factory() {

        }

        public Factory(byte b) {
            this();
        }

        /**
         * Every argument must be non-null, so a JsonMessage never holds a null field when it is
         * built here.
         */
        public static JsonMessage create(String type, String message, JSONObject data) {
            Checks.checkNotNullParameter(type, StringResolver._se_v1("").intern());

            Checks.checkNotNullParameter(message, StringResolver._se_v1("").intern());

            Checks.checkNotNullParameter(data, StringResolver._se_v1("").intern());

            return new JsonMessage(type, message, data, (byte) 0);
        }
    }
}
