package cn.jiguang.uuid;

// One exception of a crash report (the report holds the whole cause chain).
public final class CrashReport {
    private StackTraceInfo stackTraceInfo;
    private Long threadId;
    private String type;
    private ErrorContext errorContext;
    private String packageName;
    private String message;

    public void setStackTrace(StackTraceInfo stackTraceInfo) {
        this.stackTraceInfo = stackTraceInfo;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setErrorContext(ErrorContext errorContext) {
        this.errorContext = errorContext;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public StackTraceInfo getStackTraceInfo() {
        return stackTraceInfo;
    }

    // The exception's class name, without its package.
    public String getTitle() {
        return type;
    }

    public String getReason() {
        return message;
    }

    // The exception's package.
    public String getCategory() {
        return packageName;
    }

    // The id of the thread it was thrown on.
    public Long getSubType() {
        return threadId;
    }

    public ErrorContext getErrorContext() {
        return errorContext;
    }
}
