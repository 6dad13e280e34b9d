package cn.jiguang.executor;

import cn.jiguang.log2.Logger2;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

// What a full pool does with one more task: policy 1 runs it on a thread of its own, any other policy drops it.
public class TaskRejectHandler implements RejectedExecutionHandler {
    private final String threadName;
    private final int policy;

    public TaskRejectHandler(String threadName, int policy) {
        this.threadName = threadName;
        this.policy = policy;
    }

    @Override
    public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
        if (executor.isShutdown()) {
            return;
        }
        if (policy == 1) {
            new NamedThreadFactory(threadName).newThread(task).start();
        } else {
            Logger2.warn("TaskRejectHandler", "pool " + threadName + " is full, task dropped");
        }
    }
}
