/*
 * Runs a captcha verification by setting up a CaptchaLauncher and starting it. The constructor
 * checks the context, builds the launcher, points StorageHelper at the app's external files
 * directory and loads UI text into StringResources. Callers chain init and the listener setters,
 * then verifyWithCaptcha hands the stored key, config and listeners to the launcher and starts it.
 * Listeners are copied at launch, so setters called after start do not reach a verification
 * already running.
 */
package com.alrevo.captcha;

import android.app.Dialog;
import android.content.Context;
import android.util.Pair;

import apkmanager.stringen.v1.StringResolver;

import com.alrevo.captcha.views.BOCWebView;

import java.io.File;

import com.alrevo.captcha.Checks;

public final class BOCaptchaClient {

    public static final WebViewProbe companion = new WebViewProbe((byte)0);
    /**
     * Built once per client, so repeated verifyWithCaptcha calls and cancel all act on the same
     * launcher.
     */
    final CaptchaLauncher controller;
    BOCaptchaClient.OnSuccessListener successListener;
    BOCaptchaClient.OnFailureListener failureListener;
    BOCaptchaClient.OnWebViewShowListener webViewListener;
    static long lastCallTime;
    private String appKey;
    private BOCaptchaConfig config;

    public BOCaptchaClient(Context context) {
        Checks.requireNonNull(context, StringResolver._se_v1("").intern());
        this.controller = new CaptchaLauncher(context);

        // getExternalFilesDir returns null when shared storage is unavailable, and that null is
        // passed on as the path; any exception is printed and swallowed so the constructor still
        // goes on to load the strings.
        try {
            File externalFilesDir = context.getApplicationContext().getExternalFilesDir(null);
            StorageHelper.setPath(externalFilesDir != null ? externalFilesDir.getAbsolutePath() : null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringResources.loadStrings(context);
    }

    public static BOCaptchaClient getClient(Context context) {
        return new BOCaptchaClient(context);
    }

    /**
     * Only stores the values; a missing appKey shows up later, when start passes it to its
     * requireNonNull check.
     */
    public final BOCaptchaClient init(String appKey, BOCaptchaConfig config) {
        this.appKey = appKey;
        this.config = config;
        return this;
    }

    /**
     * Each setter replaces the single stored listener instead of adding to a list.
     */
    public final BOCaptchaClient addOnSuccessListener(OnSuccessListener listener) {
        this.successListener = listener;
        return this;
    }

    public final BOCaptchaClient addOnFailureListener(OnFailureListener listener) {
        this.failureListener = listener;
        return this;
    }

    public final BOCaptchaClient addOnWebViewShowListener(OnWebViewShowListener listener) {
        this.webViewListener = listener;
        return this;
    }

    public final BOCaptchaClient verifyWithCaptcha() {
        this.start(this.appKey, this.config);
        return this;
    }

    // Stops the running verification: its task takes no more page messages and its dialog closes.
    public final void cancel() {
        CaptchaTask task = this.controller.captchaView;
        if (task != null) {
            task.setPhase(Phase.CANCEL);
            task.dismissSession();
        }
    }

    public final void destroy() {
        this.cancel();
        resetLog();
    }

    public static void resetLog() {
        Logger2.release();
    }

    public static void setLogEnabled(boolean enabled) {
        Logger2.setEnabled(enabled);
    }

    /**
     * Copies this client's current values onto the launcher just before starting it, so the
     * launcher works from a snapshot taken at this call.
     */
    private void launchCaptcha(String appId, BOCaptchaConfig config) {
        this.controller.setAppId(appId);
        this.controller.config = config;
        this.controller.successListener = this.successListener;
        this.controller.failureListener = this.failureListener;
        this.controller.webViewShowListener = this.webViewListener;
        this.controller.start();
    }

    /**
     * Can be called directly with its own appId and config, bypassing whatever init stored; config
     * is passed on without any check.
     */
    public final void start(String appId, BOCaptchaConfig config) {
        Checks.requireNonNull(appId, StringResolver._se_v1("").intern());
        this.launchCaptcha(appId, config);
    }

    public static final class WebViewProbe {
        private WebViewProbe() {
        }

        public WebViewProbe(byte unused) {
            this();
        }

        /**
         * Constructs and at once destroys a BOCWebView to test that one can be created; success
         * gives (true, null), an exception gives (false, its message), and that message may itself
         * be null.
         */
        public static Pair<Boolean, String> checkWebView(Context context) {
            Checks.requireNonNull(context, StringResolver._se_v1("").intern());

            try {
                new BOCWebView(context).destroy();
                return new Pair<>(true, null);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.debug(StringResolver._se_v1("").intern() + e.getMessage());
                return new Pair<>(false, e.getMessage());
            }
        }
    }

    public interface OnSuccessListener {
        void onSuccess(boolean passed, String result);
    }

    public interface OnFailureListener {
        void onFailure(String error);
    }

    public interface OnWebViewShowListener {
        void onWebViewShow();
    }

    public interface OnDialogShowListener {
        void actionBeforeDialogShow(Dialog dialog);

        void actionAfterDialogShow(Dialog dialog);

        void onDialogFocusChanged(Dialog dialog, boolean hasFocus);
    }
}
