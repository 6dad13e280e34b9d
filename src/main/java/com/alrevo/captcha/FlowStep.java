package com.alrevo.captcha;

/**
 * A step of the verification chain: CaptchaHandler.dispatch hands a task to the first step whose priority reaches
 * the task's state.
 */
public interface FlowStep {
    int getPriority();

    void handle(CaptchaTask task);
}
