/*
 * Metric filled in one call with URL, type, IP and retry count; it marks no request or response
 * times itself.
 */
package cn.jiguang.report.metrics;

import android.content.Context;

import apkmanager.stringen.v1.StringResolver;

public class FullMetric extends MetricBase {
    public FullMetric(Context context) {
        super(context, StringResolver._se_v1("").intern());
    }

    public void recordMetrics(String url, int type, String ip, int retry) {
        setValue(url);
        setCount(type);
        setName(ip);
        setRetryCount(retry);
    }
}
