/*
 * Builds JSON objects that describe the host app and device, and reads stored JSON back through a
 * data dispatcher. getReportInfo combines version info, package name, the label from getAppName
 * and the startup time. getDeviceSummary joins an app key and a registration id into a single
 * field. buildDefaultPayload assembles a fixed payload that holds a nested array. Each builder
 * catches JSONException, logs it and returns null, so callers must handle null.
 */
package cn.jiguang.appinfo2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Pair;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log2.Logger2;
import cn.jiguang.startup.CoreBootstrap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppInfoHelper {
    public static String getAppName(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            int labelRes = applicationInfo.labelRes;
            // A labelRes of 0 means the label has no string resource, so the code tries the
            // literal nonLocalizedLabel first and falls back to
            // PackageManager.getApplicationLabel.
            if (labelRes == 0) {
                CharSequence nonLocalizedLabel = applicationInfo.nonLocalizedLabel;
                if (nonLocalizedLabel != null) {
                    return nonLocalizedLabel.toString();
                }
                return context.getPackageManager().getApplicationLabel(applicationInfo).toString();
            } else {
                return context.getString(labelRes);
            }
        } catch (Exception e) {
            Logger2.debugFileTrace(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), e);
            return null;
        }
    }
    public static JSONObject getReportInfo(Context context) {
        try {
            JSONObject jsonObject = new JSONObject();
            Pair versionInfo = cn.jiguang.appinfo.AppInfoHelper.getVersionInfo(context);
            // versionInfo.second must be a Long because of the cast, and it is stored as decimal
            // text. versionInfo.first is stored unchanged.
            jsonObject.put(StringResolver._se_v1("").intern(), Long.toString(((Long) versionInfo.second).longValue()));
            jsonObject.put(StringResolver._se_v1("").intern(), cn.jiguang.appinfo3.PackageHelper.getPackageName2(context));
            // If getAppName returns null, this key is left out of the report, because
            // JSONObject.put with a null value removes the mapping.
            jsonObject.put(StringResolver._se_v1("").intern(), getAppName(context));
            jsonObject.put("", CoreBootstrap.startDate);
            jsonObject.put("", versionInfo.first);
            return jsonObject;
        } catch (JSONException e) {
            Logger2.debugFileTrace(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), e);
            return null;
        }
    }
    public static JSONObject loadCachedJson(Context context) {
        Object data;
        try {
            // Any exception from the dispatcher is swallowed, and a result that is not a
            // JSONObject, including null, also gives null.
            data = cn.jiguang.dispatch2.DataDispatcher.getData(context, StringResolver._se_v1("").intern(), null, null);
        } catch (Exception unused) {
            data = null;
        }
        if (data instanceof JSONObject) {
            return (JSONObject) data;
        }
        return null;
    }
    public static JSONObject loadStoredJson(Context context) {
        Object data;
        try {
            // Works the same way as loadCachedJson and differs only in the key passed to the
            // dispatcher.
            data = cn.jiguang.dispatch2.DataDispatcher.getData(context, StringResolver._se_v1("").intern(), null, null);
        } catch (Exception unused) {
            data = null;
        }
        if (data instanceof JSONObject) {
            return (JSONObject) data;
        }
        return null;
    }
    public static JSONObject getDeviceSummary(Context context) {
        try {
            JSONObject jsonObject = new JSONObject();
            String appKey = cn.jiguang.appinfo.AppInfoHelper.getAppKey(context);
            String regId = cn.jiguang.core2.ReportHelper.getRegId(context);
            // Java string concatenation turns a null part into the text "null". For example, a
            // null regId gives the app key, then the separator, then "null".
            jsonObject.put(StringResolver._se_v1("").intern(), appKey + StringResolver._se_v1("").intern() + regId);
            return jsonObject;
        } catch (JSONException e) {
            Logger2.debugFileTrace(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), e);
            return null;
        }
    }
    public static JSONObject buildDefaultPayload() {
        // This one value is reused as the value entry at the top level and in both array items.
        String sharedValue = StringResolver._se_v1("").intern();
        String valueKey = StringResolver._se_v1("").intern();
        String labelKey = StringResolver._se_v1("").intern();
        try {
            JSONObject payload = new JSONObject();
            payload.put(labelKey, StringResolver._se_v1("").intern());
            payload.put(valueKey, sharedValue);
            // Two nested entries sharing the same value
            JSONArray items = new JSONArray();
            JSONObject firstItem = new JSONObject();
            firstItem.put(labelKey, StringResolver._se_v1("").intern());
            firstItem.put(valueKey, sharedValue);
            items.put(firstItem);
            JSONObject secondItem = new JSONObject();
            secondItem.put(labelKey, StringResolver._se_v1("").intern());
            secondItem.put(valueKey, sharedValue);
            items.put(secondItem);
            // The array is attached only after both items are added, so the payload holds it in
            // full.
            payload.put(StringResolver._se_v1("").intern(), items);
            return payload;
        } catch (JSONException e) {
            Logger2.debugFileTrace(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), e);
            return null;
        }
    }
}
