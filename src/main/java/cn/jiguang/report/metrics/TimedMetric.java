/*
 * Adds request timing and network context to a report record. Callers mark the request and
 * response times, and buildPayload subtracts them to get the duration. It then asks the subclass
 * for its own fields through buildFields and appends network type, detail, result code, duration,
 * response code and retry count to that object. The network type is read from configuration once,
 * in the constructor.
 */
package cn.jiguang.report.metrics;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.appinfo3.ConfigReader;
import cn.jiguang.log2.Logger2;
import cn.jiguang.report.core.ReportEntry;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TimedMetric extends ReportEntry {

    private long requestTime; // 请求时间戳
    private long responseTime; // 接收时间戳
    private long duration; // 持续时间
    private int responseCode; // 响应码
    private int retryCount;
    /**
     * This initializer runs before the constructor body, so networkType first gets the resolved
     * default and is then replaced there.
     */
    private String detail = networkType = StringResolver._se_v1("").intern();
    private int resultCode;
    private String networkType;

    public TimedMetric(Context _context, String event) {
        super(event);
        // A non-empty config value wins over the setting; otherwise the setting's value is kept.
        networkType = (ConfigReader.getStringSetting(_context));
        String config = (ConfigReader.getStringConfig(_context));
        if (!TextUtils.isEmpty(config)) {
            networkType = config;
        }
    }

    @Override
    public JSONObject buildPayload() {
        JSONObject data = null;
        String key = StringResolver._se_v1("").intern();
        try {
            // Example: a request marked at 1000 ms and a response at 1250 ms give 250; if
            // markResponseTime was never called, the result is negative.
            duration = responseTime - requestTime;
            data = this.buildFields();
            data.put(StringResolver._se_v1("").intern(), networkType);
            data.put(StringResolver._se_v1("").intern(), detail);
            data.put(StringResolver._se_v1("").intern(), resultCode);
            data.put(StringResolver._se_v1("").intern(), duration);
            data.put(StringResolver._se_v1("").intern(), responseCode);
            data.put(key, retryCount);
            data.put(key, retryCount);
        } catch (JSONException e) {
            String exception = StringResolver._se_v1("").intern() + e.getMessage();
            Logger2.debug(StringResolver._se_v1("").intern(), exception);
            return null;
        }
        return data;
    }

    public void setResponseCode(int code) {
        responseCode = code;
    }

    /**
     * 标记请求时间
     */
    public void markRequestTime() {
        requestTime = System.currentTimeMillis();
    }

    /**
     * 标记应答时间
     */
    public void markResponseTime() {
        responseTime = System.currentTimeMillis();
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * 返回自己的Payload报数据。
     *
     * @return 序列化后的Json数据
     */
    abstract JSONObject buildFields() throws JSONException;

}
