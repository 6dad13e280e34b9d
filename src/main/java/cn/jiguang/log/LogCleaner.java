package cn.jiguang.log;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.log2.LogFile;

import java.io.File;

// Deletes log files older than seven days from the log folder.
public class LogCleaner {
    private static final long MAX_AGE = 7L * 24 * 3600 * 1000;

    public static void cleanup(Context context) {
        if (context == null || TextUtils.isEmpty(LogFile.cacheDir)) {
            return;
        }
        File[] files = new File(context.getFilesDir(), LogFile.cacheDir).listFiles();
        if (files == null) {
            return;
        }
        long oldest = System.currentTimeMillis() - MAX_AGE;
        for (File file : files) {
            if (file.isFile() && file.lastModified() < oldest) {
                file.delete();
            }
        }
    }
}
