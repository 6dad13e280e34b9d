package com.alrevo.captcha;

import org.json.JSONObject;

/**
 * Listener of a captcha session: what SessionStore hands on from the page and the web view.
 */
public interface CaptchaCallback {
    void onStart();

    void onMessage(String message);

    void onResult(String code, String message, JSONObject data);

    void onFinished(boolean passed, String result);

    void onClose();
}
