/*
 * First handler in the chain, with priority 1: handle marks the task FLOWING and asks its
 * controller to load the captcha, passing a StepCallback. The callback turns controller events
 * into a status; onStart sets SUCCESS, while onMessage and onResult set FAIL, and these three then
 * dispatch the same task to the owner's next handler while phase is FLOWING. onFinished sets FAIL
 * without forwarding and onClose only logs. Every callback, like handle, returns early once the
 * task is cancelled.
 */
package com.alrevo.captcha;

import apkmanager.stringen.v1.StringResolver;

import org.json.JSONObject;

/**
 * First handler of the chain: starts the captcha session of a task and
 * forwards the task to the next handler when the session reports back.
 */
public final class StartStep extends CaptchaHandler {
    public static final StartStep.ConstructorMarker MARKER = new StartStep.ConstructorMarker((byte) 0);

    @Override
    public final int getPriority() {
        return 1;
    }

    @Override
    public final void handle(CaptchaTask task) {
        Checks.checkNotNullParameter(task, StringResolver._se_v1("").intern());
        // A cancelled task never starts a session.
        if (task.isCancelled()) {
            return;
        }
        Logger2.info(StringResolver._se_v1("")
                .intern());
        // FLOWING marks the task as waiting on the controller until a callback overwrites it.
        task.setStatus(Phase.Status.FLOWING);
        StartStep.StepCallback callback = new StartStep.StepCallback(task, this);
        // If the task has no controller, initSession does nothing and none of the callbacks below
        // fire.
        task.initSession(task.context, task.flow, callback);
    }

    /**
     * Keeps the handler that created it so owner.next is looked up when an event arrives, not when
     * the callback is built.
     */
    static final class StepCallback implements CaptchaCallback {

        private final CaptchaTask task;

        private final CaptchaHandler owner;

        public StepCallback(CaptchaTask task, CaptchaHandler owner) {
            Checks.checkNotNullParameter(task, StringResolver._se_v1("").intern());
            Checks.checkNotNullParameter(owner, StringResolver._se_v1("").intern());
            this.task = task;
            this.owner = owner;
        }

        @Override
        public final void onStart() {
            if (task.isCancelled()) {
                return;
            }
            Logger2.info(StringResolver._se_v1("")
                    .intern(),
                    StringResolver._se_v1("")
                    .intern());
            // SUCCESS is recorded before forwarding so the next handler sees the outcome of
            // loading.
            task.setStatus(Phase.Status.SUCCESS);

            CaptchaTask current = task;
            Phase phase = current.phase;
            // The condition holds only when phase is FLOWING; any other phase, CANCEL included,
            // ends the chain here.
            if (phase != Phase.NONE && phase == Phase.FLOWING) {
                CaptchaHandler nextHandler = this.owner.next;
                if (nextHandler != null) {
                    // A null next means this is the last handler and the chain stops.
                    nextHandler.dispatch(current);
                }
            }
        }

        @Override
        public final void onMessage(String message) {
            Checks.checkNotNullParameter(message, StringResolver._se_v1("").intern());
            if (task.isCancelled()) {
                return;
            }
            Logger2 logger = Logger2.INSTANCE;
            String text = String.valueOf(message);
            String line = StringResolver._se_v1("")
                    .intern().concat(text);
            Logger2.info(StringResolver._se_v1("")
                    .intern(), line);
            // Any message from the controller is recorded as FAIL before the task is forwarded.
            task.setStatus(Phase.Status.FAIL);
            Logger2.info(message);

            CaptchaTask current = task;
            Phase phase = current.phase;
            if (phase != Phase.NONE && phase == Phase.FLOWING) {
                CaptchaHandler nextHandler = this.owner.next;
                if (nextHandler != null) {
                    nextHandler.dispatch(current);
                }
            }
        }

        @Override
        public final void onResult(String errorCode, String errorMsg, JSONObject json) {
            Checks.checkNotNullParameter(errorCode, StringResolver._se_v1("").intern());
            Checks.checkNotNullParameter(errorMsg, StringResolver._se_v1("").intern());
            Checks.checkNotNullParameter(json, StringResolver._se_v1("").intern());
            if (task.isCancelled()) {
                return;
            }
            task.setStatus(Phase.Status.FAIL);
            ErrorFormatter formatter = ErrorFormatter.INSTANCE;
            // Status was just set to FAIL, so the FAIL type is combined with errorCode to build
            // the error text.
            String error = ErrorFormatter.format(task.status.getType(), errorCode);
            JsonMessage.Factory factory = JsonMessage.DEFAULTS;
            // The JSON message is only logged; the task does not keep it.
            String jsonMessage = JsonMessage.Factory.create(error, errorMsg, json).toJson();
            Logger2 logger = Logger2.INSTANCE;
            String text = String.valueOf(jsonMessage);
            String line = StringResolver._se_v1("")
                    .intern().concat(text);
            Logger2.info(StringResolver._se_v1("")
                    .intern(), line);

            CaptchaTask current = task;
            Phase phase = current.phase;
            if (phase != Phase.NONE && phase == Phase.FLOWING) {
                CaptchaHandler nextHandler = this.owner.next;
                if (nextHandler != null) {
                    nextHandler.dispatch(current);
                }
            }
        }

        @Override
        public final void onFinished(boolean success, String msg) {
            Checks.checkNotNullParameter(msg, StringResolver._se_v1("").intern());
            if (task.isCancelled()) {
                return;
            }

            Logger2 logger = Logger2.INSTANCE;
            String text = String.valueOf(msg);
            String line = StringResolver._se_v1("")
                    .intern().concat(text);
            Logger2.info(StringResolver._se_v1("")
                    .intern(), line);
            task.setStatus(Phase.Status.FAIL);
        }

        @Override
        public final void onClose() {
            if (task.isCancelled()) {
                return;
            }
            Logger2.info(StringResolver._se_v1("")
                    .intern(),
                    StringResolver._se_v1("")
                    .intern());
        }
    }

    /**
     * The byte overload only delegates to the private constructor; its argument is ignored.
     */
    public static final class ConstructorMarker {
        private ConstructorMarker() {
        }

        public ConstructorMarker(byte marker) {
            this();
        }
    }
}
