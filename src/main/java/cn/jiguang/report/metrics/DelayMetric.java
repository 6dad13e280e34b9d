/*
 * Metric that records an IP as its value and a delay as its count, then timestamps the request and
 * the response and stores the response code.
 */
package cn.jiguang.report.metrics;

import android.content.Context;

import apkmanager.stringen.v1.StringResolver;

public class DelayMetric extends MetricBase {
    public DelayMetric(Context context) {
        super(context, StringResolver._se_v1("").intern());
    }

    public void recordRequest(String ip, int delay) {
        setValue(ip);
        setCount(delay);
        markRequestTime();
    }

    public void recordResponse(int responseCode) {
        markResponseTime();
        setResponseCode(responseCode);
    }
}
