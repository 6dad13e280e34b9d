package cn.jpush.android.helper;

import android.content.Context;

import cn.jiguang.core2.ReportHelper;

import java.util.Map;

import org.json.JSONObject;

// Message status reports (a message id and a result code) to the server, through the core's report pipeline.
public class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    public static void report(String msgId, int code, Context context) {
        report(msgId, null, (byte) 0, code, null, context);
    }

    public static void report(String msgId, int code, String detail, Context context) {
        report(msgId, null, (byte) 0, code, detail, context);
    }

    public static void reportWithDetail(String msgId, int code, String detail, Context context) {
        report(msgId, null, (byte) 0, code, detail, context);
    }

    public static void report(String msgId, String data, byte platform, int code, Context context) {
        report(msgId, data, platform, code, null, context);
    }

    // The app turned the notification switch on or off.
    public static void report(Context context, boolean enabled) {
        report(null, null, (byte) 0, enabled ? 1 : 0, null, context);
    }

    private static void report(String msgId, String data, byte platform, int code, String detail, Context context) {
        try {
            JSONObject json = new JSONObject();
            json.put("msg_id", msgId);
            json.put("result", code);
            json.put("data", data);
            json.put("platform", platform);
            json.put("detail", detail);
            Logger.d(TAG, "report " + json);
            ReportHelper.reportEvent(context, ReportHelper.putCommonFields(context, json, msgId));
        } catch (Throwable e) {
            Logger.ww(TAG, "report failed", e);
        }
    }

    // Counts of API calls by name; true once handed to the report pipeline.
    public static boolean reportApiStats(Context context, Map<String, Integer> counts) {
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
            ReportHelper.reportEvent(context, ReportHelper.putCommonFields(context, new JSONObject().put("api", json), null));
            return true;
        } catch (Throwable e) {
            Logger.ww(TAG, "reportApiStats failed", e);
            return false;
        }
    }
}
