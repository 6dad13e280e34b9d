/*
 * Assembles and starts a captcha flow from fields the caller fills in beforehand. start() creates
 * a StartStep controller and a FlowStartHandler and links the handler as the controller's next
 * step. It then builds CaptchaOptions from appId and config and creates a CaptchaTask carrying the
 * listeners, phase FLOWING, status NONE, and a CaptchaController built from the config's dialog
 * show listener. Finally it dispatches that task to the controller. appId must be set before
 * start, or start calls Checks.throwNullPointer.
 */
package com.alrevo.captcha;

import android.content.Context;

import apkmanager.stringen.v1.StringResolver;

import com.alrevo.captcha.Checks;

public final class CaptchaLauncher {
    public final Context context;
    public String appId;
    public BOCaptchaConfig config;
    public BOCaptchaClient.OnSuccessListener successListener;
    public BOCaptchaClient.OnFailureListener failureListener;
    public BOCaptchaClient.OnWebViewShowListener webViewShowListener;
    /**
     * Replaced on each start call.
     */
    public CaptchaTask captchaView;
    public FlowStartHandler resultHolder;
    private StartStep controller;

    public CaptchaLauncher(Context context) {
        Checks.checkParameterNotNull(context, StringResolver._se_v1("").intern());
        this.context = context;
    }

    public final void start() {
        // Each call builds a fresh controller and holder, so any chain from an earlier start is
        // dropped.
        this.controller = new StartStep();
        this.resultHolder = new FlowStartHandler();
        CaptchaHandler handler = this.controller;
        String startWith = StringResolver._se_v1("").intern();
        if (handler == null) {
            Checks.throwNullPointer(startWith);
        }
        FlowStartHandler holder = this.resultHolder;
        if (holder == null) {
            Checks.throwNullPointer(StringResolver._se_v1("").intern());
        }
        // Links the holder as the step that follows the controller in the chain.
        handler.next = holder;
        Context context = this.context;
        String id = this.appId;
        if (id == null) {
            Checks.throwNullPointer(StringResolver._se_v1("").intern());
        }
        // config may be null and is passed to the factory as is.
        CaptchaOptions startOptions = CaptchaOptions.Factory.create(id, this.config);
        this.captchaView = new CaptchaTask(context, startOptions);
        // The listeners are copied at start time, so changing the launcher's fields afterwards
        // does not reach this task.
        captchaView.successListener = this.successListener;
        captchaView.failureListener = this.failureListener;
        captchaView.webViewShowListener = this.webViewShowListener;
        captchaView.setPhase(Phase.FLOWING);
        CaptchaTask captchaView2 = this.captchaView;
        String dialoging = StringResolver._se_v1("").intern();
        if (captchaView2 == null) {
            Checks.throwNullPointer(dialoging);
        }
        captchaView2.setStatus(Phase.Status.NONE);
        CaptchaTask captchaView3 = this.captchaView;
        if (captchaView3 == null) {
            Checks.throwNullPointer(dialoging);
        }
        BOCaptchaConfig captchaConfig = this.config;
        // A null config yields a null dialog listener for the controller.
        BOCaptchaClient.OnDialogShowListener dialogShow = captchaConfig != null ? captchaConfig.getDialogShowListener() : null;
        captchaView3.session = new CaptchaController(dialogShow);
        CaptchaHandler contrller = this.controller;
        if (contrller == null) {
            Checks.throwNullPointer(startWith);
        }
        CaptchaTask captchaView4 = this.captchaView;
        if (captchaView4 == null) {
            Checks.throwNullPointer(dialoging);
        }
        // Hands the prepared task to the first step of the chain.
        contrller.dispatch(captchaView4);
    }

    public final void setAppId(String appId) {
        Checks.checkParameterNotNull(appId, StringResolver._se_v1("").intern());
        this.appId = appId;
    }
}
