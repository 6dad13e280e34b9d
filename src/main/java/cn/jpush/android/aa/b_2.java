package cn.jpush.android.aa;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.tagalias.TagAliasHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Queue manager for tag/alias/properties requests.
 * <p>
 * Keeps pending requests by request ID, retries them when allowed and
 * translates error codes before the result is handed back to the app.
 */
public class b_2 {

    /**
     * Pending action entry containing all request metadata.
     * <p>
     * Holds the request parameters, retry counters and send count
     * for managing the action lifecycle from queuing to completion.
     */
    private class a_2 {
        /** Type of request: 1 = tags, 2 = alias, 3 = properties */
        public int a;
        /** Action code of the request */
        public int b;
        /** Unique request identifier for tracking */
        public long c;
        /** String values of a type 1 request */
        public ArrayList<String> d;
        /** Key-value pairs of a type 3 request */
        public Map<String, Object> e;
        /** String value of a type 2 request */
        public String f;
        /** Maximum retry value taken from the server response */
        public int g = -1;
        /** Current retry value taken from the server response */
        public int h = -1;
        /** Local send attempt counter */
        public int i = 0;
        /** Ready flag indicating entry initialization complete */
        public int j = 0;

        /**
         * Constructs a new action entry with the given parameters.
         *
         * @param type the request type (1 = tags, 2 = alias, 3 = properties)
         * @param action the action code
         * @param requestId the unique request identifier
         * @param aliases the string values of a type 1 request
         * @param params the key-value pairs of a type 3 request
         * @param value the string value of a type 2 request
         */
        public a_2(
                int type,
                int action,
                long requestId,
                ArrayList<String> aliases,
                Map<String, Object> params,
                String value
        ) {
            this.a = type;
            this.b = action;
            this.c = requestId;
            this.d = aliases;
            if (type == 1 && aliases == null) {
                this.d = new ArrayList<String>();
            }
            this.e = params;
            if (type == 3 && params == null) {
                this.e = new HashMap<>();
            }

            this.f = value;
            this.j = 1;
        }

        /**
         * Returns a string representation of this action entry.
         *
         * @return string containing all entry details
         */
        @Override
        public String toString() {
            return StringResolver._se_v1("").intern() + a
                    + StringResolver._se_v1("").intern() + b
                    + StringResolver._se_v1("").intern() + c
                    + StringResolver._se_v1("").intern() + d
                    + StringResolver._se_v1("").intern() + e
                    + StringResolver._se_v1("").intern() + f + ""
                    + StringResolver._se_v1("").intern() + g
                    + StringResolver._se_v1("").intern() + h
                    + StringResolver._se_v1("").intern() + i + "";
        }
    }

    /** Singleton instance for global action queue management */
    private static volatile b_2 a;
    /** Thread-safe pending actions map keyed by request ID */
    private ConcurrentHashMap<Long, a_2> c =
            new ConcurrentHashMap<Long, a_2>();
    /** Lock object for thread-safe singleton initialization */
    private static final Object b = new Object();

    /**
     * Returns the singleton instance.
     * <p>
     * Thread-safe initialization using double-checked locking pattern.
     *
     * @return the singleton instance
     */
    public static b_2 a() {
        if (a == null) {
            synchronized (b) {
                if (a == null) {
                    a = new b_2();
                }
            }
        }
        return a;
    }

    /**
     * Adds a new action to the pending queue.
     * <p>
     * Creates and stores an action entry with all request metadata for processing.
     *
     * @param type the request type (1 = tags, 2 = alias, 3 = properties)
     * @param action the action code
     * @param requestId the unique request identifier
     * @param aliases the string values of a type 1 request
     * @param value the string value of a type 2 request
     * @param params the key-value pairs of a type 3 request
     */
    public void a(int type, int action, long requestId, ArrayList<String> aliases, String value, Map<String, Object> params) {
        a_2 actionEntry = new a_2(type, action, requestId, aliases, params, value);
        Logger.d(StringResolver._se_v1("").intern(),
                StringResolver._se_v1("")
                        .intern() + actionEntry);
        c.put(requestId, actionEntry);
    }

    /**
     * Removes an action from the pending queue.
     *
     * @param requestId the unique request identifier to remove
     * @return the type of the removed action, or 0 if not found
     */
    public int a(long requestId) {
        Logger.d(StringResolver._se_v1("").intern(),
                StringResolver._se_v1("")
                        .intern() + requestId);
        a_2 actionEntry = c.remove(requestId);
        Logger.d(StringResolver._se_v1("").intern(),
                StringResolver._se_v1("")
                        .intern() + actionEntry);
        if (actionEntry != null) {
            return actionEntry.a;
        }
        return 0;
    }

    /**
     * Checks if there are no pending actions of the specified type.
     *
     * @param type the request type to check
     * @return true if no actions of the specified type are pending, false otherwise
     */
    public boolean a(int type) {
        if (c == null || c.isEmpty()) {
            return true;
        }
        Iterator<Map.Entry<Long, a_2>> iterator = c.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, a_2> pair = iterator.next();
            a_2 actionEntry = pair.getValue();
            if (actionEntry != null && actionEntry.a == type) {
                return false;
            }
        }
        return true;
    }

    /**
     * Handles a result for a pending request that carries no JSON response.
     * <p>
     * Attempts a retry if eligible, otherwise puts the mapped error code into the result.
     *
     * @param context the application context
     * @param requestId the unique request identifier
     * @param errorCode the error code of the result
     * @param result the original Intent to send to app
     * @return the modified Intent to send to app, or null if retry is in progress
     */
    public Intent a(Context context, long requestId, int errorCode, Intent result) {
        Logger.d(StringResolver._se_v1("").intern(),
                StringResolver._se_v1("")
                        .intern() + requestId + StringResolver._se_v1("").intern() + errorCode + StringResolver._se_v1("").intern() + result);
        a_2 actionEntry = c.get(requestId);
        Logger.d(StringResolver._se_v1("").intern(),
                StringResolver._se_v1("")
                        .intern() + actionEntry);
        c.remove(requestId);
        if (actionEntry == null) {
            Logger.w(StringResolver._se_v1("").intern(),
                    StringResolver._se_v1("")
                            .intern());
            return result;
        }
        if (a(context, errorCode, actionEntry)) {
            Logger.d(StringResolver._se_v1("").intern(),
                    StringResolver._se_v1("")
                            .intern());
            return null;
        }
        if (errorCode != 0) {
            int jpushErrorCode = a(actionEntry.a, errorCode);
            result.putExtra(StringResolver._se_v1("")
                    .intern(), jpushErrorCode);
            Logger.d(StringResolver._se_v1("").intern(),
                    StringResolver._se_v1("")
                            .intern() + jpushErrorCode);
        }
        return result;
    }

    /**
     * Resends an action once when the error code is 1 and it has not been resent yet.
     *
     * @param context the application context
     * @param errorCode the error code from the previous attempt
     * @param actionEntry the action entry to retry
     * @return true if the action was handled by a retry, false otherwise
     */
    private boolean a(Context context, int errorCode, a_2 actionEntry) {
        Logger.d(StringResolver._se_v1("").intern(),
                StringResolver._se_v1("")
                        .intern() + errorCode + StringResolver._se_v1("").intern() + actionEntry);
        if (errorCode == 1) {
            // retry
            if (actionEntry.i == 0) {
                actionEntry.i++;
                if (a(context, actionEntry.a, actionEntry.c)) {
                    return true;
                }
                return b(context, actionEntry);
            }
        }
        return false;
    }

    /**
     * Handles response from server for a tag/alias/properties request.
     * <p>
     * Processes server response, applies retry logic, and puts the result into the intent or retries.
     *
     * @param context the application context
     * @param requestId the unique request identifier
     * @param errorCode the error code from server (0 = success)
     * @param response the JSON response from server
     * @param intent the original Intent to send to app
     * @return the modified Intent containing result data, or null if retry is in progress
     */
    public Intent a(Context context, long requestId, int errorCode, JSONObject response, Intent intent) {
        Logger.d(StringResolver._se_v1("").intern(),
                StringResolver._se_v1("")
                        .intern() + requestId + StringResolver._se_v1("").intern() + errorCode + StringResolver._se_v1("").intern() + intent);
        a_2 actionEntry = c.get(requestId);
        Logger.d(StringResolver._se_v1("").intern(),
                StringResolver._se_v1("")
                        .intern() + actionEntry);
        c.remove(requestId);
        if (response == null) {
            Logger.w(StringResolver._se_v1("").intern(), "");
            return intent;
        }

        if (actionEntry == null) {
            Logger.w(StringResolver._se_v1("").intern(), "");
            return intent;
        }
        if (a(context, errorCode, actionEntry)) {
            Logger.d(StringResolver._se_v1("").intern(), "");
            return null;
        }

        if (errorCode != 0) {
            if (errorCode == 100) {
                long timeout = response.optLong("", -1L);
                Logger.ww(StringResolver._se_v1("").intern(),
                        StringResolver._se_v1("")
                                .intern() + timeout + StringResolver._se_v1("").intern());
                if (timeout > 0L) {
                    cn.jpush.android.cache.PreferenceCache.setTimeoutSeconds(context, timeout);
                }
            }

            int jpushErrorCode = a(actionEntry.a, errorCode);
            intent.putExtra("", jpushErrorCode);
            Logger.d(StringResolver._se_v1("").intern(), "" + jpushErrorCode);
            return intent;
        }

        actionEntry.i = 0;
        if (actionEntry.b == 5) {
            actionEntry.g = response.optInt("", -1);
            actionEntry.h = response.optInt("", -1);
            a(response, actionEntry);
        }

        if (a(context, actionEntry)) {
            actionEntry.h++;
            Logger.d(StringResolver._se_v1("").intern(),
                    StringResolver._se_v1("")
                            .intern() + actionEntry.h + StringResolver._se_v1("").intern() + actionEntry.g);
            if (a(context, actionEntry.a, actionEntry.c)) {
                return null;
            }
            if (b(context, actionEntry)) {
                Logger.d(StringResolver._se_v1("").intern(), "");
                return null;
            }
        }

        if (actionEntry.b == 5) {
            if (actionEntry.a == 1) {
                if (actionEntry.d.size() > 0) {
                    intent.putStringArrayListExtra("", actionEntry.d);
                }
            } else if (actionEntry.a == 2) {
                if (actionEntry.f != null) {
                    intent.putExtra("", actionEntry.f);
                }
            }
        } else if (actionEntry.b == 6) {
            if (actionEntry.a == 1) {
                boolean is_bind = response.optBoolean("", false);
                intent.putExtra("", is_bind);
            } else {
                Logger.w(StringResolver._se_v1("").intern(), "");
            }
        }

        return intent;
    }

    /**
     * Applies server response data to the action entry.
     * <p>
     * If the response matches, appends the returned strings to a type 1 entry
     * or stores the returned value on any other entry.
     *
     * @param response the JSON response from server
     * @param entry the action entry to update
     * @return the updated entry, or null if entry is null
     */
    private a_2 a(JSONObject response, a_2 entry) {
        Logger.d(StringResolver._se_v1("").intern(),
                StringResolver._se_v1("")
                        .intern() + response + StringResolver._se_v1("").intern() + entry);
        if (entry == null) {
            Logger.w(StringResolver._se_v1("").intern(),
                    StringResolver._se_v1("")
                            .intern());
            return null;
        }

        String result = response.optString(StringResolver._se_v1("")
                .intern());
        if (!TextUtils.equals(result, StringResolver._se_v1("")
                .intern())) {
            return entry;
        }

        if (entry.a == 1) {
            try {
                JSONArray array = response.optJSONArray(StringResolver._se_v1("")
                        .intern());
                if (array == null || array.length() == 0) {
                    return entry;
                }
                ArrayList<String> temp = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++) {
                    temp.add(array.getString(i));
                }
                if (temp.size() > 0) {
                    entry.d.addAll(temp);
                }
            } catch (Throwable e) {
                Logger.e(StringResolver._se_v1("").intern(),
                        StringResolver._se_v1("")
                                .intern() + e);
            }

        } else {
            String alias = response.optString(StringResolver._se_v1("").intern());
            if (alias != null) {
                entry.f = alias;
            }
        }
        return entry;
    }

    /**
     * Checks whether the entry still has retries left, that is whether its
     * current retry value is below the maximum.
     *
     * @param context Application context
     * @param entry   Action entry
     * @return true if another attempt may be sent, otherwise false
     */
    private boolean a(Context context, a_2 entry) {
        if (entry == null) {
            Logger.d(StringResolver._se_v1("").intern(),
                    StringResolver._se_v1("")
                            .intern());
            return false;
        }

        Logger.d(StringResolver._se_v1("").intern(),
                StringResolver._se_v1("")
                        .intern() + entry);
        if (entry.h < entry.g) {
            return true;
        }
        Logger.d(StringResolver._se_v1("").intern(),
                StringResolver._se_v1("")
                        .intern());
        return false;
    }

    /**
     * Builds the request message for the entry and sends it, or reports
     * a too-busy error once the entry has been sent more than 200 times.
     *
     * @param context Application context
     * @param entry   Action entry
     * @return true if a request message was built, otherwise false
     */
    private boolean b(Context context, a_2 entry) {
        String request = StringResolver._se_v1("")
                .intern() + entry;
        String TAG = StringResolver._se_v1("")
                .intern();
        Logger.d(TAG, request);
        if (entry == null) {
            Logger.w(TAG, "");
            return false;
        }

        boolean result = false;
        String messageJson = null;
        if (entry.a == 1) {
            messageJson = TagAliasHelper.buildTagsJson(context, entry.d, entry.c, entry.b, entry.g, entry.h);
        } else if (entry.a == 2) {
            messageJson = TagAliasHelper.buildAliasJson(context, entry.f, entry.c, entry.b);
        } else if (entry.a == 3) {
            messageJson = TagAliasHelper.buildPropertiesJson(context, entry.e, entry.c, entry.b);
        } else {
            Logger.d(TAG, "");
            return result;
        }

        if (messageJson != null) {
            if (entry.i > 200) {
                c.remove(entry.c);
                TagAliasHelper.sendResponse(context, entry.a, JPushInterface.ErrorCode.ERROR_CODE_TOO_BUSY, entry.c);
            } else {
                if (entry.a == 3) {
                    TagAliasHelper.sendPropertiesRequest(context, entry.c, messageJson, entry.b);
                } else {
                    TagAliasHelper.sendTagAliasRequest(context, entry.a, entry.c, messageJson);
                }
                entry.i++;
                c.put(entry.c, entry);
            }

            Logger.d(TAG, "");
            result = true;
        }
        return result;
    }

    /**
     * Maps internal error codes to application-facing error codes.
     * <p>
     * Converts internal error codes to public JPushInterface.ErrorCode values.
     * Codes for type 0 are returned unchanged.
     *
     * @param type the request type
     * @param errorCode the internal error code
     * @return the mapped public error code
     */
    public int a(int type, int errorCode) {
        int jpushErrorCode = errorCode;
        if (type != 0) {
            switch (errorCode) {
                case 1:
                case 2:
                    jpushErrorCode = JPushInterface.ErrorCode.ERROR_CODE_TOO_BUSY;
                    break;
                case 3:
                    jpushErrorCode = JPushInterface.ErrorCode.ERROR_CODE_BLACKLIST;
                    break;
                case 4:
                    jpushErrorCode = JPushInterface.ErrorCode.ERROR_CODE_INVALIDUSER;
                    break;
                case 6:
                    jpushErrorCode = JPushInterface.ErrorCode.ERROR_CODE_INTERNEL_SERVER_ERROR;
                    break;
                case 7:
                case 8:
                    jpushErrorCode = JPushInterface.ErrorCode.ERROR_CODE_GET_FAILED;
                    break;
                case 5:
                    jpushErrorCode = JPushInterface.ErrorCode.ERROR_CODE_INVALIDREQ;
                    break;
                case 9:
                    jpushErrorCode = JPushInterface.ErrorCode.ERROR_CODE_TOO_MANY_TAGS;
                    break;
                case 17:
                    try {
                        jpushErrorCode = JPushInterface.ErrorCode.ERROR_CODE_ALIAS_LIMIT;
                    } catch (Throwable e) {
                        jpushErrorCode = JPushInterface.ErrorCode.ERROR_CODE_INVALIDREQ;
                    }
                    break;
                case 100:
                    jpushErrorCode = JPushInterface.ErrorCode.ERROR_CODE_SERVER_UNAVAILABLE;
                    break;
                case 1013:
                    jpushErrorCode = JPushInterface.ErrorCode.ERROR_CODE_APPKEY_NOT_AUTH_TO_SET_PROPERTY;
                    break;
                case 1014:
                    jpushErrorCode = JPushInterface.ErrorCode.ERROR_CODE_PROPERTY_ERROR;
                    break;
                default:
                    break;
            }
        }
        return jpushErrorCode;
    }

    /**
     * Checks whether requests are currently blocked as server unavailable.
     * <p>
     * If they are, the server-unavailable error is sent back instead of sending the request.
     *
     * @param context the application context
     * @param type the request type
     * @param requestId the unique request identifier
     * @return true if request should be blocked, false if request should proceed
     */
    public boolean a(Context context, int type, long requestId) {
        if (type != 1
                && type != 2
                && type != 3) {
            return false;
        }

        if (cn.jpush.android.cache.PreferenceCache.isInBackoff(context)) {
            // Server unavailable
            Logger.w(StringResolver._se_v1("").intern(),
                    StringResolver._se_v1("")
                            .intern());
            TagAliasHelper.sendResponse(context, type, JPushInterface.ErrorCode.ERROR_CODE_SERVER_UNAVAILABLE, requestId);
            return true;
        }

        return false;
    }

}
