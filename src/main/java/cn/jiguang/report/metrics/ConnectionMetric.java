/*
 * Metric that keeps a request URL as its value, timestamps the request and the response, and
 * stores the response code once the reply arrives.
 */
package cn.jiguang.report.metrics;

import android.content.Context;

import apkmanager.stringen.v1.StringResolver;

public class ConnectionMetric extends MetricBase {
    public ConnectionMetric(Context context) {
        super(context, StringResolver._se_v1("").intern());
    }

    public void recordRequest(String url) {
        setValue(url);
        markRequestTime();
    }

    public void recordResponse(int responseCode) {
        markResponseTime();
        setResponseCode(responseCode);
    }
}
