package cn.jiguang.report6;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.appinfo.AppInfoHelper;
import cn.jiguang.executor.ExecutorManager;
import cn.jiguang.executor.TaskCallback;
import cn.jiguang.internal.ActionManager;
import cn.jiguang.log2.Logger2;

import org.json.JSONObject;

// Fetches the report-routing config (type keys to URLs) from the server and stores it in a_2.
public class e_2 {
    // The routing server's address is not in the tree; while it is empty the default routes stay.
    public static String url = "";
    private static volatile boolean running;

    public static void a(final Context context, final boolean noConfigYet) {
        if (running) {
            return;
        }
        running = true;
        ExecutorManager.execute("report-routing", new TaskCallback("report-routing") {
            @Override
            public void runTask() {
                try {
                    fetch(context, noConfigYet);
                } finally {
                    running = false;
                }
            }
        });
    }

    private static void fetch(Context context, boolean noConfigYet) {
        String appKey = AppInfoHelper.getAppKey(context);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(appKey)) {
            Logger2.warn("e_2", "routing config not fetched: no server address or app key");
            return;
        }
        try {
            JSONObject request = new JSONObject();
            ActionManager.getInstance().wrapSdkVersionInfo(request);
            SendResult result = ReportSender.postEncoded(url, request.toString(), context, false, 3, 3);
            if (result.getCode() == 0 && !TextUtils.isEmpty(result.getBody())) {
                a_2.a().a(context, new JSONObject(result.getBody()));
            } else {
                Logger2.debug("e_2", "routing config fetch failed: " + result.getCode() + (noConfigYet ? ", default routes in use" : ""));
            }
        } catch (Throwable e) {
            Logger2.warn("e_2", "routing config fetch failed: " + e);
        }
    }
}
