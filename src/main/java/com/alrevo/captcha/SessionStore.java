/*
 * Keeps a list of CaptchaCallback listeners and passes each lifecycle event (start, message,
 * result, finished, close) to them in registration order. Registration takes a lock and rejects
 * duplicates, and each notify method checks its arguments for null before any listener is called.
 */
package com.alrevo.captcha;

import apkmanager.stringen.v1.StringResolver;

import java.util.ArrayList;

import org.json.JSONObject;

import com.alrevo.captcha.Checks;

public final class SessionStore {
    private final ArrayList<CaptchaCallback> listeners = new ArrayList<>();

    public final void notifyStart() {
        // Iteration does not take the lock used in addListener; a listener added during a loop,
        // from another thread or from a callback, makes the iterator throw
        // ConcurrentModificationException.
        for (CaptchaCallback listener : this.listeners) {
            listener.onStart();
        }
    }

    public final void addListener(CaptchaCallback listener) {
        if (listener == null) {
            throw new IllegalArgumentException(StringResolver._se_v1("").intern());
        }
        synchronized (this.listeners) {
            // Duplicates are found with contains, so by equals; adding an equal listener again
            // throws IllegalStateException instead of being ignored.
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            } else {
                throw new IllegalStateException(new StringBuilder(StringResolver._se_v1("").intern()).append(listener).append(StringResolver._se_v1("").intern()).toString());
            }
        }
    }

    public final void notifyMessage(String message) {
        Checks.checkNotNull(message, StringResolver._se_v1("").intern());
        for (CaptchaCallback listener : this.listeners) {
            listener.onMessage(message);
        }
    }

    public final void notifyResult(String resultType, String token, JSONObject rawResult) {
        Checks.checkNotNull(resultType, StringResolver._se_v1("").intern());
        Checks.checkNotNull(token, StringResolver._se_v1("").intern());
        Checks.checkNotNull(rawResult, StringResolver._se_v1("").intern());
        for (CaptchaCallback listener : this.listeners) {
            listener.onResult(resultType, token, rawResult);
        }
    }

    public final void notifyFinished(boolean success, String reason) {
        Checks.checkNotNull(reason, StringResolver._se_v1("").intern());
        for (CaptchaCallback listener : this.listeners) {
            listener.onFinished(success, reason);
        }
    }

    public final void notifyClose() {
        for (CaptchaCallback listener : this.listeners) {
            listener.onClose();
        }
    }
}
