/*
 * Starts or resumes the captcha flow for a task as a chain step of priority 5, and turns the
 * flow's events into phase changes and reports. handle sets the phase to FLOWING and, depending on
 * the task's status, initializes and/or shows the session with a FlowCallback. That callback sets
 * the phase to SUCCESS on start, to FAIL on a message, result or close, and to END or FLOWING on
 * finish. Failures go through CaptchaHandler.notifyFailure, which needs the FAIL phase set just
 * before, and results go through notifyResult. Every event method and handle return early once the
 * task is cancelled.
 */
package com.alrevo.captcha;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import apkmanager.stringen.v1.StringResolver;

import org.json.JSONException;
import org.json.JSONObject;

public final class FlowStartHandler extends CaptchaHandler {

    public static final Defaults DEFAULTS2 = new Defaults((byte) 0);

    @Override
    public final int getPriority() {
        // dispatch skips steps whose priority is below session.state, so this step is chosen only
        // while the state is at most 5.
        return 5;
    }

    @Override
    public final void handle(CaptchaTask session) {
        Checks.checkNotNullParameter(session, StringResolver._se_v1("").intern());

        if (session.isCancelled()) return;

        Logger2.info(StringResolver._se_v1("").intern());

        FlowCallback callback = new FlowCallback(session, this);

        session.setPhase(Phase.FLOWING);

        String msg = new StringBuilder(StringResolver._se_v1("").intern())
                .append(session.status.name())
                .append(StringResolver._se_v1("").intern())
                .append(session.phase.name())
                .toString();
        Logger2.debug(StringResolver._se_v1("").intern(), msg);

        // The status decides how much work is redone. NONE and FAIL create the session before
        // showing it, SUCCESS fires the web-view-shown notice again and then shows, and FLOWING
        // only shows.
        switch (session.status) {
            case NONE:
                session.initSession(session.context, session.flow, callback);

                // Cancellation is checked again after initSession, so a task cancelled during
                // setup is never shown.
                if (session.isCancelled()) return;

                session.showSession(session.context, session.flow, callback);
                break;

            case SUCCESS:
                session.notifyWebViewShow();
                session.showSession(session.context, session.flow, callback);
                break;

            case FAIL:
                session.initSession(session.context, session.flow, callback);

                if (session.isCancelled()) return;
                // falls through to load
            case FLOWING:
                session.showSession(session.context, session.flow, callback);
        }
    }

    public static final class Defaults {

        private Defaults() {
        }

        public Defaults(byte b) {
            this();
        }
    }

    /**
     * Forwards the flow events of one task back to that task, keeping the task and the handler
     * that created it.
     */
    static final class FlowCallback implements CaptchaCallback {

        private final CaptchaHandler handler;

        final CaptchaTask session;

        public FlowCallback(CaptchaTask session, CaptchaHandler handler) {
            Checks.checkNotNullParameter(session, StringResolver._se_v1("").intern());

            Checks.checkNotNullParameter(handler, StringResolver._se_v1("").intern());

            this.session = session;
            this.handler = handler;
        }

        @Override
        public final void onStart() {
            if (this.session.isCancelled()) return;

            Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());

            // The phase becomes SUCCESS before the notice is sent. notifyWebViewShow runs on the
            // main thread, so from another thread it is posted through the task's context as an
            // Activity, and a null context throws NullPointerException to the caller.
            session.setPhase(Phase.SUCCESS);

            if (Checks.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                session.notifyWebViewShow();
                return;
            }

            Context context = session.context;
            if (context == null) throw new NullPointerException(StringResolver._se_v1("").intern());

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    FlowCallback.this.session.notifyWebViewShow();
                }
            });
        }

        @Override
        public final void onMessage(String message) {
            Checks.checkNotNullParameter(message, StringResolver._se_v1("").intern());

            if (this.session.isCancelled()) return;

            Logger2 logger = Logger2.INSTANCE;

            Logger2.info(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern().concat(String.valueOf(message)));

            // The phase must be FAIL before notifyFailure, which would otherwise only log the
            // message.
            this.session.setPhase(Phase.FAIL);

            CaptchaHandler.notifyFailure(session, message);
        }

        @Override
        public final void onResult(String type, String message, JSONObject data) {
            Checks.checkNotNullParameter(type, StringResolver._se_v1("").intern());

            Checks.checkNotNullParameter(message, StringResolver._se_v1("").intern());

            Checks.checkNotNullParameter(data, StringResolver._se_v1("").intern());

            if (this.session.isCancelled()) return;

            this.session.setPhase(Phase.FAIL);

            // Because the phase was just set to FAIL, the error type combines FAIL's type with the
            // type received.
            String errorType = ErrorFormatter.format(this.session.phase.getType(), type);

            String errorMessage = JsonMessage.Factory.create(errorType, message, data).toJson();

            Logger2 logger = Logger2.INSTANCE;

            Logger2.info(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern().concat(String.valueOf(errorMessage)));

            CaptchaHandler.notifyFailure(this.session, errorMessage);
        }

        @Override
        public final void onFinished(boolean b, String msg) {
            Checks.checkNotNullParameter(msg, StringResolver._se_v1("").intern());

            if (this.session.isCancelled()) return;

            Logger2 logger = Logger2.INSTANCE;

            Logger2.info(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern().concat(String.valueOf(msg)));

            // When b is true the flow ends: the phase becomes END and notifyResult dismisses the
            // session. When b is false the phase returns to FLOWING and the session stays open.
            if (b) {
                this.session.setPhase(Phase.END);
                CaptchaHandler.notifyResult(this.session, true, msg);
            } else {
                this.session.setPhase(Phase.FLOWING);
                CaptchaHandler.notifyResult(this.session, false, msg);
            }
        }

        @Override
        public final void onClose() {
            try {
                if (this.session.isCancelled()) return;

                Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());

                // Unlike the other failure paths, this one dismisses and notifies the task
                // directly rather than through notifyFailure, so no phase check applies. Its error
                // type is built from CANCEL's type and the user-error type.
                this.session.setPhase(Phase.FAIL);

                String errorString = ErrorFormatter.format(Phase.CANCEL.getType(), ErrorFormatter.ErrorType.USER_ERROR.getType() + StringResolver._se_v1("").intern());

                String errorMessage = JsonMessage.Factory.create(errorString, StringResources.getHintText(), new JSONObject().put(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern())).toJson();

                String msg = String.valueOf(errorMessage);

                Logger2.info(StringResolver._se_v1("").intern().concat(msg));

                this.session.dismissSession();
                this.session.notifyFailure(errorMessage);
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
