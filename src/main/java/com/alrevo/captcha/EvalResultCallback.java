package com.alrevo.captcha;

import android.webkit.ValueCallback;

import apkmanager.stringen.v1.StringResolver;

/**
 * Logs the result of a script evaluated in the captcha web view.
 */
final class EvalResultCallback<T> implements ValueCallback<T> {
    public static final EvalResultCallback INSTANCE = new EvalResultCallback();

    @Override
    public final void onReceiveValue(T value) {
        String result = (String) value;
        Logger2.debug(StringResolver._se_v1("").intern().concat(String.valueOf(result)));
    }
}
