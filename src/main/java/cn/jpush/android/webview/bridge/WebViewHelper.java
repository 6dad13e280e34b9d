package cn.jpush.android.webview.bridge;

import android.app.Activity;
import android.content.Context;

import cn.jpush.android.cache2.PushMessage;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.r.ActionManager2;

// The pop-up page's host object: what the page's scripts reach in Java for the message on show.
public class WebViewHelper {
    private final Activity activity;
    private final PushMessage message;

    public WebViewHelper(Activity activity, PushMessage message) {
        this.activity = activity;
        this.message = message;
    }

    private Context context() {
        return activity != null ? activity.getApplicationContext() : JPushConstants.mApplicationContext;
    }

    // The page has loaded (or failed to): the pop-up manager goes on to show it, or gives it up.
    public void onPageLoaded(boolean success) {
        ActionManager2.getInstance().handleEvent(context(), message, success);
    }

    // The page asks to be closed.
    public void close() {
        ActionManager2.getInstance().dismiss(context());
    }
}
