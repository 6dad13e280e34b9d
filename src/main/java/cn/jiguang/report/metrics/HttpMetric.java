/*
 * Times an HTTP exchange and reports the request type, URL, request size and response body size
 * next to the shared timing fields. recordRequest picks the type and size before marking the
 * start, recordResponse marks the end and reads status and body size, and buildFields puts these
 * four values into the payload.
 */
package cn.jiguang.report.metrics;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.net.HttpRequest;
import cn.jiguang.net.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpMetric extends TimedMetric {

    private String requestType; // 请求类型
    private int requestSize;
    private int responseSize; // 响应包体大小
    private String url;

    public HttpMetric(Context context) {
        super(context, StringResolver._se_v1("").intern());
    }

    public void recordRequest(HttpRequest request, boolean withParas) {
        requestType = withParas ? StringResolver._se_v1("").intern() : StringResolver._se_v1("").intern();
        if (withParas) {
            url = request.getUrl();
            requestSize = request.getParas().length;
        } else {
        	// Without parameters the URL is split on a resolved separator; the size counts the
        	// bytes of the second piece, stays unchanged if there is none, and url is not set.
        	String[] urls = request.getUrl().split(StringResolver._se_v1("").intern());
            String host = urls[0];
            if (urls.length > 1) {
                requestSize = urls[1].getBytes().length;
            }
        }
        markRequestTime();
    }

    public void recordResponse(HttpResponse response) {
        markResponseTime();
        // The status code always goes into the retry count; the response code is copied only when
        // the status is -1.
        setRetryCount(response.getStatusCode());
        if (response.getStatusCode() == -1) {
            setResponseCode(response.getResponseCode());
        }
        if (!TextUtils.isEmpty(response.getResponseBody())) {
            responseSize = response.getResponseBody().getBytes().length;
        }
    }

    @Override
    JSONObject buildFields() throws JSONException {
        JSONObject metrics = new JSONObject();
        metrics.put(StringResolver._se_v1("").intern(), requestType);
        metrics.put(StringResolver._se_v1("").intern(), url);
        metrics.put(StringResolver._se_v1("").intern(), requestSize);
        metrics.put(StringResolver._se_v1("").intern(), responseSize);
        return metrics;
    }
}
