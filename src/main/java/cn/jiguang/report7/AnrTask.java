package cn.jiguang.report7;

import cn.jiguang.uuid.ErrorContext;

// Wraps a caught error (a crash, or the ANR watchdog's report) with what caught it and the thread it hit.
final class AnrTask extends Throwable {
    private final ErrorContext errorContext;
    private final Throwable wrapped;
    private final Thread thread;
    private final boolean anr;

    AnrTask(ErrorContext errorContext, Throwable wrapped, Thread thread) {
        this(errorContext, wrapped, thread, false);
    }

    AnrTask(ErrorContext errorContext, Throwable wrapped, Thread thread, boolean anr) {
        this.errorContext = errorContext;
        this.wrapped = wrapped;
        this.thread = thread;
        this.anr = anr;
    }

    ErrorContext getErrorContext() {
        return errorContext;
    }

    Throwable getWrapped() {
        return wrapped;
    }

    Thread getThread() {
        return thread;
    }

    boolean isAnr() {
        return anr;
    }
}
