/*
 * Sends status events. reportStatus throttles calls through a shared timestamp and builds a JSON
 * argument, then hands off through report to sendEvent. sendEvent picks a delivery path depending
 * on whether the core SDK is enabled.
 */
package cn.jiguang.event;

import android.content.Context;
import android.os.Bundle;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.action2.CoreBridge;
import cn.jiguang.api.JCoreManager;
import cn.jiguang.log3.Logger2;
import cn.jiguang.bo.b_2;

import org.json.JSONObject;

public class EventReporter {
    /**
     * Time of the last status report that passed the throttle, shared by all callers; the starting
     * value of 0 lets the first call through.
     */
    private static long lastReportTime = 0;

    // 埋点服务状态
    public static void reportStatus(Context context, int status) {
        String tag = StringResolver._se_v1("").intern();
        String msg = StringResolver._se_v1("").intern() + status;
        Logger2.debug(tag, msg);

        // 限制上报时间，2s内只上报一次
        long currentTimeMillis = System.currentTimeMillis();
        // With an accepted report at 10000 ms, a call at 11500 ms (a gap of 1500) is dropped and a
        // call at 12000 ms goes through; dropped calls leave lastReportTime unchanged.
        if (currentTimeMillis - lastReportTime < 2 * 1000) {
            Logger2.debug(tag, StringResolver._se_v1("").intern() + status);
            return;
        }

        lastReportTime = currentTimeMillis;
        JSONObject args = new JSONObject();
        try {
            args.put(StringResolver._se_v1("").intern(), status);
        } catch (Throwable th) {

        }
        // Status reports always use message id 2021.
        report(context, 2021, StringResolver._se_v1("").intern(), args);
    }

    public static void report(Context context, int i, String s, JSONObject jSONObject) {
        sendEvent(context, i, s, jSONObject);
    }

    /**
     * 上报数据
     */
    public static void sendEvent(Context context, int msgId1, String tag, JSONObject args) {
        // A null context is logged as an error and nothing is sent.
        if (null == context) {
            Logger2.error(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            return;
        }
        // When the SDK is enabled, onEvent gets a fixed code and an empty Bundle; otherwise an
        // empty Bundle goes to b_2.a.
        if (CoreBridge.isSdkEnabled()) {
            JCoreManager.onEvent(context, null, 89, StringResolver._se_v1("").intern(),
                    new Bundle());
        } else {
            Bundle bundle = new Bundle();
            b_2.a(context, StringResolver._se_v1("").intern(), bundle);
        }
    }
}
