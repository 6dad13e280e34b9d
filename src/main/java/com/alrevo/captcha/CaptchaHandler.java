/*
 * Holds a chain of captcha steps, each with a priority, plus static helpers that report a failure
 * or a result back through a CaptchaTask. dispatch follows the next links from this handler and
 * gives the task to the first step whose priority is not below the task's state. notifyFailure and
 * notifyResult do nothing once the task is cancelled. notifyResult delivers to the task's success
 * listener on the main thread, or posts a CaptchaTask.ResultRunnable to the task's Activity when
 * called from another thread.
 */
package com.alrevo.captcha;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import apkmanager.stringen.v1.StringResolver;

public abstract class CaptchaHandler implements FlowStep {

    public static final Sentinel DEFAULTS = new Sentinel((byte) 0);

    /**
     * The step tried after this one when this one's priority is too low for the task; null ends
     * the chain.
     */
    public CaptchaHandler next;

    public final void dispatch(final CaptchaTask session) {
        CaptchaHandler handler = this;

        do {
            Checks.checkNotNullParameter(session, StringResolver._se_v1("").intern());

            if (session.isCancelled())
                return;

            // A step is skipped when its priority is below session.state. For example, with state
            // 5 a step of priority 3 is passed over and one of priority 5 handles the task. Only
            // that first match runs, and if the chain runs out first, no step handles the task.
            if (handler.getPriority() < session.state) {
                handler = handler.next;
                continue;
            }

            handler.handle(session);
            return;
        } while (handler != null);
    }

    public static void notifyFailure(final CaptchaTask session, String message) {
        Checks.checkNotNullParameter(session, StringResolver._se_v1("").intern());

        Checks.checkNotNullParameter(message, StringResolver._se_v1("").intern());

        if (session.isCancelled()) return;

        Logger2 logger = Logger2.INSTANCE;

        Logger2.info(StringResolver._se_v1("").intern().concat(String.valueOf(message)));

        // The failure is always logged, but it is passed on to the task only while the phase is
        // FAIL.
        if (session.phase != Phase.FAIL) return;

        session.dismissSession();
        session.notifyFailure(message);
    }

    public static void notifyResult(final CaptchaTask session, boolean end, String result) {
        Checks.checkNotNullParameter(session, StringResolver._se_v1("").intern());

        Checks.checkNotNullParameter(result, StringResolver._se_v1("").intern());

        if (session.isCancelled()) return;

        // With end true, the session is closed before the result is delivered.
        if (end) session.dismissSession();

        Checks.checkNotNullParameter(result, StringResolver._se_v1("").intern());

        try {
            // Off the main thread, delivery is reposted to the UI thread, so the task's context
            // must be an Activity. A null context throws here, and the catch below only prints
            // that exception.
            if (!Checks.areEqual(Looper.getMainLooper(), Looper.myLooper())) {
                Context context = session.context;
                if (context == null) throw new NullPointerException(StringResolver._se_v1("").intern());

                ((Activity) context).runOnUiThread(new CaptchaTask.ResultRunnable(session, end, result));
                return;
            }

            BOCaptchaClient.OnSuccessListener listener = session.successListener;
            if (listener != null) {
                listener.onSuccess(end, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final class Sentinel {

        private Sentinel() {

        }

        public Sentinel(byte b) {
            this();
        }
    }
}
