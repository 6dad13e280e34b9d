package cn.jiguang.executor;

import cn.jiguang.log2.Logger2;

// A named task for ExecutorManager and Handler queues (action2.SafeRunnable's shape): run() guards runTask().
public abstract class TaskCallback implements Runnable {
    protected String taskName;

    public TaskCallback() {
    }

    public TaskCallback(String taskName) {
        this.taskName = taskName;
    }

    @Override
    public void run() {
        try {
            runTask();
        } catch (Throwable th) {
            Logger2.error("TaskCallback", "task " + taskName + " failed on " + Thread.currentThread().getName() + ": " + th);
        }
    }

    public abstract void runTask();
}
