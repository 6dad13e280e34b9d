/*
 * Logs the string result of a WebView JavaScript evaluation through Logger2, through one shared
 * instance.
 */
package com.alrevo.captcha;

import android.webkit.ValueCallback;

import apkmanager.stringen.v1.StringResolver;

public final class ResultCallback<T> implements ValueCallback {
    public static final ResultCallback INSTANCE = new ResultCallback<>();

    ResultCallback() {
    }

    @Override
    public final void onReceiveValue(Object value) {
        String value1 = (String) value;
        // String.valueOf turns a null result into the text "null", so concat never gets null.
        String value2 = String.valueOf(value1);
        Logger2.info(StringResolver._se_v1("").intern().concat(value2));
    }
}
