package cn.jpush.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jpush.android.cache2.PushMessage;
import cn.jpush.android.notification.ActionRouter;

// The push page: the rich message's page (its local copy when downloaded) in a full-screen WebView; opening it is
// told to the app's receiver as the notification's open event.
public class c_2 extends cn.jpush.android.local.ProxyActivityAction {
    protected WebView webView;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        Intent intent = activity.getIntent();
        PushMessage message = ActionRouter.messageFromIntent(activity, intent);
        if (message == null) {
            activity.finish();
            return;
        }
        String url = !TextUtils.isEmpty(message.richLocalUrl) ? message.richLocalUrl : message.webPagePath;
        if (TextUtils.isEmpty(url)) {
            activity.finish();
            return;
        }
        if (intent.getAction() != null) {
            ActionRouter.sendAction(activity.getApplicationContext(), intent.getAction(), message, intent);
        }
        webView = new WebView(activity);
        cn.jpush.android.ac.a_2.b(webView.getSettings());
        cn.jpush.android.ac.a_2.a(webView);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        activity.setContentView(webView);
    }

    @Override
    public void onDestroy(Activity activity) {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
