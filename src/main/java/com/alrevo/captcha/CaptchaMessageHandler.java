/*
 * Wraps a session key, a SessionStore and a web view taken from a Builder. Its nested JsBridge is
 * the object whose bocNotify the captcha page calls with JSON text. bocNotify parses that text,
 * reads a status field and maps each recognised status to one SessionStore call: start, close,
 * message, a successful or failed finish, or a token request answered by running script in the web
 * view on the UI thread. Blank input, an unrecognised status, or an error while parsing or reading
 * fields each end in notifyResult with the web callback error type, the shared title and the
 * offending data.
 */
package com.alrevo.captcha;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import apkmanager.stringen.v1.StringResolver;

import com.alrevo.captcha.views.BOCWebView;

import org.json.JSONException;
import org.json.JSONObject;

import com.alrevo.captcha.StringUtils;
import com.alrevo.captcha.Checks;

/**
 * Holds the session key, listener and web view of a captcha and
 * dispatches the notifications posted by the captcha page.
 */
public final class CaptchaMessageHandler {
    public final BOCWebView webView;
    public final String sessionKey;
    public SessionStore host;
    public JsBridge jsBridge;

    /**
     * Each of the three builder fields is required; a missing one triggers
     * Checks.throwNullPointer.
     */
    private CaptchaMessageHandler(Builder builder) {
        String sK_p = builder.sessionKey;
        if (sK_p == null) {
            Checks.throwNullPointer(StringResolver._se_v1("").intern());
        }
        this.sessionKey = sK_p;
        SessionStore CLG_p = builder.host;
        if (CLG_p == null) {
            Checks.throwNullPointer(StringResolver._se_v1("").intern());
        }
        this.host = CLG_p;
        BOCWebView WV_p = builder.webView;
        if (WV_p == null) {
            Checks.throwNullPointer(StringResolver._se_v1("").intern());
        }
        this.webView = WV_p;
    }

    /**
     * The marker byte is ignored; this constructor only gives outside code access to the private
     * one.
     */
    public CaptchaMessageHandler(Builder builder, byte marker) {
        this(builder);
    }

    /**
     * Plain holder whose three fields must all be set before it is passed to the constructor.
     */
    public static final class Builder {
        public String sessionKey;
        public SessionStore host;
        public BOCWebView webView;
    }

    /**
     * Object exposed to the captcha page's JavaScript.
     */
    public static final class JsBridge {
        public String sessionKey;
        public BOCWebView webView;
        public SessionStore host;

        public JsBridge(String sessionKey, BOCWebView webView, SessionStore host) {
            Checks.checkParameterNotNull(sessionKey, StringResolver._se_v1("").intern());
            Checks.checkParameterNotNull(webView, StringResolver._se_v1("").intern());
            Checks.checkParameterNotNull(host, StringResolver._se_v1("").intern());
            this.sessionKey = sessionKey;
            this.webView = webView;
            this.host = host;
        }

        @JavascriptInterface
        public final void bocNotify(final String json) throws JSONException {
            // Logs the raw text and whether the call arrived on the main looper;
            // JavascriptInterface methods are normally invoked off the UI thread.
            Logger2.info(new StringBuilder(StringResolver._se_v1("").intern()).append(json).append(StringResolver._se_v1("").intern()).append(Checks.isSameLooper(Looper.getMainLooper(), Looper.myLooper())).toString());
            String dataKey = StringResolver._se_v1("").intern();
            // A null or blank payload is reported as an error result instead of being parsed.
            if (json == null || StringUtils.isBlank(json)) {
                host.notifyResult(
                        ErrorFormatter.ErrorType.WEB_CALLBACK_ERROR.getType() + StringResolver._se_v1("").intern(),
                        StringResources.getTitle(),
                        new JSONObject().put(dataKey, StringResolver._se_v1("").intern())
                );
                return;
            }
            try {
                JSONObject jsonObj = new JSONObject(json);
                // getString throws if the field is absent, and the outer catch then reports the
                // exception message together with the raw text.
                String status = jsonObj.getString(StringResolver._se_v1("").intern());
                if (status != null) {
                    String valueName = StringResolver._se_v1("").intern();
                    String payloadKey = StringResolver._se_v1("").intern();
                    if (status.equals(StringResolver._se_v1("").intern())) {
                        host.notifyStart();
                        return;
                    }
                    if (status.equals(StringResolver._se_v1("").intern())) {
                        host.notifyClose();
                        return;
                    }
                    if (status.equals(StringResolver._se_v1("").intern())) {
                        // getJSONObject throws if the payload is missing or is not an object,
                        // which also ends in the outer catch.
                        String message = jsonObj.getJSONObject(payloadKey).toString();
                        Checks.checkExpressionNotNull(message, valueName);
                        host.notifyMessage(message);
                        return;
                    }
                    if (status.equals(StringResolver._se_v1("").intern())) {
                        String result = jsonObj.getJSONObject(payloadKey).toString();
                        Checks.checkExpressionNotNull(result, valueName);
                        // The first argument marks a successful finish; the next branch passes
                        // false for a failed one.
                        host.notifyFinished(true, result);
                        return;
                    }
                    if (status.equals(StringResolver._se_v1("").intern())) {
                        String result = jsonObj.getJSONObject(payloadKey).toString();
                        Checks.checkExpressionNotNull(result, valueName);
                        host.notifyFinished(false, result);
                        return;
                    }
                    if (status.equals(StringResolver._se_v1("").intern())) {
                        try {
                            // The token is only built off the main thread and pushed back on the UI thread
                            String token;
                            // If any condition fails, no script is sent and the method returns
                            // without notifying the store.
                            if (!Checks.isSameLooper(Looper.getMainLooper(), Looper.myLooper()) && webView.getContext() instanceof Activity && (token = CaptchaTokenFactory.buildToken(webView.getContext(), sessionKey)) != null && !StringUtils.isBlank(token)) {
                                Context ct = webView.getContext();
                                if (ct == null) {
                                    throw new NullPointerException(StringResolver._se_v1("").intern());
                                }
                                ((Activity) ct).runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        // evaluateJavascript is available only from API 19, so
                                        // older devices load a string built the same way around
                                        // the token through loadUrl.
                                        if (Build.VERSION.SDK_INT >= 19) {
                                            webView.evaluateJavascript(new StringBuilder(StringResolver._se_v1("").intern()).append(token).append(StringResolver._se_v1("").intern()).toString(), EvalResultCallback.INSTANCE);
                                        } else {
                                            webView.loadUrl(new StringBuilder(StringResolver._se_v1("").intern()).append(token).append(StringResolver._se_v1("").intern()).toString());
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Errors on the token path are only printed and produce no result
                            // notification, unlike errors in the outer block.
                            e.printStackTrace();
                        }
                        return;
                    }
                }
                // Reached when the status is null or matches none of the recognised values; the
                // parsed object is sent back as data.
                host.notifyResult(
                        ErrorFormatter.ErrorType.WEB_CALLBACK_ERROR.getType() + StringResolver._se_v1("").intern(),
                        StringResources.getTitle(),
                        new JSONObject().put(dataKey, jsonObj)
                );
            } catch (Exception e) {
                // Catches any failure from parsing, field lookups or the store calls above and
                // reports it with the exception message and the raw text.
                e.printStackTrace();
                host.notifyResult(
                        ErrorFormatter.ErrorType.WEB_CALLBACK_ERROR.getType() + StringResolver._se_v1("").intern(),
                        StringResources.getTitle(),
                        new JSONObject()
                                .put(StringResolver._se_v1("").intern(), e.getMessage())
                                .put(dataKey, json)
                );
            }
        }
    }
}
