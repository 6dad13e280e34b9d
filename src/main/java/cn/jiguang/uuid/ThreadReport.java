package cn.jiguang.uuid;

// One thread of a thread dump: its identity, state and stack.
public final class ThreadReport {
    private final Long threadId;
    private final String threadName;
    private final String state;
    private final Integer priority;
    private final Boolean crashed;
    private final Boolean current;
    private final Boolean daemon;
    private final StackTraceInfo stackTraceInfo;

    public ThreadReport(Thread thread, boolean crashed, boolean current, StackTraceInfo stackTraceInfo) {
        this.threadId = thread.getId();
        this.threadName = thread.getName();
        this.state = thread.getState().name();
        this.priority = thread.getPriority();
        this.crashed = crashed;
        this.current = current;
        this.daemon = thread.isDaemon();
        this.stackTraceInfo = stackTraceInfo;
    }

    public Long getThreadId() {
        return threadId;
    }

    public String getThreadName() {
        return threadName;
    }

    public String getState() {
        return state;
    }

    public Integer getPriority() {
        return priority;
    }

    public Boolean getCrashed() {
        return crashed;
    }

    public Boolean getCurrent() {
        return current;
    }

    public Boolean getDaemon() {
        return daemon;
    }

    public StackTraceInfo getStackTraceInfo() {
        return stackTraceInfo;
    }
}
