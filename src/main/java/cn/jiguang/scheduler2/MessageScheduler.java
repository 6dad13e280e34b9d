/*
 * Runs tasks keyed by an integer tag on a background looper thread, using the tag both as
 * Message.what and as the key into the tasks map. init must run first: until it sets handler,
 * posting and cancelling do nothing and hasTask returns false. Posting stores the MessageHandler
 * under its tag, drops any pending message with that tag and sends an empty delayed message.
 * ScheduleHandler then looks the tag up and runs the task. By the task's type it either re-posts
 * it after the session heartbeat interval, keeps it registered or drops it. Posting under a tag
 * already in use replaces the earlier task.
 */
package cn.jiguang.scheduler2;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log2.Logger2;
import cn.jiguang.scheduler.SessionManager;

import java.util.concurrent.ConcurrentHashMap;

public class MessageScheduler {


    private HandlerThread handlerThread;
    private volatile static MessageScheduler instance = null;
    private static final Object lock = new Object();
    /**
     * Written by posting threads and read on the looper thread, hence a concurrent map.
     */
    private ConcurrentHashMap<Integer, MessageHandler> tasks = new ConcurrentHashMap<>();
    private Handler handler;
    /**
     * Changed only inside the synchronized init, so concurrent init calls create at most one
     * thread.
     */
    private boolean initialized = false;

    private MessageScheduler() {
    }

    public static MessageScheduler getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new MessageScheduler();
                }
            }
        }
        return instance;
    }

    private void postTask(final int type, final int tag, final long delay, MessageHandler runnable) {
        if (handler == null) {
            return;
        }
        runnable.delay = delay;
        runnable.type = type;
        tasks.put(tag, runnable);
        // Removing the pending message makes a re-post restart the timer instead of leaving two
        // messages that would run the task twice.
        if (handler.hasMessages(tag)) {
                Logger2.warn(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + tag);
            handler.removeMessages(tag);
        }
        handler.sendEmptyMessageDelayed(tag, delay);
    }

    // Type 1: the task repeats at the heartbeat interval after each run.
    public void schedule(int tag, long delayMillis, MessageHandler runnable) {
        postTask(1, tag, delayMillis, runnable);
    }

    public synchronized void init(Context context) {
        if(initialized) {
            return;
        }
        if (context == null) {
                Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            return;
        } else {
                Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        }
        try {
            // An existing live thread is reused; a new one is made only if none exists or the last
            // one has died.
            if (handlerThread == null || !handlerThread.isAlive()) {
                // Overriding run catches a RuntimeException escaping the looper, which is logged
                // along with the thread's name and id.
                handlerThread = new HandlerThread(StringResolver._se_v1("").intern()) {
                    @Override
                    public void run() {
                        try {
                            super.run();

                        } catch (RuntimeException e) {
                                Logger2.error(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + e + StringResolver._se_v1("").intern() + Thread.currentThread().getName() + StringResolver._se_v1("").intern() + Thread.currentThread().getId());

                        }
                    }
                };
                handlerThread.start();
            }
            // getLooper waits until the started thread has prepared its looper and returns null if
            // the thread is not alive; in that case the main looper is used.
            handler = new ScheduleHandler(handlerThread.getLooper() == null ? Looper.getMainLooper() : handlerThread.getLooper());
        } catch (Exception ignored) {
            // If thread setup throws, tasks still run, but on the main thread.
            handler = new ScheduleHandler(Looper.getMainLooper());
        }
        initialized = true;
    }

    public boolean hasTask(int tag) {
        // Reading the field into a local once makes the null check and the call use the same
        // handler.
        Handler handler = this.handler;
        if (handler == null) {
            return false;
        }
        return handler.hasMessages(tag);
    }

    public void cancel(int tag) {
        if (handler == null) {
            return;
        }
        // Both steps are needed: without the map removal the entry lingers, and without the
        // message removal the message still arrives but finds no task.
        tasks.remove(tag);
        handler.removeMessages(tag);
    }

    // Type 2: the task is removed after it has run once.
    public void reschedule(int tag, long delayMillis, MessageHandler runnable) {
        if (handler == null) {
            return;
        }
        // Unlike postTask, this does not record the delay on the runnable.
        runnable.type = 2;
        tasks.put(tag, runnable);
        if (handler.hasMessages(tag)) {
                Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + tag);
            handler.removeMessages(tag);
        } else {
                Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + tag);
        }
        handler.sendEmptyMessageDelayed(tag, delayMillis);
    }

    class ScheduleHandler extends Handler {


        public ScheduleHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            String tag = StringResolver._se_v1("").intern();
            try {

                MessageHandler handler = tasks.get(msg.what);
                if (handler != null) {
                    handler.handleMessage(msg);
                    // Type 1 repeats, type 3 stays registered, any other type is removed.
                    if (handler.type == 1) {
                        // The interval is read again on every run and multiplied by 1000, so an
                        // interval of 30 re-posts the tag after 30000 ms.
                        sendEmptyMessageDelayed(msg.what, SessionManager.getInstance().getHeartbeatInterval() * 1000);
                    } else {
                        if (handler.type != 3) {
                            tasks.remove(msg.what);
                        }
                    }

                } else {
                        // Reached when a message arrives for a tag with no entry in tasks.
                        Logger2.warn(tag, StringResolver._se_v1("").intern() + msg.what);

                }
            } catch (Throwable e) {
                    // Catching Throwable keeps the looper alive. A task that throws skips the
                    // type-1 re-post, so a repeating task stops after an exception, though its map
                    // entry remains.
                    Logger2.warn(tag, StringResolver._se_v1("").intern() + e);

            }
        }
    }

}
