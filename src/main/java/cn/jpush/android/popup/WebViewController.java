/*
 * Hosts a popup page in a WebView. load builds or reuses the WebView, applies its settings,
 * installs a JavaScript bridge and starts loading the message's local file. show only works after
 * a successful load, because it animates that WebView in, forwards its touches to the
 * PopupListener and arms a DelayTimer. The timer's DelayedShow slides the view out and calls
 * destroy, which detaches and tears down the WebView, nulls it and cancels the timer. The bridge
 * helper is also stored statically in HostJsScope, so it reaches beyond this instance and is
 * replaced by the next load.
 */
package cn.jpush.android.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.appinfo.MiscUtils;
import cn.jpush.android.appinfo.ReflectionUtil;
import cn.jpush.android.cache2.PushMessage;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.lifecycle.ActivityTracker;
import cn.jpush.android.lifecycle.DelayTimer;
import cn.jpush.android.lifecycle.TouchListener;
import cn.jpush.android.window.WindowLayoutConfig;
import cn.jpush.android.webview.bridge.HostJsScope;
import cn.jpush.android.webview.bridge.JsChromeClient;
import cn.jpush.android.webview.bridge.WebViewHelper;

public class WebViewController {
    protected PopupListener listener;
    protected PushMessage pageInfo;
    private WebView webView;
    /**
     * Created lazily by scheduleTimeout, kept for reuse and cancelled by destroy.
     */
    private DelayTimer timer;
    private WebViewHelper jsHelper;
    /**
     * Package-private so DelayedShow can read the dismiss duration.
     */
    WindowLayoutConfig config;

    public WebViewController(WindowLayoutConfig config, PushMessage pageInfo) {
        this.config = config;
        this.pageInfo = pageInfo;
    }

    private void animateIn(final Context context, final View view) {
        // Move with animation
        int dy = MiscUtils.dpToPx(context, 94);
        final Point from = new Point(0, -dy);
        final Point to = new Point(0, 0);
        final long duration = config.getAnimationDuration();
        final String msg = StringResolver._se_v1("") .intern() + from + StringResolver._se_v1("") .intern() + to + StringResolver._se_v1("") .intern() + duration;
        Logger.d(StringResolver._se_v1("") .intern(), msg);

        // onShow reaches the listener once the brief positioning step ends, as the fade-in move
        // begins.
        ViewAnimator.fadeSlideIn(view, from, to, duration, new ViewAnimator.AnimationEndListener() {
            @Override
            public void onEnd() {
                Logger.d(StringResolver._se_v1("") .intern(), StringResolver._se_v1("") .intern());
                if (listener != null) {
                    listener.onShow(context, view);
                }
            }
        });
    }

    private void scheduleTimeout(final Context context, final View view) {
        if (timer == null) {
            timer = new DelayTimer();
        }

        // Dismissal waits the configured delay plus the entry animation, so the visible time
        // counts from about when the popup has arrived. For example, a delay of 5000 and an
        // animation of 300 give 5300.
        final long timeout = config.getDelay() + config.getAnimationDuration();
        final String msg = StringResolver._se_v1("") .intern() + timeout;
        Logger.d(StringResolver._se_v1("") .intern(), msg);

        timer.schedule(new DelayedShow(this, context, view), timeout, 1000);
    }

    private void bindTouch(final Context context, final View view) {
        // accept returns true for every tag, so each touch reaches onTouch, which hands this
        // page's PushMessage to the listener.
        view.setOnTouchListener(new TouchListener(this, null, new TouchListener.TouchCallback() {
            @Override
            public void onTouch(View view, Object tag) {
                if (listener != null) {
                    listener.onTouch(context, view, pageInfo);
                }
            }

            @Override
            public boolean accept(Object tag) {
                return true;
            }
        }));
    }

    private void injectJsBridge() {
        // Arguments for a reflective call on the WebView to a method taking (Object, String). A
        // failure here is only logged, and load carries on.
        Object[] pa = new Object[]{jsHelper, StringResolver._se_v1("") .intern()};
        Class<?>[] pc = new Class[]{Object.class, String.class};
        try {
            ReflectionUtil.invokeMethod(webView, StringResolver._se_v1("") .intern(), pc, pa);
        } catch (Throwable throwable) {
            final String msg = StringResolver._se_v1("") .intern() + throwable.toString();
            Logger.e(StringResolver._se_v1("") .intern(), msg);
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public PushMessage getPageInfo() {
        return pageInfo;
    }

    public void setListener(PopupListener listener) {
        this.listener = listener;
    }


    /**
     * Returns false without building anything when context or pageInfo is null or localPath is
     * empty, and false after logging if setup throws. True means loading was started, not that the
     * page finished.
     */
    public boolean load(Context context) {
        final String tag = StringResolver._se_v1("") .intern();
        String reason;
        if (context != null && pageInfo != null) {
            try {
                final String url = pageInfo.localPath;
                if (TextUtils.isEmpty(url)) {
                    reason = StringResolver._se_v1("") .intern();
                    Logger.w(tag, reason);
                    return false;
                }
                // The WebView is made once and reused by later loads. After destroy nulls it, the
                // next load builds a fresh one.
                if (webView == null) {
                    webView = new WebView(context);
                    webView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                }
                // Hide scrollbars
                webView.setHorizontalScrollBarEnabled(false);
                webView.setVerticalScrollBarEnabled(false);
                webView.setScrollbarFadingEnabled(true);
                webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

                WebSettings settings = webView.getSettings();
                cn.jpush.android.ac.a_2.b(settings);
                cn.jpush.android.ac.a_2.a(webView);
                cn.jpush.android.ac.a_2.a(settings);

                // The helper is rebuilt on every load with the current activity and stored in
                // HostJsScope before the bridge and chrome client are installed and before loadUrl
                // runs.
                Activity currentActivity = ActivityTracker.getCurrentActivity(context);
                jsHelper = new WebViewHelper(currentActivity, pageInfo);
                HostJsScope.setWebViewHelper(jsHelper);

                Logger.d(tag, StringResolver._se_v1("") .intern());
                injectJsBridge();

                webView.setWebViewClient(new WebViewClient());

                webView.setWebChromeClient(new JsChromeClient(StringResolver._se_v1("") .intern(),
                    HostJsScope.class, null, null));
                webView.loadUrl(url);
                Logger.d(tag, StringResolver._se_v1("") .intern() + url);
                return true;
            } catch (Throwable t) {
                reason = StringResolver._se_v1("") .intern() + t.getMessage();
            }
        } else {
            reason = StringResolver._se_v1("") .intern();
        }
        Logger.w(tag, reason);
        return false;
    }

    public View getWebView() {
        return webView;
    }

    public void show(final Context context) {
        final String tag = StringResolver._se_v1("") .intern();
        try {
            // Uses the WebView from load. Without a load, or after destroy, it is null and show
            // only logs.
            final View view = getWebView();
            final WindowLayoutConfig config = getConfig();
            if (config == null || view == null) {
                final String reason = StringResolver._se_v1("") .intern()
                    + view
                    + StringResolver._se_v1("") .intern()
                    + config;
                Logger.w(tag, reason);
                return;
            }
            // The steps run in this order: entry animation, then touch handling, then the
            // dismissal timer, whose timeout already includes the animation time.
            animateIn(context, view);
            bindTouch(context, view);

            // Schedule automatic dismissal
            scheduleTimeout(context, view);
        } catch (Throwable throwable) {
            Logger.w(tag, StringResolver._se_v1("") .intern() + throwable.getMessage());
        }
    }

    public void destroy() {
        String reason;
        final String tag = StringResolver._se_v1("") .intern();
        try {
            if (webView != null) {
                final ViewParent parent = webView.getParent();
                if (parent != null) {
                    // Detaching has its own try, so a failed cast or removal still lets the
                    // teardown below run.
                    try {
                        reason = StringResolver._se_v1("") .intern()
                            + parent;
                        Logger.d(tag, reason);
                        ((ViewGroup) parent).removeView(webView);
                    } catch (Throwable t) {
                        reason = StringResolver._se_v1("") .intern();
                        Logger.w(tag, reason);
                    }
                }
                // JavaScript is switched off and cache, history and SSL choices are cleared before
                // destroy releases the WebView. Nulling the field makes getWebView return null
                // from then on.
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearCache(true);
                webView.clearHistory();
                webView.clearView();
                webView.removeAllViews();
                webView.clearSslPreferences();
                webView.destroy();
                webView = null;
            }
            // Runs whether or not a WebView existed, so a second destroy only cancels the timer
            // again.
            cancelTimer();

            reason = StringResolver._se_v1("") .intern();
            Logger.d(tag, reason);
        } catch (Throwable throwable) {
            reason = StringResolver._se_v1("") .intern() + throwable.getMessage();
            Logger.w(tag, reason);
        }
    }

    public WindowLayoutConfig getConfig() {
        return config;
    }

    /**
     * onShow is called from the entry animation callback, and onTouch is called for every touch on
     * the popup view.
     */
    public interface PopupListener {
        void onShow(Context context, View view);

        void onTouch(Context context, View view, Object data);
    }
}
