package cn.jiguang.net;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.appinfo3.StreamUtils;
import cn.jiguang.log2.Logger2;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;

// Sends an HttpRequest over HttpURLConnection.
public class HttpUtils {
    private static final String TAG = "HttpUtils";

    public static HttpResponse httpPost(Context context, HttpRequest request) {
        return httpResponse(context, request, true);
    }

    // post: POST the request's bytes, else GET.
    public static HttpResponse httpResponse(Context context, HttpRequest request, boolean post) {
        HttpResponse response = new HttpResponse(request == null ? null : request.getUrl());
        if (request == null || TextUtils.isEmpty(request.getUrl())) {
            return response;
        }
        try {
            send(request, post, response);
        } catch (SSLException e) {
            Logger2.warn(TAG, "https failed: " + e);
            if (request.isNeedRetryIfHttpsFailed()) {
                try {
                    send(request, post, response);
                } catch (Throwable th) {
                    response.setStatusCode(-1);
                }
            } else {
                response.setStatusCode(-1);
            }
        } catch (Throwable th) {
            Logger2.warn(TAG, "request failed: " + th);
            response.setStatusCode(-1);
        }
        return response;
    }

    private static void send(HttpRequest request, boolean post, HttpResponse response) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            if (conn instanceof HttpsURLConnection) {
                HttpsURLConnection https = (HttpsURLConnection) conn;
                if (request.getSslTrustManager() != null) {
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, new TrustManager[]{request.getSslTrustManager()}, null);
                    https.setSSLSocketFactory(sslContext.getSocketFactory());
                }
                if (request.getHostnameVerifier() != null) {
                    https.setHostnameVerifier(request.getHostnameVerifier());
                }
            }
            conn.setConnectTimeout(request.getConnectTimeout());
            conn.setReadTimeout(request.getReadTimeout());
            conn.setUseCaches(request.isUseCaches());
            conn.setDoInput(request.isDoInPut());
            conn.setRequestMethod(post ? "POST" : "GET");
            for (Map.Entry<String, String> entry : request.getRequestProperties().entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey())) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            response.setType(post ? 1 : 0);
            if (post && request.isDoOutPut()) {
                conn.setDoOutput(true);
                byte[] paras = request.getParas();
                OutputStream out = conn.getOutputStream();
                out.write(paras);
                out.flush();
                out.close();
            }
            int code = conn.getResponseCode();
            response.setResponseCode(code);
            response.setStatusCode(0);
            response.setExpiredTime(conn.getExpiration());
            response.setInCache(code == HttpURLConnection.HTTP_NOT_MODIFIED);
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    response.getResponseHeaders().put(header.getKey(), header.getValue());
                }
            }
            if (!request.isHaveRspData() || !request.isDoInPut()) {
                return;
            }
            InputStream in = code >= 400 ? (request.isNeedErrorInput() ? conn.getErrorStream() : null) : conn.getInputStream();
            if (in != null) {
                if (request.isRspDatazip()) {
                    in = new GZIPInputStream(in);
                }
                try {
                    response.setResponseBody(new String(StreamUtils.readFully(in), StandardCharsets.UTF_8));
                } finally {
                    StreamUtils.closeQuietly(in);
                }
            }
        } finally {
            conn.disconnect();
        }
    }
}
