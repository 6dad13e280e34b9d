/*
 * Keeps a table of outgoing request records keyed by request id, sends each one as a packet
 * through the session's sender, and resolves replies or timeouts against that table. addTask and
 * addTaskWithDelay store the record even when the session is not started, so flushTasks and
 * removal can still find it later. The delayed variant also stamps a start time and schedules a
 * message under the key plus 100000. When that message fires, the inner handler subtracts the
 * offset and dispatches the key to SessionManager. cancelTask takes a record out and forwards it
 * to ChannelManager as a timeout.
 */
package cn.jiguang.scheduler;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.appinfo3.PackageHelper;
import cn.jiguang.connection.ConnectionHelper;
import cn.jiguang.packet.PacketBuilder;
import cn.jiguang.log2.Logger2;
import cn.jiguang.scheduler2.MessageHandler;
import cn.jiguang.scheduler2.MessageScheduler;

import java.util.HashMap;
import java.util.Map;

public class DataReporter {
    private static volatile DataReporter instance;
    private static final Object lock = new Object();
    private MessageHandler handler = new MessageHandler() {
        @Override
        public void handleMessage(Message msg) {
            // scheduled message ids are task ids shifted by 100000
            long taskId = msg.what - 100000;
            // Example: a record stored under 42 is scheduled as message 100042, so this bundle
            // carries 42 back to SessionManager.
            Bundle payload = new Bundle();
            payload.putLong(StringResolver._se_v1("").intern(), taskId);
            SessionManager.getInstance().dispatch(JCoreManager.getAppContext(null),
                    StringResolver._se_v1("")
                            .intern(), payload);
        }
    };
    /**
     * Static, so every caller of nextId draws from one shared counter.
     */
    private static long sequence = 1L;
    /**
     * Keyed by the request id each record was sent with, not by the caller's taskId, except for
     * type 10 in addTaskWithDelay; lookup, flush and removal all use this key.
     */
    private Map<Long, TaskRecord> tasks = new HashMap();

    private DataReporter() {}

    /**
     * Double-checked lazy creation; the volatile field keeps other threads from seeing a
     * half-built instance.
     */
    public static DataReporter getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DataReporter();
                }
            }
        }
        return instance;
    }

    private byte[] buildPacket(Context context, TaskRecord task) {
        return PacketBuilder.buildRequest(context, task.type, task.priority, task.delay, task.payload, 0L);
    }

    /**
     * Increments before returning, so the first call returns 2. On reaching 2147483647 the counter
     * restarts at 1, keeping results within int range: from 2147483646 the increment hits
     * 2147483647, so the call returns 1.
     */
    public static long nextId() {
        sequence += 1L;
        if (sequence >= 2147483647L) {
            sequence = 1L;
        }
        return sequence;
    }

    /**
     * Returns null when no record is stored under this request id.
     */
    public TaskRecord getTask(long taskId) {
        return tasks.get(taskId);
    }

    public void flushTasks(Context context) {
        if (tasks.isEmpty()) {
            Logger2.debug(StringResolver._se_v1("")
                            .intern(),
                    "");
            return;
        }
        for (Map.Entry entry : tasks.entrySet()) {
            if (!((TaskRecord) entry.getValue()).repeating) {
                continue;
            }
            // Milliseconds since offset was stamped with System.nanoTime().
            long elapsed = (System.nanoTime() - ((TaskRecord) entry.getValue()).offset) / 1000000L;
            // Resends only while at least 10000 ms of the interval remain. With interval 30000 and
            // elapsed 15000, 15000 remain, so the record is counted and resent; with elapsed 25000
            // only 5000 remain, so it is just logged.
            if (((TaskRecord) entry.getValue()).interval - elapsed >= 10000L) {
                ((TaskRecord) entry.getValue()).incrementCount();
                Logger2.debug(StringResolver._se_v1("")
                                .intern(),
                        StringResolver._se_v1("")
                                .intern() + entry.getValue());
                SessionManager.getInstance().getConnection().getSender().send(buildPacket(context,
                        (TaskRecord) entry.getValue()));
                continue;
            }
            Logger2.debug(StringResolver._se_v1("")
                            .intern(),
                    StringResolver._se_v1("")
                                    .intern() + elapsed +
                            StringResolver._se_v1("").intern() + ((
                            TaskRecord) entry.getValue()).interval);
        }
    }

    /**
     * For repeating records, cancels the message under the same plus-100000 id used when
     * scheduling. An unknown id is ignored without logging.
     */
    public void removeTask(Context context, long taskId) {
        TaskRecord task = tasks.remove(Long.valueOf(taskId));
        if (task != null) {
            if (task.repeating) {
                MessageScheduler.getInstance().cancel((int) (taskId + 100000L));
            }
            String msg = StringResolver._se_v1(
                    "").intern() + task;
            Logger2.debug(StringResolver._se_v1("")
                    .intern(), msg);
        }
    }

    /**
     * Sends without a timer: the record gets a fresh request id and a zero delay. It is stored
     * even when it could not be sent, and stays until it is removed.
     */
    public void addTask(Context context, long taskId, int type, int num, byte[] data, String
            eventType) {
        long operate = ConnectionHelper.nextRequestId(context);
        // A duplicate request id leaves the existing record untouched and sends nothing.
        if (this.tasks.containsKey(operate)) {
            Logger2.warnFile(StringResolver._se_v1("")
                            .intern(),
                    StringResolver._se_v1("")
                            .intern());
            return;
        }
        TaskRecord task = new TaskRecord(taskId, eventType, type, num, operate, 0L, data);
        if (SessionManager.getInstance().isStarted()) {
            SessionManager.getInstance().getConnection().getSender().send(buildPacket(context, task));
        } else {
            // Not sent; the log text depends on whether the device reports a network connection.
            Logger2.warnFilePrefixed(StringResolver._se_v1("")
                            .intern(),
                    (!PackageHelper.isNetworkConnected(context) ? StringResolver._se_v1("")
                                    .intern() : StringResolver._se_v1("").intern()));
        }
        this.tasks.put(Long.valueOf(operate), task);
    }

    public void addTaskWithDelay(Context context, long taskId, int type, int num, byte[] data,
                                 String eventType, long timeout) {
        // Type 10 reuses the caller's taskId as the key; every other type draws a fresh request
        // id.
        long operate = type == 10 ? taskId : ConnectionHelper.nextRequestId(context);
        if (type != 10) {
            Logger2.debug(StringResolver._se_v1("")
                    .intern(), StringResolver._se_v1("").intern() + operate);
        }
        // Type 10 skips the duplicate check, so a repeated taskId replaces the stored record.
        if ((type != 10) && (this.tasks.containsKey(Long.valueOf(operate)))) {
            Logger2.warnFile(StringResolver._se_v1("")
                            .intern(),
                    StringResolver._se_v1("")
                            .intern());
            return;
        }
        // Zero or negative timeouts fall back to 10000 ms.
        if (timeout <= 0L) {
            timeout = 10000L;
        }
        TaskRecord task = new TaskRecord(taskId, eventType, type, num, operate, timeout, data);
        if (SessionManager.getInstance().isStarted()) {
            SessionManager.getInstance().getConnection().getSender().send(buildPacket(context, task));
        } else {
            Logger2.warnFilePrefixed(StringResolver._se_v1("")
                            .intern(),
                    !PackageHelper.isNetworkConnected(context) ? StringResolver._se_v1("").intern() : StringResolver._se_v1("")
                            .intern());
        }
        // flushTasks measures elapsed time from this stamp.
        task.offset = System.nanoTime();
        this.tasks.put(Long.valueOf(operate), task);
        // Adding 100000 here pairs with the handler's subtraction, so the timer reports the same
        // key the record is stored under.
        MessageScheduler.getInstance().reschedule((int) (operate + 100000L), timeout, this.handler);
    }

    /**
     * An unknown id only logs a warning; otherwise the removed record's name, id and type go to
     * ChannelManager.dispatchTimeOut.
     */
    public void cancelTask(Context context, long taskId) {
        TaskRecord task = tasks.remove(Long.valueOf(taskId));
        if (task == null) {
            Logger2.warn(StringResolver._se_v1("").intern(),
                    StringResolver._se_v1(""
                            ).intern() + taskId);
            return;
        }
        Logger2.debug(StringResolver._se_v1("")
                .intern(), "" + task);
        ChannelManager.getInstance().dispatchTimeOut(context, task.name, task.id, task.type);
    }
}
