package cn.jiguang.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.X509TrustManager;

// An HTTP request as HttpUtils sends it: url, headers, body (or form parameters) and connection options.
public class HttpRequest {
    private final String url;
    private final Map<String, String> requestProperties = new HashMap<>();
    private Map<String, String> parasMap;
    private Object body;
    private int connectTimeout = 30000;
    private int readTimeout = 30000;
    private boolean doOutPut = true;
    private boolean doInPut = true;
    private boolean useCaches = false;
    private boolean haveRspData = true;
    private boolean rspDatazip = false;
    private boolean needErrorInput = false;
    private boolean needRetryIfHttpsFailed = false;
    private X509TrustManager sslTrustManager;
    private HostnameVerifier hostnameVerifier;

    public HttpRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setRequestProperty(String key, String value) {
        requestProperties.put(key, value);
    }

    public void setRequestProperties(Map<String, String> properties) {
        if (properties != null) {
            requestProperties.putAll(properties);
        }
    }

    public Map<String, String> getRequestProperties() {
        return requestProperties;
    }

    // A String, a byte[], or anything whose toString() is the body.
    public void setBody(Object body) {
        this.body = body;
    }

    public Object getBody() {
        return body;
    }

    public void setParasMap(Map<String, String> parasMap) {
        this.parasMap = parasMap;
    }

    public Map<String, String> getParasMap() {
        return parasMap;
    }

    // The bytes sent: the body, or else the form parameters url-encoded.
    public byte[] getParas() {
        if (body instanceof byte[]) {
            return (byte[]) body;
        }
        if (body != null) {
            return body.toString().getBytes(StandardCharsets.UTF_8);
        }
        StringBuilder form = new StringBuilder();
        if (parasMap != null) {
            try {
                for (Map.Entry<String, String> entry : parasMap.entrySet()) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
            } catch (UnsupportedEncodingException ignored) {
            }
        }
        return form.toString().getBytes(StandardCharsets.UTF_8);
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public boolean isDoOutPut() {
        return doOutPut;
    }

    public void setDoOutPut(boolean doOutPut) {
        this.doOutPut = doOutPut;
    }

    public boolean isDoInPut() {
        return doInPut;
    }

    public void setDoInPut(boolean doInPut) {
        this.doInPut = doInPut;
    }

    public boolean isUseCaches() {
        return useCaches;
    }

    public void setUseCaches(boolean useCaches) {
        this.useCaches = useCaches;
    }

    public boolean isHaveRspData() {
        return haveRspData;
    }

    public void setHaveRspData(boolean haveRspData) {
        this.haveRspData = haveRspData;
    }

    public boolean isRspDatazip() {
        return rspDatazip;
    }

    public void setRspDatazip(boolean rspDatazip) {
        this.rspDatazip = rspDatazip;
    }

    public boolean isNeedErrorInput() {
        return needErrorInput;
    }

    public void setNeedErrorInput(boolean needErrorInput) {
        this.needErrorInput = needErrorInput;
    }

    public boolean isNeedRetryIfHttpsFailed() {
        return needRetryIfHttpsFailed;
    }

    public void setNeedRetryIfHttpsFailed(boolean needRetryIfHttpsFailed) {
        this.needRetryIfHttpsFailed = needRetryIfHttpsFailed;
    }

    public X509TrustManager getSslTrustManager() {
        return sslTrustManager;
    }

    public void setSslTrustManager(X509TrustManager sslTrustManager) {
        this.sslTrustManager = sslTrustManager;
    }

    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        this.hostnameVerifier = hostnameVerifier;
    }
}
