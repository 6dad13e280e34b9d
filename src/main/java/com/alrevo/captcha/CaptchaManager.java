package com.alrevo.captcha;

import android.content.Context;
import android.util.Pair;

import apkmanager.stringen.v1.StringResolver;

import com.alrevo.captcha.views.BOCWebView;

import java.io.File;

import com.alrevo.captcha.Checks;

public final class CaptchaManager {

    public static final WebViewProbe companion = new WebViewProbe((byte)0);
    final CaptchaLauncher controller;
    BOCaptchaClient.OnSuccessListener successListener;
    BOCaptchaClient.OnFailureListener failureListener;
    BOCaptchaClient.OnWebViewShowListener webViewListener;
    static long lastCallTime;

    public CaptchaManager(Context context) {
        Checks.requireNonNull(context, StringResolver._se_v1("").intern());
        this.controller = new CaptchaLauncher(context);

        try {
            File externalFilesDir = context.getApplicationContext().getExternalFilesDir(null);
            StorageHelper.setPath(externalFilesDir != null ? externalFilesDir.getAbsolutePath() : null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringResources.loadStrings(context);
    }

    public static void resetLog() {
        Logger2.release();
    }

    public static void setLogEnabled(boolean enabled) {
        Logger2.setEnabled(enabled);
    }

    private void launchCaptcha(String appId, BOCaptchaConfig config) {
        this.controller.setAppId(appId);
        this.controller.config = config;
        this.controller.start();
    }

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
}
