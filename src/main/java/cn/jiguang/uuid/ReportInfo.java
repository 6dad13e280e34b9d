package cn.jiguang.uuid;

import java.util.Date;

// A record of the current session for the crash report: its id, process, start, state and report count.
public final class ReportInfo {
    public enum Kind {
        CRASH
    }

    public enum Severity {
        OK,
        CRASHED
    }

    private final UuidWrapper source;
    private final String processName;
    private final Date time;
    private final int count;
    private Severity severity = Severity.OK;
    private String message;
    private String tag;
    private Date endTime;

    public ReportInfo(UuidWrapper source, String processName, Date time, int count) {
        this.source = source;
        this.processName = processName;
        this.time = time;
        this.count = count;
    }

    // Marks the session as ended by the given kind of event.
    public void setKind(Kind kind, String message, boolean ended) {
        if (kind == Kind.CRASH) {
            severity = Severity.CRASHED;
        }
        this.message = message;
        this.tag = kind.name();
        if (ended) {
            endTime = new Date();
        }
    }

    public Object getSource() {
        return source;
    }

    public String getProcessName() {
        return processName;
    }

    public Date getTime() {
        return time;
    }

    public Severity getSeverity() {
        return severity;
    }

    public String getMessage() {
        return message;
    }

    public int getCount() {
        return count;
    }

    public String getTag() {
        return tag;
    }

    public Date getEndTime() {
        return endTime;
    }
}
