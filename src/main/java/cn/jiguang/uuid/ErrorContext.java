package cn.jiguang.uuid;

// What caught an error: its type (e.g. the ANR watchdog), its source, and whether it was handled.
public final class ErrorContext {
    private String type;
    private String source;
    private boolean enabled;

    public void setType(String type) {
        this.type = type;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getName() {
        return type != null ? type : source;
    }

    public String getDetail() {
        return source;
    }
}
