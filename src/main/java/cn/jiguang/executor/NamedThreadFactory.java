package cn.jiguang.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

// Makes the threads of one ExecutorManager pool, named after the pool.
public class NamedThreadFactory implements ThreadFactory {
    private final String threadName;
    private final AtomicInteger count = new AtomicInteger(0);

    public NamedThreadFactory(String threadName) {
        this.threadName = threadName;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, threadName + "-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
