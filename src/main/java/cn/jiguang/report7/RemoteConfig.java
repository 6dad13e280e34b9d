/*
 * Decides at most once a day whether to fetch a remote configuration over HTTP, and uses the
 * result to switch crash and ANR capture on or off. initialize compares the current time with the
 * stored time of the last fetch. When more than a day has passed, it runs requestConfig on an
 * executor task, then saves the fetch time, the report flag and the cache setting, and starts the
 * modules. Otherwise it reloads the saved flag and starts the modules at once. The static flags
 * reportEnabled and requestFinished are shared between the background task, requestConfig and
 * startModules.
 */
package cn.jiguang.report7;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.action2.DebugFlags;
import cn.jiguang.appinfo.AppInfoHelper;
import cn.jiguang.appinfo3.PackageHelper;
import cn.jiguang.cache3.CacheManager;
import cn.jiguang.codec.StringDecoder;
import cn.jiguang.executor.ExecutorManager;
import cn.jiguang.executor.TaskCallback;
import cn.jiguang.log2.Logger2;
import cn.jiguang.net.HttpRequest;
import cn.jiguang.net.HttpResponse;
import cn.jiguang.net.HttpUtils;
import cn.jiguang.prefs.ActionDispatcher;
import cn.jiguang.prefs.PrefEntry;
import cn.jiguang.startup.CoreBootstrap;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 拉取配置
 */
public class RemoteConfig {

    /**
     * Decoded once when the class loads; used unless debug mode is on and customUrl is non-empty.
     */
    private static final String DEFAULT_URL = StringDecoder.decode(new byte[]{});

    // 调试模式下替代默认请求地址
    public static String customUrl = "";

    // 远程配置
    private static AtomicBoolean reportEnabled = new AtomicBoolean(false);

    // 请求配置结束标识
    private static AtomicBoolean requestFinished = new AtomicBoolean(false);

    /**
     * The timestamp is captured before the task is queued, so the saved fetch time is when
     * initialize ran, not when the response arrived.
     */
    public static void initialize(final Context appContext) {
        final long now = System.currentTimeMillis();
        long last = ActionDispatcher.get(appContext, PrefEntry.lastConfigTime());
        Logger2.debug(StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern() + now + StringResolver._se_v1("").intern() + last);
        // 距上次请求超过一天才重新拉取
        if (now - last > 86400000L) {
            // Worked example: a last fetch 25 hours ago gives 90,000,000 ms, which is over
            // 86,400,000, so a new fetch runs; at 23 hours (82,800,000 ms) the saved flag is
            // reused.
            ExecutorManager.execute("", new TaskCallback() {
                @Override
                public void runTask() {
                    JSONObject responseJson = requestConfig(appContext);
                    // requestConfig sets this only after an HTTP 200, so any earlier failure
                    // stores no time and starts no modules; the next initialize call retries the
                    // fetch.
                    if (requestFinished.get()) {
                        ActionDispatcher.set(appContext, PrefEntry.lastConfigTime().setValue(now));
                        // Null here even after a 200 when the body is empty, the result code is
                        // not 2000, or the config object is missing; the flags then keep their
                        // prior values.
                        if (null != responseJson) {
                            String enabledKey = StringResolver._se_v1("").intern();
                            // Persisted so that calls within the next day take the else branch and
                            // read it back.
                            ActionDispatcher.set(appContext,
                                    PrefEntry.reportEnabled().setValue(responseJson.optBoolean(enabledKey, false)));
                            // A missing key reads as false, which leaves capture disabled.
                            reportEnabled.set(responseJson.optBoolean(enabledKey, false));
                            // 更新Cache配置
                            CacheManager.getInstance().setEnabled(appContext,
                                    responseJson.optBoolean(StringResolver._se_v1("").intern(), false));
                        }
                        startModules(appContext);
                    }
                }
            });
        } else {
            // Must be loaded before startModules, which reads only the in-memory flag.
            reportEnabled.set(ActionDispatcher.get(appContext, PrefEntry.reportEnabled()));
            startModules(appContext);
            CacheManager.getInstance().setEnabled(appContext);
        }

    }

    /**
     * 启动模块
     */
    private static void startModules(Context appContext) {
        // Does nothing when the flag is false and never stops modules that are already running;
        // init must precede register on the crash handler.
        if (reportEnabled.get()) {
            // crash
            CrashHandler.getInstance().init(appContext);
            CrashHandler.getInstance().register();
            // anr
            Watchdog.start2(appContext);
        }
    }

    /**
     * Returns the config sub-object of the response, or null when there is no network, the app key
     * is empty, the status is not 200, the body is empty, the result code is not 2000, the object
     * is absent, or any Throwable is caught.
     */
    private static JSONObject requestConfig(Context appContext) {

        String configKey = StringResolver._se_v1("").intern();
        String headerValue = StringResolver._se_v1("").intern();
        String log_tag = StringResolver._se_v1("").intern();
        // Reset on every call so the caller sees true only when this request reached a 200.
        requestFinished.set(false);
        try {
            if (!PackageHelper.isNetworkConnected(appContext)) {
                return null;
            }
            String appKey = AppInfoHelper.getAppKey(appContext);
            if (TextUtils.isEmpty(appKey)) {
                Logger2.warn(log_tag, StringResolver._se_v1("").intern());
                return null;
            }
            String url = DEFAULT_URL;
            if (DebugFlags.Settings.debugMode) {
                if (!TextUtils.isEmpty(customUrl)) {
                    url = customUrl;
                }
            }
            // The body carries the app key, the SDK tag, the platform API level as a string, and
            // the queried config string, which is replaced by an empty string when it is missing.
            JSONObject json = new JSONObject();
            json.put(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            json.put(StringResolver._se_v1("").intern(), appKey);
            json.put(StringResolver._se_v1("").intern(), CoreBootstrap.sdkTag);
            json.put(StringResolver._se_v1("").intern(), "" + Build.VERSION.SDK_INT);
            String config = PackageHelper.queryConfigStringNoContext();
            json.put(StringResolver._se_v1("").intern(), TextUtils.isEmpty(config) ? "" : config);
            Logger2.debug(log_tag, StringResolver._se_v1("").intern() + url
                    + StringResolver._se_v1("").intern() + json.toString());

            HttpRequest req0 = new HttpRequest(url);
            req0.setRequestProperty(StringResolver._se_v1("").intern(), headerValue);
            req0.setRequestProperty(StringResolver._se_v1("").intern(), headerValue);
            req0.setRequestProperty(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            // The app key is sent both as a header and in the body.
            req0.setRequestProperty(StringResolver._se_v1("").intern(), appKey);
            req0.setRequestProperty(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            req0.setBody(json.toString());
            HttpResponse rsp = HttpUtils.httpPost(appContext, req0);
            int statusCode = rsp.getResponseCode();
            Logger2.debug(log_tag, StringResolver._se_v1("").intern() + statusCode);
            // Marked finished as soon as the status is 200, before parsing, so a malformed body
            // still counts as a completed fetch and its time is saved.
            if (200 == statusCode) {
                requestFinished.set(true);
                String responseBody = rsp.getResponseBody();
                Logger2.debug(log_tag, StringResolver._se_v1("").intern() + responseBody);
                if (!TextUtils.isEmpty(responseBody)) {
                    Logger2.debug(log_tag, StringResolver._se_v1("").intern() + responseBody);
                    JSONObject respJsonObj = new JSONObject(responseBody);
                    int code = respJsonObj.optInt(StringResolver._se_v1("").intern());
                    // Both the result code 2000 and a non-null config object are required;
                    // anything else falls through to null.
                    if (2000 == code && respJsonObj.optJSONObject(configKey) != null) {
                        return respJsonObj.optJSONObject(configKey);
                    }
                }
            }
        } catch (Throwable throwable) {
            {
                // Every exception, JSON parse errors included, is logged here and turned into a
                // null result.
                Logger2.warn(log_tag, StringResolver._se_v1("").intern() + throwable.getMessage());
            }
        }
        return null;
    }
}
