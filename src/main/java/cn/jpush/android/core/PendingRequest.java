package cn.jpush.android.core;

// A request sent to the vendor push service, waiting for its answer: action name and sequence number.
public class PendingRequest {
    public final String action;
    public final long sequence;

    public PendingRequest(String action, long sequence) {
        this.action = action;
        this.sequence = sequence;
    }
}
