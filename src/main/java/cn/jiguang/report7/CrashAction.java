package cn.jiguang.report7;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.log2.Logger2;
import cn.jiguang.net.HttpRequest;
import cn.jiguang.net.HttpResponse;
import cn.jiguang.net.HttpUtils;

import org.json.JSONObject;

// Posts a crash report to the crash server and hands back the HTTP status and body.
final class CrashAction {
    // The crash server's address is not in the tree; while it is empty nothing is sent and the report file stays.
    static String url = "";

    interface OnResponse {
        void on(int statusCode, String body);
    }

    static void send(Context context, JSONObject report, OnResponse response) {
        if (TextUtils.isEmpty(url) || report == null) {
            Logger2.warn("CrashAction", "no crash server address; report kept");
            return;
        }
        HttpRequest request = new HttpRequest(url);
        request.setConnectTimeout(30000);
        request.setReadTimeout(30000);
        request.setDoOutPut(true);
        request.setDoInPut(true);
        request.setUseCaches(false);
        request.setRequestProperty("Content-Type", "application/json");
        request.setBody(report.toString());
        HttpResponse rsp = HttpUtils.httpPost(context, request);
        response.on(rsp.getResponseCode(), rsp.getResponseBody());
    }
}
