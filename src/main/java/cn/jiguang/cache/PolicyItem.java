package cn.jiguang.cache;

// One rule of the cloud config: whether a collection code is on, its intervals, mode, count and timeouts
public class PolicyItem {
    private int id;
    private boolean enabled;
    private int interval;
    private int reportInterval;
    private int mode;
    private int reportTimeout;
    private int count;
    private int timeout;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getReportInterval() {
        return reportInterval;
    }

    public void setReportInterval(int reportInterval) {
        this.reportInterval = reportInterval;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getReportTimeout() {
        return reportTimeout;
    }

    public void setReportTimeout(int reportTimeout) {
        this.reportTimeout = reportTimeout;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
