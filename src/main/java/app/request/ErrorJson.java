package app.request;

import apkmanager.stringen.v1.StringResolver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error outcome of an authorisation request, in the JSON form of the server's replies: a message and a
 * status other than 0, under the hidden keys FallbackRequester and AuthClientFactory read.
 */
class ErrorJson {
    static String create(int code, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put(StringResolver._se_v1("").intern(), message);
            json.put(StringResolver._se_v1("").intern(), code);
        } catch (JSONException e) {
            return null;
        }
        return json.toString();
    }

    static String create(String message) {
        return createDefault(message);
    }

    static String createDefault(String message) {
        return create(-1, message);
    }
}
