package cn.jiguang.uuid;

// The "not responding" event of the ANR watchdog: its message, and the thread that hung (the main thread).
public final class AnrReport extends Throwable {
    private final Thread thread;

    public AnrReport(String message, Thread thread) {
        super(message);
        this.thread = thread;
        if (thread != null) {
            setStackTrace(thread.getStackTrace());
        }
    }

    public Thread getTime() {
        return thread;
    }
}
