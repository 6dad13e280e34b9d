package cn.jpush.android.core;

import org.json.JSONObject;

// One report to the vendor push service, run on NotificationHelper's report thread.
public class ReportTask implements Runnable {
    private final String identifier;
    private final long sequence;
    private final JSONObject details;

    public ReportTask(String identifier, long sequence, JSONObject details) {
        this.identifier = identifier;
        this.sequence = sequence;
        this.details = details;
    }

    @Override
    public void run() {
        NotificationHelper.sendReport(identifier, sequence, details);
    }
}
