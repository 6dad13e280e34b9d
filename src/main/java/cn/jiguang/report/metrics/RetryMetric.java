/*
 * Metric that records the URL as value, the type as count and the IP as name at request time, then
 * marks the response time and stores the response code as given.
 */
package cn.jiguang.report.metrics;

import android.content.Context;

import apkmanager.stringen.v1.StringResolver;

public class RetryMetric extends MetricBase {
    public RetryMetric(Context context) {
        super(context, StringResolver._se_v1("").intern());
    }

    public void recordRequest(String url, int type, String ip) {
        setValue(url);
        setCount(type);
        setName(ip);
        markRequestTime();
    }

    public void recordResponse(int responseCode) {
        markResponseTime();
        setResponseCode(responseCode);
    }
}
