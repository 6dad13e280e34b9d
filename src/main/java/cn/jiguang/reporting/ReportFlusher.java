package cn.jiguang.reporting;

import android.content.Context;

import cn.jiguang.report6.CacheFileManager;

// Sends what the report cache still holds (run on each heartbeat).
public class ReportFlusher {
    public static void flush(Context context) {
        CacheFileManager.scheduleCleanup(context);
    }
}
