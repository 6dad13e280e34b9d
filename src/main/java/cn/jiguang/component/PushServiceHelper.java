package cn.jiguang.component;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import cn.jiguang.config.IntentTarget;
import cn.jiguang.log3.Logger2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// The stored list of other apps to wake (report2.ReportHelper) as JSON, and the stats of those wake-ups
// (report2.ReportService reports and clears them).
public class PushServiceHelper {
    private static final String TAG = "PushServiceHelper";

    public static List<IntentTarget> parseEntries(String listString) {
        List<IntentTarget> list = new ArrayList<IntentTarget>();
        try {
            JSONArray array = new JSONArray(listString);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                IntentTarget target = new IntentTarget(item.optString("action"), item.optString("category"), item.optInt("priority"));
                target.label = item.optString("label", null);
                target.flags = item.optInt("flags");
                target.source = item.optString("source", null);
                target.code = item.optInt("code");
                list.add(target);
            }
        } catch (Throwable e) {
            Logger2.warn(TAG, "parse entries failed: " + e);
        }
        return list;
    }

    public static String serializeEntries(List<IntentTarget> list) {
        JSONArray array = new JSONArray();
        try {
            for (IntentTarget target : list) {
                JSONObject item = new JSONObject();
                item.put("action", target.action);
                item.put("category", target.category);
                item.put("priority", target.priority);
                item.putOpt("label", target.label);
                item.put("flags", target.flags);
                item.putOpt("source", target.source);
                item.put("code", target.code);
                array.put(item);
            }
        } catch (Throwable e) {
            Logger2.warn(TAG, "serialize entries failed: " + e);
        }
        return array.toString();
    }

    // Each entry's priority is the target SDK of the app it names, as installed now.
    public static List<IntentTarget> refreshTargetSdk(Context context, List<IntentTarget> list) {
        for (IntentTarget target : list) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(target.action, 0);
                target.priority = info.targetSdkVersion;
            } catch (Throwable e) {
                Logger2.debug(TAG, "not installed: " + target.action);
            }
        }
        return list;
    }

    // Nothing in the program records wake-up stats, so there are none to report or clear.
    public static JSONArray loadStats(Context context) {
        return null;
    }

    public static void clearStorage(Context context) {
    }
}
