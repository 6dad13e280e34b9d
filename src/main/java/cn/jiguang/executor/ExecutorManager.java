/*
 * Keeps one lazily built thread pool per service key and runs tasks on it. Callers pass a key to
 * execute, which may drop the task when either of two switches is on, then hands it to the pool
 * from getExecutor, scheduling it only when the pool is the scheduled kind and a positive delay is
 * given. getExecutor sends unknown keys to a fallback key, picks a pool shape by key, names its
 * threads from threadNames and caches the pool in services until it is shut down. shutdown and
 * isRunning also go through getExecutor, so each may create the pool it inspects.
 */
package cn.jiguang.executor;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.appinfo.KeyValueStore;
import cn.jiguang.appinfo.SwitchManager;
import cn.jiguang.log2.Logger2;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorManager {
    /**
     * One pool per service key, filled lazily by getExecutor under the class lock; a shut-down
     * entry is replaced on the next lookup rather than removed.
     */
    private static final HashMap<String, ExecutorService> services = new HashMap<>();
    /**
     * Maps each service key to the thread name given to its NamedThreadFactory; it also acts as
     * the set of known keys, since getExecutor sends any key missing here to a fallback key.
     */
    private static final HashMap<String, String> threadNames = new HashMap<>();

    static {
        // Filled once at class load with ten put calls; if two calls resolve to the same key, the
        // later value wins and the map holds fewer entries.
        threadNames.put(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        threadNames.put(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        threadNames.put(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        threadNames.put(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        threadNames.put(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        threadNames.put(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        threadNames.put(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        threadNames.put(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        threadNames.put(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        threadNames.put(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
    }

    /**
     * Shutting down is not permanent: getExecutor sees the pool as shut down on the next execute
     * and builds a fresh one under the same key. Any failure, including one while building a pool,
     * is logged rather than thrown.
     */
    public static void shutdown(String service) {
        try {
            shutdownService(getExecutor(service));
        } catch (Throwable t) {
            String message = StringResolver._se_v1("").intern() + service + StringResolver._se_v1("").intern() + t;
            Logger2.error(StringResolver._se_v1("").intern(), message);
        }
    }

    public static void execute(String service, Runnable task) {
        execute(service, task, 0, true);
    }

    public static void execute(String service, Runnable task, int delay) {
        execute(service, task, delay, true);
    }

    /**
     * With validate true, the task is silently dropped whenever either switch reports enabled;
     * passing false skips that gate. The delay is in milliseconds.
     */
    public static void execute(String service, Runnable task, int delay, boolean validate) {
        try {
            if (validate && (KeyValueStore.isEnabled() || SwitchManager.isEnabled())) {
                return;
            }

            Executor exe = getExecutor(service);

            if (null != exe) {
                // Only the scheduled pool honours the delay; every other pool kind queues the task
                // at once, so a delay of 500 on such a key is ignored.
                if (delay > 0 && exe instanceof ScheduledExecutorService) {
                    ((ScheduledExecutorService) exe).schedule(task, delay, TimeUnit.MILLISECONDS);
                } else {
                    exe.execute(task);
                }
            }
        } catch (Throwable t) {
            // Errors, including any rejection the pool's handler throws, are logged and the task
            // is not run; the caller gets no signal.
            Logger2.error("", "" + t);
        }
    }

    private static void shutdownService(ExecutorService executorService) {
        String TAG = StringResolver._se_v1("").intern();
        if (executorService == null) {
            return;
        }
        try {
            // Stops new tasks, then allows 100 ms for running ones to finish before interrupting
            // them with shutdownNow and waiting another 100 ms, so this call blocks for roughly
            // 200 ms at most.
            executorService.shutdown();
            // 设置最大等待时间
            if (!executorService.awaitTermination(100, TimeUnit.MILLISECONDS)) {
                executorService.shutdownNow(); // 强制关闭任务
                if (!executorService.awaitTermination(100, TimeUnit.MILLISECONDS)) {
                    Logger2.verbose(TAG,
                            StringResolver._se_v1("").intern());
                }
            }
        } catch (InterruptedException ie) {
            // Interrupted while waiting: the stop is forced, and the interrupt flag is restored
            // below so the calling thread still sees it.
            executorService.shutdownNow(); // 强制关闭任务
            Logger2.verbose(TAG,
                    StringResolver._se_v1("").intern());
            Thread.currentThread().interrupt();
        } catch (Throwable th) {
            Logger2.warn(TAG,
                    StringResolver._se_v1("").intern() + th);
        }
    }

    public static boolean isRunning(String service) {
        try {
            ExecutorService pool = getExecutor(service);
            // True only for a pool that exists and has not begun shutting down; any exception
            // yields false after logging.
            return null != pool && !pool.isShutdown() && !pool.isTerminated();
        } catch (Throwable t) {
            String message = StringResolver._se_v1("").intern() + service + StringResolver._se_v1("").intern() + t;
            Logger2.error(
                    StringResolver._se_v1("").intern(),
                    message
            );
        }
        return false;
    }

    private static ExecutorService getExecutor(String service) {
        // A key absent from threadNames, null included, is replaced by a fallback key, so every
        // caller ends up with some pool.
        if (threadNames.get(service) == null) {
            service = StringResolver._se_v1("").intern();
        }
        String threadName = threadNames.get(service);
        // Rejection policy passed to TaskRejectHandler; it stays 3 only for pool type 7, as every
        // other branch sets 1.
        int policy = 3;
        ExecutorService executorService = services.get(service);
        // Unlocked fast path; the lookup is repeated inside the class lock so two racing threads
        // cannot each build and store a pool for the same key.
        if (null == executorService || executorService.isShutdown()) {
            synchronized (ExecutorManager.class) {
                executorService = services.get(service);
                if (null == executorService || executorService.isShutdown()) {
                    // map the service key to its pool kind
                    int poolType;
                    // Switches on the hash first and confirms with equals, so a different string
                    // that happens to share a hash still maps to -1 and gets the default pool.
                    switch (service.hashCode()) {
                        case -1642909390:
                            poolType = service.equals(StringResolver._se_v1("").intern()) ? 4 : -1;
                            break;
                        case -1155811197:
                            poolType = service.equals(StringResolver._se_v1("").intern()) ? 6 : -1;
                            break;
                        case -1132229919:
                            poolType = service.equals(StringResolver._se_v1("").intern()) ? 8 : -1;
                            break;
                        case -96658502:
                            poolType = service.equals(StringResolver._se_v1("").intern()) ? 2 : -1;
                            break;
                        case 183091307:
                            poolType = service.equals(StringResolver._se_v1("").intern()) ? 3 : -1;
                            break;
                        case 528640557:
                            poolType = service.equals(StringResolver._se_v1("").intern()) ? 5 : -1;
                            break;
                        case 1082250773:
                            poolType = service.equals(StringResolver._se_v1("").intern()) ? 0 : -1;
                            break;
                        case 1350548607:
                            poolType = service.equals(StringResolver._se_v1("").intern()) ? 1 : -1;
                            break;
                        case 1677919873:
                            poolType = service.equals(StringResolver._se_v1("").intern()) ? 7 : -1;
                            break;
                        case 1921363421:
                            poolType = service.equals(StringResolver._se_v1("").intern()) ? 9 : -1;
                            break;
                        default:
                            poolType = -1;
                            break;
                    }
                    switch (poolType) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            // Single worker, unbounded queue and no core timeout: tasks on these
                            // keys run strictly one at a time in submission order, and the thread
                            // stays alive while idle.
                            executorService = new ThreadPoolExecutor(
                                    1, 1, 0,
                                    TimeUnit.MILLISECONDS,
                                    new LinkedBlockingDeque<Runnable>(),
                                    new NamedThreadFactory(threadName)
                            );
                            policy = 1;
                            break;
                        case 4:
                        case 5:
                            // Still one worker and an unbounded queue, but allowCoreThreadTimeOut
                            // lets the thread exit after 10 s idle; the next task starts a new
                            // one.
                            executorService = new ThreadPoolExecutor(
                                    1, 1, 10,
                                    TimeUnit.SECONDS,
                                    new LinkedBlockingDeque<Runnable>(),
                                    new NamedThreadFactory(threadName)
                            );
                            ((ThreadPoolExecutor) executorService).allowCoreThreadTimeOut(true);
                            policy = 1;
                            break;
                        case 6:
                            // Same shape as above with a 3 s idle timeout.
                            executorService = new ThreadPoolExecutor(
                                    1, 1, 3,
                                    TimeUnit.SECONDS,
                                    new LinkedBlockingDeque<Runnable>(),
                                    new NamedThreadFactory(threadName)
                            );
                            ((ThreadPoolExecutor) executorService).allowCoreThreadTimeOut(true);
                            policy = 1;
                            break;
                        case 7:
                            // Three workers and a queue of 5: with three tasks running and five
                            // waiting, a ninth submission goes to the rejection handler.
                            executorService = new ThreadPoolExecutor(
                                    3, 3, 15,
                                    TimeUnit.SECONDS,
                                    new LinkedBlockingDeque<Runnable>(5),
                                    new NamedThreadFactory(threadName)
                            );
                            ((ThreadPoolExecutor) executorService).allowCoreThreadTimeOut(true);
                            break;
                        case 8:
                            // The only branch that yields a ScheduledExecutorService, and so the
                            // only key on which execute honours a delay; it is a
                            // ThreadPoolExecutor subclass, so the cast below holds.
                            executorService = Executors.newScheduledThreadPool(1, new NamedThreadFactory(threadName));
                            policy = 1;
                            break;
                        default:
                            // Used for pool type 9 and any unmatched key. One core thread, queue
                            // of 2, up to 5 threads: the first task starts the core thread, the
                            // next two queue, the fourth to seventh start extra threads, and an
                            // eighth concurrent task is rejected; extra threads die after 1 s
                            // idle.
                            executorService = new ThreadPoolExecutor(
                                    1, 5, 1,
                                    TimeUnit.SECONDS,
                                    new LinkedBlockingDeque<Runnable>(2),
                                    new NamedThreadFactory(threadName));
                            policy = 1;
                            break;
                    }

                    ((ThreadPoolExecutor) executorService)
                            .setRejectedExecutionHandler(new TaskRejectHandler(threadName, policy));

                    // Overwrites any shut-down pool left under this key.
                    services.put(service, executorService);
                }
            }
        }
        return executorService;
    }

}
