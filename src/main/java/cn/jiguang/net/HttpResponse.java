package cn.jiguang.net;

import java.util.HashMap;
import java.util.Map;

// What HttpUtils got back. statusCode is 0 when the server answered and -1 when the request failed.
public class HttpResponse {
    private final String url;
    private int responseCode = -1;
    private int statusCode = -1;
    private String responseBody;
    private final Map<String, Object> responseHeaders = new HashMap<>();
    private int type;
    private long expiredTime;
    private boolean inCache;

    public HttpResponse(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public int getResponseCode() {
        return responseCode;
    }

    void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getResponseBody() {
        return responseBody;
    }

    void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public Map<String, Object> getResponseHeaders() {
        return responseHeaders;
    }

    // 1 for a POST, 0 for a GET.
    public int getType() {
        return type;
    }

    void setType(int type) {
        this.type = type;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public boolean isInCache() {
        return inCache;
    }

    void setInCache(boolean inCache) {
        this.inCache = inCache;
    }
}
