package cn.jiguang.uuid;

import java.util.List;

// The frames of one stack, and whether it is the stack of an ANR.
public final class StackTraceInfo {
    private final List<StackFrame> frames;
    private Boolean anr;

    public StackTraceInfo(List<StackFrame> frames) {
        this.frames = frames;
    }

    public void setAnr(Boolean anr) {
        this.anr = anr;
    }

    public List<StackFrame> getFrames() {
        return frames;
    }

    public Integer getTotalCount() {
        return frames != null ? frames.size() : null;
    }
}
