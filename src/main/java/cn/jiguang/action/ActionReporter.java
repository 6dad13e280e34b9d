/*
 * Decides whether an action's index range and limit, read from a task bundle, differ from the
 * values stored for that action, and if so stores the new values and reports a JSON payload
 * describing them. getName keeps the context, logBundle keeps the bundle, and isReportable reads
 * the bundle into fields, checks it through shouldReport and writes the preferences cache.
 * finishTask reads the same fields through buildPayload, so its payload reflects the bundle only
 * after isReportable has run.
 */
package cn.jiguang.action;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.action2.BaseTask;
import cn.jiguang.action2.CoreBridge;
import cn.jiguang.action2.PrefsCache;
import cn.jiguang.log3.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionReporter extends BaseTask {
    /**
     * These fields are filled from the bundle in isReportable and reused by finishTask and
     * buildPayload; until then they hold the empty and zero defaults.
     */
    private String action = "";
    private int startIndex = 0;
    private int endIndex = 0;
    private int limit = 0;

    @Override
    protected String getName(Context context) {
        this.context = context;
        return StringResolver._se_v1("").intern();
    }

    @Override
    protected void logBundle(String taskName, Bundle params) {
        this.bundle = params;
    }

    @Override
    protected boolean isReportable() {
        // With no bundle from logBundle nothing is read, and the fields keep whatever values they
        // had before.
        if (bundle == null) {
            return false;
        }

        // A missing int key reads as 0, which passes the non-negative check in shouldReport; a
        // missing string makes action null, which shouldReport rejects.
        action = bundle.getString(StringResolver._se_v1("").intern());
        startIndex = bundle.getInt(StringResolver._se_v1("").intern(), 0);
        endIndex = bundle.getInt(StringResolver._se_v1("").intern(), 0);
        limit = bundle.getInt(StringResolver._se_v1("").intern(), 0);

        String msg = StringResolver._se_v1("").intern() + action
                + StringResolver._se_v1("").intern() + startIndex
                + StringResolver._se_v1("").intern() + endIndex
                + StringResolver._se_v1("").intern() + limit;
        String TAG = StringResolver._se_v1("").intern();
        Logger2.debug(TAG, msg);

        boolean allow = shouldReport(context, action, startIndex, endIndex, limit);
        if (!allow) {
            Logger2.debug(TAG, StringResolver._se_v1("").intern() + action + StringResolver._se_v1("").intern());
        } else {
            // The stage string joins start and end around a separator, the same form shouldReport
            // builds when it compares against the stored value.
            String stage = startIndex + StringResolver._se_v1("").intern() + endIndex;
            // Both values are stored under the action key before finishTask sends anything, so a
            // later call with the same range and limit is not reported again.
            PrefsCache.setIntForKey(this.context, action, limit);
            PrefsCache.setStringForKey(this.context, action, stage);
        }
        return allow;
    }

    /**
     * The override has an empty body, so this task clears no cache.
     */
    @Override
    protected void clearCache(Context context, String taskName) {
    }

    @Override
    protected void finishTask(Context context, String taskName) {
        JSONObject payload = buildPayload(action, startIndex, endIndex);
        // buildPayload returns null only when building the JSON threw, and in that case nothing is
        // reported.
        if (payload == null) {
            Logger2.warn(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            return;
        }
        CoreBridge.reportObject(context, payload);
    }

    /**
     * The root object maps the key to an array of head and tail; for three particular keys a
     * CoreBridge counter and the limit are added, and any other key gets just the two indices. The
     * body adds a fixed string field and the current seconds from CoreBridge.
     */
    private JSONObject buildPayload(String key, int head, int tail) {
        JSONObject body;
        try {
            body = new JSONObject();
            JSONArray pair = new JSONArray();
            JSONObject root = new JSONObject();

            pair.put(head);
            pair.put(tail);

            if (StringResolver._se_v1("").intern().equals(key)) {
                pair.put(CoreBridge.getSdkVersionInt());
                pair.put(limit);
            } else if (StringResolver._se_v1("").intern().equals(key)) {
                pair.put(CoreBridge.getStatCount());
                pair.put(limit);
            } else if (StringResolver._se_v1("").intern().equals(key)) {
                pair.put(CoreBridge.getStatCountExtra());
                pair.put(limit);
            }

            root.put(key, pair);
            body.put(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            body.put(StringResolver._se_v1("").intern(), CoreBridge.getCurrentSeconds(context));
            body.put(StringResolver._se_v1("").intern(), root);
        } catch (JSONException e) {
            String err = StringResolver._se_v1("").intern() + e.getMessage();
            Logger2.warn(StringResolver._se_v1("").intern(), err);
            return null;
        }
        return body;
    }

    // reports only when the stored limit or the stored range differs from the new one
    private static boolean shouldReport(Context context, String key, int head, int tail, int limit) {
        // A null or empty key or a negative index never reports, whatever the limit; for example
        // head -1 returns false at once.
        if (TextUtils.isEmpty(key) || head < 0 || tail < 0) {
            return false;
        }

        int prevLimit = PrefsCache.getIntForKeyPrefixed(context, key);
        String log = StringResolver._se_v1("").intern() + prevLimit
                + StringResolver._se_v1("").intern() + limit + StringResolver._se_v1("").intern() + key;
        Logger2.debug(StringResolver._se_v1("").intern(), log);

        // Example: with stored limit 5 and new limit 6 this returns true without reading the
        // range; with both at 5, head 3 and tail 7 report only if the stored stage differs from
        // the joined 3 and 7.
        if (prevLimit != limit) {
            return true;
        } else {
            String prev = PrefsCache.getStringForKey(context, key);
            return !prev.equals(head + StringResolver._se_v1("").intern() + tail);
        }
    }

    /**
     * Set in getName and logBundle and shared by the other methods, although declared after them.
     */
    private Context context;
    private Bundle bundle;
}
