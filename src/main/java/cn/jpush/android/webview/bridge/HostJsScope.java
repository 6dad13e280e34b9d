package cn.jpush.android.webview.bridge;

import android.webkit.WebView;

// Static methods that the pop-up page calls through JsChromeClient; each acts on the current page's helper.
public class HostJsScope {
    private static WebViewHelper helper;

    public static void setWebViewHelper(WebViewHelper webViewHelper) {
        helper = webViewHelper;
    }

    public static void onPageLoaded(WebView view, boolean success) {
        if (helper != null) {
            helper.onPageLoaded(success);
        }
    }

    public static void close(WebView view) {
        if (helper != null) {
            helper.close();
        }
    }
}
