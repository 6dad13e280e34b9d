package cn.jiguang.report7;

import android.os.Handler;
import android.os.Looper;

import cn.jiguang.executor.TaskCallback;

// The main thread as the ANR monitor's watched thread.
final class SystemTimeSource implements TimeSource {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void post(TaskCallback task) {
        handler.post(task);
    }

    @Override
    public Thread now() {
        return Looper.getMainLooper().getThread();
    }
}
