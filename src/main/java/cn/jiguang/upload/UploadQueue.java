package cn.jiguang.upload;

import android.content.Context;

import cn.jiguang.api.ReportCallBack;
import cn.jiguang.executor.ExecutorManager;
import cn.jiguang.executor.TaskCallback;
import cn.jiguang.report6.ReportCacheManager;

import org.json.JSONObject;

import java.io.File;
import java.util.Set;

// Sends encrypted report batches one after another off the caller's thread; each result (with the
// callback and the release of the batch's cache file) goes to ReportCacheManager.onSendResult.
public class UploadQueue {
    private static final String QUEUE = "report-upload";
    private static final UploadQueue instance = new UploadQueue();

    public static UploadQueue getInstance() {
        return instance;
    }

    public UploadTask createTask(Context context, JSONObject payload, byte[] data, int keyIndex, File file,
                                 Set<String> keys, ReportCallBack callback, String tag) {
        return new UploadTask(context, payload, data, keyIndex, file, keys, callback, tag);
    }

    public void submit(Context context, UploadTask task) {
        ExecutorManager.execute(QUEUE, task);
    }

    public static class UploadTask extends TaskCallback {
        final Context context;
        final JSONObject payload;
        final byte[] data;
        final int keyIndex;
        final File file;
        final Set<String> keys;
        final ReportCallBack callback;
        final String tag;

        UploadTask(Context context, JSONObject payload, byte[] data, int keyIndex, File file,
                   Set<String> keys, ReportCallBack callback, String tag) {
            super(QUEUE);
            this.context = context;
            this.payload = payload;
            this.data = data;
            this.keyIndex = keyIndex;
            this.file = file;
            this.keys = keys;
            this.callback = callback;
            this.tag = tag;
        }

        // Not sent yet (-1): onSendResult posts it to the report targets and reports the outcome.
        @Override
        public void runTask() {
            ReportCacheManager.onSendResult(context, -1, payload, data, keyIndex, file, keys, callback, tag);
        }
    }
}
