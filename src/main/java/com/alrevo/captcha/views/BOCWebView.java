package com.alrevo.captcha.views;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alrevo.captcha.SessionStore;

import org.json.JSONObject;

/**
 * The web view that shows the captcha page. Its client tells the session's listeners when the page fails to load.
 */
public class BOCWebView extends WebView {
    public CaptchaWebViewClient webViewClient;

    public BOCWebView(Context context) {
        super(context);
    }

    // The listener group of the shown dialog takes over from the one the page was loaded with.
    public void setWebViewObservable(SessionStore observable) {
        if (webViewClient != null) {
            webViewClient.host = observable;
        }
    }

    public static class CaptchaChromeClient extends WebChromeClient {
    }

    public static class CaptchaWebViewClient extends WebViewClient {
        private final String pageUrl;
        SessionStore host;

        public CaptchaWebViewClient(String pageUrl, SessionStore host) {
            this.pageUrl = pageUrl;
            this.host = host;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (request.isForMainFrame()) {
                report(error.getErrorCode(), String.valueOf(error.getDescription()));
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
            if (request.isForMainFrame()) {
                report(response.getStatusCode(), response.getReasonPhrase());
            }
        }

        private void report(int code, String message) {
            try {
                host.notifyResult(String.valueOf(code), String.valueOf(message), new JSONObject().put("url", pageUrl));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
