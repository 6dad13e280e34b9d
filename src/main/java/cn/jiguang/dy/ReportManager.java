package cn.jiguang.dy;

import android.content.Context;

import cn.jiguang.report5.EventType;

// Reports the plugin lifecycle events (request, download, decrypt, ...) when the server turns the reports on. Nothing in
// the program turns them on, so none goes out.
public class ReportManager {
    private static volatile ReportManager instance;

    public static ReportManager getInstance() {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager();
                }
            }
        }
        return instance;
    }

    // status: 0 started, 1 succeeded, 2 failed (detail says why)
    public void report(Context context, int cacheId, int cacheVersion, EventType event, int status, String detail) {
    }
}
