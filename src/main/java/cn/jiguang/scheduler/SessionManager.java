/*
 * Keeps one process-wide TCP session: callers pass an action string and optional Bundle to
 * dispatch, which wraps them in an ActionTask for CoreEvents.postTask. ActionTask.runTask then
 * routes the action to connect, send, queue, stop, heartbeat or state-update steps. The callback
 * MessageHandler receives timed messages (1004–1007, 1011, 1022, 2000) from MessageScheduler and
 * turns most of them back into dispatched actions, so reconnects and heartbeats loop through the
 * same path. Every path shares the connection, the started flag, serviceCode, status, the retry
 * and failure counters, the pending flag and the server heartbeat settings. init must run before
 * context is used, and dispatch makes sure of that.
 */
package cn.jiguang.scheduler;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.alarm.AlarmHelper;
import cn.jiguang.connection.ConnectionHelper;
import cn.jiguang.connection.TcpConnection;
import cn.jiguang.bm.c_2;
import cn.jiguang.appinfo3.PackageHelper;
import cn.jiguang.core2.ReportHelper;
import cn.jiguang.event2.CoreEvents;
import cn.jiguang.executor.TaskCallback;
import cn.jiguang.prefs.ActionDispatcher;
import cn.jiguang.prefs.PrefEntry;
import cn.jiguang.log2.Logger2;
import cn.jiguang.scheduler2.MessageHandler;
import cn.jiguang.scheduler2.MessageScheduler;
import cn.jiguang.sync.DataSyncManager;
import cn.jiguang.packet.PacketBuilder;

import cn.jiguang.internal.JConstants;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class SessionManager {
    /**
     * volatile so the double-checked locking in getInstance never hands out a reference before
     * construction has finished.
     */
    private static volatile SessionManager instance;
    private static final Object lock = new Object();

    private Context context;
    /**
     * Set only at the end of a successful init, so a call with a null context leaves it false and
     * a later call can still initialise.
     */
    private boolean initialized;
    /**
     * True between startConnection and stopConnection; sendHeartbeat runs only while it is true,
     * and handleRetry uses it to choose between retrying the heartbeat and reconnecting.
     */
    private boolean started;
    /**
     * Null means no socket. connect is the only place that creates one, and closeConnection closes
     * it and sets it back to null.
     */
    private TcpConnection connection;
    /**
     * Exponent of the reconnect delay in scheduleReconnect; startConnection resets it and
     * stopConnection raises it after scheduling.
     */
    private int retryCount = 0;
    /**
     * Consecutive heartbeat failures counted by handleRetry; resetState, startConnection and
     * stopConnection set it back to zero.
     */
    private int failCount = 0;
    /**
     * Codes 1005, 1006, 1008 and 1009 make connect refuse; any positive value makes
     * scheduleReconnect skip scheduling.
     */
    private int serviceCode;
    /**
     * A status of 102 makes connect refuse; setStatus treats 1012 specially.
     */
    private int status;
    /**
     * Wall-clock milliseconds recorded by resetState; isWithinHeartbeatWindow measures elapsed
     * time from it.
     */
    private long lastActiveTime;
    /**
     * Set by sendHeartbeat and cleared by resetState or handleRetry; while it is set,
     * handleConnectTimeout sends no new heartbeat.
     */
    private final AtomicBoolean pending = new AtomicBoolean(false);
    private boolean serverEnabled = false;
    /**
     * Server-supplied heartbeat in seconds; 0 means the JConstants defaults are used throughout
     * the interval getters.
     */
    private int heartbeatSeconds = 0;
    /**
     * Current backed-off heartbeat in seconds; 0 means no backoff step has been taken since the
     * last resetBackoff.
     */
    private int heartbeatBackoff = 0;
    /**
     * Result of the last checkPrerequisites; connect refuses to open a socket while it is false.
     */
    private boolean available = true;

    private SessionManager() {
        initialized = false;
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized with connect, so the two never interleave. Storing the application context
     * means the kept reference does not tie up the caller's component, although HeartbeatManager
     * receives the caller's context.
     */
    public synchronized void init(Context context) {
        if (initialized) return;

        if (null == context) {
            Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            return;
        }

        Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        this.context = context.getApplicationContext();
        CoreEvents.reportMessage(StringResolver._se_v1("").intern());
        MessageScheduler.getInstance().init(this.context);
        HeartbeatManager.getInstance().onActive(context, true);
        // Assigned last, so the early return on a null context leaves initialisation open for a
        // later call.
        initialized = true;
    }

    /**
     * Every external trigger enters here; init runs first so that context is set before the queued
     * ActionTask reads it.
     */
    public void dispatch(Context context, String action, Bundle data) {
        init(context);
        CoreEvents.postTask(new ActionTask(context, action, data));
    }

    /**
     * Maps scheduler codes to actions. 1004 and 1005 dispatch the same action with the boolean
     * true or false, 1006 and 1007 share one action, and 2000 calls LoginManager directly instead
     * of dispatching.
     */
    private MessageHandler callback = new MessageHandler() {
        @Override
        public void handleMessage(Message message) {
            // Messages with a null argument are ignored instead of being read for their what code.
            if (null == message) return;
            switch (message.what) {
                case 1004:
                    Bundle data2 = new Bundle();
                    data2.putBoolean(StringResolver._se_v1("").intern(), true);
                    dispatch(context, StringResolver._se_v1("").intern(), data2);
                    break;
                case 1005:
                    data2 = new Bundle();
                    data2.putBoolean(StringResolver._se_v1("").intern(), false);
                    dispatch(context, StringResolver._se_v1("").intern(), data2);
                    break;
                case 1006:
                case 1007:
                    dispatch(context, StringResolver._se_v1("").intern(), null);
                    break;
                case 1022:
                    dispatch(context, StringResolver._se_v1("").intern(), null);
                    break;
                case 1011:
                    dispatch(context, StringResolver._se_v1("").intern(), null);
                    break;
                // startConnection queues this code 2000 ms after a start that passes its
                // prerequisites.
                case 2000:
                    LoginManager.getInstance().reportAll(context);
                    break;
            }
        }
    };

    /**
     * Holds the context, action and optional Bundle until runTask runs, and gives itself a task
     * name for the executor.
     */
    class ActionTask extends TaskCallback {
        private Context context;
        private String action;
        private Bundle data;

        public ActionTask(Context context, String action, Bundle data) {
            this.context = context;
            this.action = action;
            this.data = data;
            taskName = StringResolver._se_v1("").intern();
        }

        @Override
        public void runTask() {
            // One if/else chain, so only the first matching action runs. Any Throwable is caught
            // and logged, so for example a missing Bundle in a send branch ends as a log line
            // instead of escaping the task.
            String TAG = StringResolver._se_v1("").intern();

            try {
                // Opens a socket only when none exists; an existing connection is left untouched.
                if (action.equals(StringResolver._se_v1("").intern())) {
                    if (null == connection) SessionManager.this.connect();
                } else if (action.equals(StringResolver._se_v1("").intern())
                        || action.equals(StringResolver._se_v1("").intern())
                        || action.equals(StringResolver._se_v1("").intern())) {
                    // Without a connection the payload is not kept: the else branch starts a
                    // connect, and the send has to be dispatched again later.
                    if (null != connection) {
                        if (null != connection.getSender()) {
                            // Missing keys become null or -1; a missing byte array makes the log
                            // line below throw, and the outer catch handles that.
                            byte[] byteData = data.getByteArray(StringResolver._se_v1("").intern());
                            int what = data.getInt(StringResolver._se_v1("").intern(), -1);
                            int rid = data.getInt(StringResolver._se_v1("").intern(), -1);
                            long sessionId = data.getLong(StringResolver._se_v1("").intern(), -1);
                            String sid = data.getString(StringResolver._se_v1("").intern());
                            Logger2.debug(TAG, StringResolver._se_v1("").intern() + what + StringResolver._se_v1("").intern() + rid + StringResolver._se_v1("").intern() + sessionId + StringResolver._se_v1("").intern() + byteData.length);

                            // Any of what, rid or sessionId at its -1 default ends the send here;
                            // zero values still pass.
                            if (what < 0 || rid < 0 || (sessionId < 0)) {
                                return;
                            }

                            // This action is queued in DataReporter to be sent later instead of
                            // going out on the socket now.
                            if (action.equals(StringResolver._se_v1("").intern())) {
                                DataReporter.getInstance().addTask(context, sessionId, what, rid, byteData, sid);
                                return;
                            }

                            long timestamp = 0;
                            // This action needs a non-zero timestamp and is dropped without one;
                            // the other send action builds its packet with timestamp 0.
                            if (action.equals(StringResolver._se_v1("").intern())) {
                                timestamp = data.getLong(StringResolver._se_v1("").intern(), 0);
                                if (timestamp == 0) {
                                    Logger2.warn(TAG, StringResolver._se_v1("").intern());
                                    return;
                                }
                            }

                            // The request is sent through the singleton's connection, which is the
                            // same field checked above because this task belongs to that instance.
                            byte[] sdkReport = PacketBuilder.buildRequest(context, what, rid, sessionId, byteData, timestamp);
                            SessionManager.getInstance().getConnection().getSender().send(sdkReport);
                        }
                    } else {
                        // socket 未连接
                        Logger2.debug(TAG, StringResolver._se_v1("").intern());
                        SessionManager.this.connect();
                    }
                } else if (action.equals(StringResolver._se_v1("").intern())) {
                    // Unlike the send branch, this one needs no connection and also rejects an
                    // empty sid before handing the data to addTaskWithDelay.
                    if (null != this.data) {
                        byte[] triggerData = this.data.getByteArray(StringResolver._se_v1("").intern());
                        int type = this.data.getInt(StringResolver._se_v1("").intern(), -1);
                        int rid = this.data.getInt(StringResolver._se_v1("").intern(), -1);
                        long sessionId = this.data.getLong(StringResolver._se_v1("").intern(), -1);
                        String sid = this.data.getString(StringResolver._se_v1("").intern());
                        // Read with no default argument, so an absent key yields 0 as the trigger
                        // time.
                        long triggerTimestamp = data.getLong(StringResolver._se_v1("").intern());

                        Logger2.debug(TAG, StringResolver._se_v1("").intern() + type + StringResolver._se_v1("").intern() + rid + StringResolver._se_v1("").intern() + sessionId + StringResolver._se_v1("").intern() + triggerData.length);
                        if (type < 0 || rid < 0 || (sessionId < 0) || TextUtils.isEmpty(sid)) {
                            return;
                        }

                        DataReporter.getInstance().addTaskWithDelay(context, sessionId, type, rid, triggerData, sid, triggerTimestamp);
                    }
                } else if (action.equals(StringResolver._se_v1("").intern())) {
                    stopConnection();
                } else if (action.equals(StringResolver._se_v1("").intern())) {
                    Logger2.debugFile(TAG, StringResolver._se_v1("").intern() + ReportHelper.getRegId(context));

                    // Cancels the notification, reports the current registration id to
                    // ChannelManager with event 0, then invokes SafeInvoker with no extras.
                    PackageHelper.cancelNotification(context);
                    ChannelManager.getInstance().onEvent(context, 0, 0, ReportHelper.getRegId(context));
                    SafeInvoker.invoke(context, StringResolver._se_v1("").intern(), null);
                } else if (action.equals(StringResolver._se_v1("").intern())) {
                    startConnection();
                } else if (action.equals(StringResolver._se_v1("").intern())) {
                    handleStop(context);
                } else if (action.equals(StringResolver._se_v1("").intern())) {
                    tryStartWithSwitch(context);
                } else if (action.equals(StringResolver._se_v1("").intern())) {
                    // HeartbeatManager is notified before handleCommand decides whether to connect
                    // or send a heartbeat.
                    HeartbeatManager.getInstance().onActive(context, false);
                    handleCommand(data);
                } else if (action.equals(StringResolver._se_v1("").intern())) {
                    Logger2.debugFile(TAG, StringResolver._se_v1("").intern());
                    if (null != data) {
                        // Stores the code that connect and scheduleReconnect consult, then passes
                        // it to ConnectionHelper.setHeartbeat; a missing key stores 0, which
                        // clears the block.
                        serviceCode = data.getInt(StringResolver._se_v1("").intern(), 0);
                        ConnectionHelper.setHeartbeat(context, serviceCode);
                    }
                } else if (action.equals(StringResolver._se_v1("").intern())) {
                    Logger2.debugFile(TAG, StringResolver._se_v1("").intern());
                    if (null != data) {
                        // The new status replaces the old one, and setStatus always closes the
                        // current connection.
                        int status = data.getInt(StringResolver._se_v1("").intern(), 0);
                        setStatus(status);
                    }
                } else if (action.equals(StringResolver._se_v1("").intern())) {
                    SessionManager.this.connect();
                } else if (action.equals(StringResolver._se_v1("").intern())) {
                    handleReconnect(data);
                } else if (action.equals(StringResolver._se_v1("").intern())) {
                    handleConnectTimeout(data);
                } else if (action.equals(StringResolver._se_v1("").intern())) {
                    handleRetry();
                } else if (action.equals(StringResolver._se_v1("").intern())) {
                    reportStatus();
                } else if (action.equals(StringResolver._se_v1("").intern())) {
                    if (null != data) {
                        long sessionId = data.getLong(StringResolver._se_v1("").intern(), -1);
                        // Only positive session ids reach DataReporter; 0 and the -1 default are
                        // ignored.
                        if (sessionId > 0) DataReporter.getInstance().removeTask(context, sessionId);
                    }
                } else if (action.equals(StringResolver._se_v1("").intern())) {
                    if (null != data) {
                        long sessionId = data.getLong(StringResolver._se_v1("").intern(), -1);
                        if (sessionId > 0) DataReporter.getInstance().cancelTask(context, sessionId);
                    }
                } else if (action.equals(StringResolver._se_v1("").intern())) {
                    checkPrerequisites();
                } else if (action.equals(StringResolver._se_v1("").intern())) {
                    resetState();
                } else if (action.equals(StringResolver._se_v1("").intern())) {
                    tryStartWithPolicy(context);
                } else if (action.equals(StringResolver._se_v1("").intern())) {
                    // drop the current connection and its codes, then connect again
                    closeConnection();
                    serviceCode = 0;
                    status = 0;
                    SessionManager.this.connect();
                }
            } catch (Throwable e) {
                Logger2.error(TAG, StringResolver._se_v1("").intern() + e.getMessage());
            }
        }
    }

    /**
     * Cancels the 1022 message that sendHeartbeat arms 10 seconds ahead, records now as the last
     * activity, and clears the failure count and the pending flag.
     */
    public void resetState() {
        MessageScheduler.getInstance().cancel(1022);
        lastActiveTime = System.currentTimeMillis();
        failCount = 0;
        pending.set(false);

        Logger2.info(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
    }

    /**
     * Runs the start sequence: a one-time ChannelManager event 1 per start, counter resets, a
     * 12000 ms alarm, SafeInvoker with a true flag, and then the prerequisite check.
     */
    private void startConnection() {
        String TAG = StringResolver._se_v1("").intern();
        Logger2.debugFile(TAG, StringResolver._se_v1("").intern());

        if (!started) {
            started = true;
            ChannelManager.getInstance().onEvent(context, 1, 0, StringResolver._se_v1("").intern());
        }
        resetState();
        retryCount = 0;
        failCount = 0;

        Logger2.debug(TAG, StringResolver._se_v1("").intern());
        AlarmHelper.schedule(context, true, 12000L);

        Bundle data = new Bundle();
        data.putBoolean(StringResolver._se_v1("").intern(), true);
        SafeInvoker.invoke(context, StringResolver._se_v1("").intern(), data);

        // When the check fails, the connection is already closed, and the later 2000 message, data
        // sync, report flush and heartbeat activation are skipped.
        if (!checkPrerequisites()) return;

        MessageScheduler.getInstance().reschedule(2000, 2000, callback);
        DataSyncManager.getInstance().start(context);
        DataReporter.getInstance().flushTasks(context);
        HeartbeatManager.getInstance().onActive(context, true);
    }

    /**
     * Fails only when c_2.getInstance().isAvailable is false and LoginManager has nothing pending;
     * on failure it also closes the socket, and connect refuses while available stays false.
     */
    private boolean checkPrerequisites() {
        if (!c_2.getInstance().isAvailable(context) && !LoginManager.getInstance().hasPending(context)) {
            Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            available = false;
            closeConnection();
            return false;
        }
        available = true;
        return true;
    }

    /**
     * Sends ChannelManager event -1 once per start, then closes the socket and schedules a
     * reconnect. retryCount is raised after scheduling, so the first reconnect delay uses the
     * count before this stop.
     */
    private void stopConnection() {
        String TAG = StringResolver._se_v1("").intern();
        Logger2.debugFile(TAG, StringResolver._se_v1("").intern());

        if (started) {
            started = false;
            ChannelManager.getInstance().onEvent(context, -1, -1, StringResolver._se_v1("").intern());
        }

        // Returns early only when there is no socket and the ActionDispatcher flag check holds,
        // leaving the counters and reconnect schedule untouched.
        if ((null == connection) && ActionDispatcher.check(context, PrefEntry.createFalseFlagEmpty())) {
            Logger2.debug(TAG, StringResolver._se_v1("").intern());
            return;
        }

        failCount = 0;
        closeConnection();
        scheduleReconnect();
        retryCount++;
    }

    private void closeConnection() {
        if (null != connection) {
            connection.close();
            connection = null;
        } else {
            Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        }
    }

    /**
     * The delay doubles with retryCount from a 3000 ms base and is capped at half the heartbeat
     * interval. For example, retryCount 3 gives 2³·3000 = 24000 ms, which a 40-second interval
     * caps to 20000 ms.
     */
    private void scheduleReconnect() {
        String message = StringResolver._se_v1("").intern() + retryCount;
        String TAG = StringResolver._se_v1("").intern();
        Logger2.debugFile(TAG, message);

        // Without network nothing is scheduled; a later action must start the next attempt.
        if (!PackageHelper.isNetworkConnected(context.getApplicationContext())) {
            Logger2.debug(TAG, StringResolver._se_v1("").intern());
            return;
        }

        // A positive service code from the server stops reconnect scheduling completely.
        if (serviceCode > 0) {
            Logger2.debug(TAG, StringResolver._se_v1("").intern() + serviceCode);
            return;
        }

        int serviceStatus = PackageHelper.getServiceStatus(context.getApplicationContext());
        // For very large retryCount the double-to-int cast saturates at Integer.MAX_VALUE, and the
        // cap below still bounds it.
        int interval = (int) (Math.pow(2.0, retryCount) * 3 * 1000);
        int delay = getHeartbeatInterval();
        int maxDelay = delay * 1000 / 2;
        if (interval > maxDelay) interval = maxDelay;
        Logger2.debug(TAG, StringResolver._se_v1("").intern() + retryCount + StringResolver._se_v1("").intern() + serviceStatus + StringResolver._se_v1("").intern() + delay + StringResolver._se_v1("").intern() + interval);

        // Allows up to 30 attempts when the service status is 1 and 5 otherwise; retryCount at or
        // above the limit schedules nothing.
        if ((serviceStatus == 1) ? (retryCount < 30) : (retryCount < 5)) {
            // Skips scheduling when a 1011 reconnect is already queued, so repeated failures do
            // not stack several reconnects.
            if (!(MessageScheduler.getInstance().hasTask(1011))) {
                MessageScheduler.getInstance().reschedule(1011, interval, callback);
            } else {
                Logger2.debug(TAG, StringResolver._se_v1("").intern());
            }
        } else {
            Logger2.debug(TAG, StringResolver._se_v1("").intern());
        }
    }


    /**
     * With no socket it connects. With a socket, an interval of zero or less sends the heartbeat
     * check at once through handleConnectTimeout; otherwise a 1004 (immediate) or 1005 message is
     * queued after that many milliseconds.
     */
    public void handleCommand(Bundle data) {
        if (ActionDispatcher.check(context, PrefEntry.createFalseFlagEmpty())) {
            Logger2.debugFile(StringResolver._se_v1("").intern(), "");
            return;
        }

        long interval = 0;
        boolean immediate = true;
        if (null != data) {
            immediate = data.getBoolean(StringResolver._se_v1("").intern(), true);
            interval = data.getLong(StringResolver._se_v1("").intern(), 0);
        }
        if (null == connection) {
            connect();
        } else {
            if (interval <= 0) {
                handleConnectTimeout(data);
            } else {
                // Only the immediate case clears both queued codes first; the other case
                // reschedules 1005 and leaves any queued 1004 alone.
                if (immediate) {
                    MessageScheduler.getInstance().cancel(1005);
                    MessageScheduler.getInstance().cancel(1004);
                }
                MessageScheduler.getInstance().reschedule(immediate ? 1004 : 1005, interval, callback);
            }
            Logger2.info(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + immediate + StringResolver._se_v1("").intern() + interval);
        }
    }

    /**
     * Marks a heartbeat as pending, builds a session packet from the stored session id,
     * JConstants.tcpSessionId, the uid, type 1 and CoreEvents.switchMode, encrypts it and sends
     * it.
     */
    private void sendHeartbeat() {
        pending.set(true);
        MessageScheduler.getInstance().cancel(1022);
        Long sessionId = ConnectionHelper.getSessionId(context);

        long uid = ReportHelper.getUid(context);
        int cid = CoreEvents.switchMode;
        String TAG = StringResolver._se_v1("").intern() + uid + StringResolver._se_v1("").intern() + "" + StringResolver._se_v1("").intern() + cid;
        Logger2.debug(StringResolver._se_v1("").intern(), TAG);
        byte[] sessionData = PacketBuilder.buildSession(sessionId, JConstants.tcpSessionId, uid, (short) 1, cid);
        sessionData = PacketBuilder.encrypt(context, sessionData);
        if (null != sessionData) {
            connection.getSender().send(sessionData);
        } else {
            Logger2.error(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        }
        // Armed even when encryption returned null and nothing was sent, so the 1022 follow-up
        // fires after 10 s unless resetState cancels it first.
        MessageScheduler.getInstance().reschedule(1022, 10000, callback);
    }

    /**
     * Writes false to the flag entry that connect checks first. It connects only when the session
     * is not started and has no socket; otherwise it just logs a tag chosen by that state.
     */
    private void handleStop(Context context) {
        String TAG = StringResolver._se_v1("").intern();
        Logger2.debug(StringResolver._se_v1("").intern(), TAG);
        ActionDispatcher.apply(context, new PrefEntry[]{PrefEntry.createFalseFlagEmpty().setValue(Boolean.FALSE)});
        if (started) {
            TAG = StringResolver._se_v1("").intern();
        } else if (null == connection) {
            connect();
            return;
        } else {
            TAG = StringResolver._se_v1("").intern();
        }

        Logger2.debug(StringResolver._se_v1("").intern(), TAG);
    }

    /**
     * Proceeds only when the flag check is false and ChannelManager.checkAction(0) agrees; it then
     * writes true to that same entry and closes the socket.
     */
    private void tryStartWithSwitch(Context context) {
        String TAG = StringResolver._se_v1("").intern();
        Logger2.debug(StringResolver._se_v1("").intern(), TAG);
        if (ActionDispatcher.check(context, PrefEntry.createFalseFlagEmpty())) {
            Logger2.debugFile(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            return;
        }
        if (!ChannelManager.getInstance().checkAction(0)) {
            Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            return;
        }

        ActionDispatcher.apply(context, new PrefEntry[]{PrefEntry.createFalseFlagEmpty().setValue(Boolean.TRUE)});
        closeConnection();
    }

    /**
     * Works like tryStartWithSwitch on the other entry: it needs a true check, writes false and
     * closes the socket. connect refuses while that check is false.
     */
    private void tryStartWithPolicy(Context context) {
        String TAG = StringResolver._se_v1("").intern();
        Logger2.debug(StringResolver._se_v1("").intern(), TAG);

        if (!ActionDispatcher.check(context, PrefEntry.createTrueFlagValue())) {
            Logger2.debugFile(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            return;
        }
        if (!ChannelManager.getInstance().checkAction(0)) {
            Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            return;
        }
        ActionDispatcher.apply(context, new PrefEntry[]{PrefEntry.createTrueFlagValue().setValue(Boolean.FALSE)});
        closeConnection();
    }

    /**
     * Reads the enabled flag and the heartbeat seconds. Zero or negative seconds become 15, and
     * values of half the default interval or more become 0, which falls back to the defaults. A
     * positive result resets the backoff.
     */
    public void applyServerConfig(JSONObject config) {
        String TAG = StringResolver._se_v1("").intern();
        try {
            // serverEnabled is assigned inside the condition; when the config is null or the flag
            // is false, heartbeatSeconds keeps its previous value.
            if (null != config && (serverEnabled = config.optBoolean(StringResolver._se_v1("").intern()))) {
                heartbeatSeconds = config.optInt(StringResolver._se_v1("").intern());
                if (heartbeatSeconds <= 0) {
                    Logger2.warn(TAG, StringResolver._se_v1("").intern());
                    heartbeatSeconds = 15;
                } else {
                    if (heartbeatSeconds >= (JConstants.DEFAULT_HEARTBEAT_INTERVAL / 2)) {
                        Logger2.warn(TAG, StringResolver._se_v1("").intern() + JConstants.DEFAULT_HEARTBEAT_INTERVAL + StringResolver._se_v1("").intern() + JConstants.DEFAULT_HEARTBEAT_INTERVAL+ StringResolver._se_v1("").intern());
                        String appKey = JConstants.APP_KEY;
                        heartbeatSeconds = 0;
                    } else {
                        Logger2.warn(TAG, StringResolver._se_v1("").intern() + heartbeatSeconds);
                    }
                }
                if (heartbeatSeconds > 0) resetBackoff();
            }
        } catch (Throwable e) {
            Logger2.warn(TAG, StringResolver._se_v1("").intern() + e);
        }
    }

    /**
     * Cancels both 1006 and 1007 before queueing, so at most one of them is pending. A true flag
     * connects now when there is no socket and otherwise queues 1006; a false flag queues 1007,
     * each after 3 seconds.
     */
    public void handleReconnect(Bundle data) {
        if (ActionDispatcher.check(context, PrefEntry.createFalseFlagEmpty())) {
            Logger2.warn(StringResolver._se_v1("").intern(), "");
            return;
        }

        MessageScheduler.getInstance().cancel(1006);
        MessageScheduler.getInstance().cancel(1007);
        if (data.getBoolean(StringResolver._se_v1("").intern(), false)) {
            Logger2.debug(StringResolver._se_v1("").intern(), "");
            if (null == connection) connect();
            else MessageScheduler.getInstance().reschedule(1006, 3000, callback);
        } else {
            Logger2.debug(StringResolver._se_v1("").intern(), "");
            MessageScheduler.getInstance().reschedule(1007, 3000, callback);
        }
    }

    /**
     * Sends a heartbeat only when none is pending, the session is started, and either the Bundle
     * forces it or the last activity falls outside the heartbeat window.
     */
    public void handleConnectTimeout(Bundle data) {
        final String TAG = StringResolver._se_v1("").intern();

        if (pending.get()) {
            Logger2.debug(TAG, StringResolver._se_v1("").intern());
            return;
        }

        boolean overAll = data != null ? data.getBoolean(StringResolver._se_v1("").intern(), false) : false;
        if (overAll || !isWithinHeartbeatWindow()) {
            Logger2.debugFile(TAG, StringResolver._se_v1("").intern());
            // A queued 1005 is dropped because the heartbeat is about to be sent now.
            MessageScheduler.getInstance().cancel(1005);

            if (started) sendHeartbeat();
            else Logger2.debug(TAG, StringResolver._se_v1("").intern());
        } else {
            Logger2.debug(TAG, StringResolver._se_v1("").intern());
        }
    }

    /**
     * The window is (heartbeatSeconds − 4) seconds when the server set a value and 18 seconds
     * otherwise. With 15 s, 12 s of quiet exceeds the 11000 ms window, so it returns false; values
     * of 1 to 4 give no window at all.
     */
    private boolean isWithinHeartbeatWindow() {
        boolean enabled = heartbeatSeconds > 0 ? ((System.currentTimeMillis() - lastActiveTime) < ((heartbeatSeconds - 4) * 1000L)) : ((System.currentTimeMillis() - lastActiveTime) < 18000L);
        return enabled;
    }

    /**
     * Any new status closes the socket; 1012 also resets ConnectionHelper first.
     */
    private void setStatus(int status) {
        this.status = status;

        if (status == 1012) ConnectionHelper.reset(context);
        closeConnection();
    }

    /**
     * Clears the pending flag and counts a failure. With a socket but no started session it stops
     * there. A started session's first failure retries the heartbeat through 1005 after 5 s, and
     * later failures (or no socket) close and reschedule a reconnect, with retryCount unchanged
     * here.
     */
    private void handleRetry() {
        pending.set(false);
        failCount++;

        String message = StringResolver._se_v1("").intern() + failCount;
        String TAG = StringResolver._se_v1("").intern();
        Logger2.debugFile(TAG, message);

        Logger2.verboseFile(TAG, StringResolver._se_v1("").intern());

        if ((null != connection) && !started) {
            Logger2.debugFile(TAG, StringResolver._se_v1("").intern());
            return;
        }

        if (started && failCount <= 1) {
            Logger2.debugFile(TAG, StringResolver._se_v1("").intern());
            MessageScheduler.getInstance().reschedule(1005, 5000, callback);
        } else {
            closeConnection();
            scheduleReconnect();
        }
    }

    /**
     * Reports ChannelManager event 19 with code 0.
     */
    private void reportStatus() {
        Logger2.debugFile(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        ChannelManager.getInstance().onEvent(context, 19, 0, StringResolver._se_v1("").intern());
    }

    /**
     * Gates run in order: availability, network, both ActionDispatcher flags, blocking service
     * codes (reported as event 2002 with the code), status 102, and an existing socket. Only when
     * all pass is a new TcpConnection created and started.
     */
    private synchronized void connect() {
        Logger2.debugFile(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + android.os.Process.myPid());

        if (!available) {
            Logger2.warnFile(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            return;
        }

        if (!PackageHelper.isNetworkConnected(context.getApplicationContext())) {
            Logger2.warnFile(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            return;
        }

        if (ActionDispatcher.check(context, PrefEntry.createFalseFlagEmpty())) {
            Logger2.errorFile(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            return;
        }

        if (!ActionDispatcher.check(context, PrefEntry.createTrueFlagValue())) {
            Logger2.errorFile(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            return;
        }

        if ((serviceCode == 1005) || (serviceCode == 1006) || (serviceCode == 1008) || (serviceCode == 1009)) {
            Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + serviceCode);
            ChannelManager.getInstance().onEvent(context, 2002, serviceCode, "");
            return;
        }

        if (status == 102) {
            Logger2.infoFile(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            return;
        }

        if (null != connection) {
            Logger2.debugFile(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            return;
        }

        connection = new TcpConnection(context.getApplicationContext());
        connection.start();
    }

    /**
     * Returns null while no socket is open.
     */
    public TcpConnection getConnection() {
        return connection;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Has an effect only with a server heartbeat. The first step doubles heartbeatSeconds without
     * a cap (15 → 30); later steps double while the result stays below half the default, and
     * otherwise jump to the default interval.
     */
    public void advanceBackoff() {
        String TAG = StringResolver._se_v1("").intern() + heartbeatBackoff;
        Logger2.debug(StringResolver._se_v1("").intern(), TAG);

        if (heartbeatSeconds > 0) {
            if (heartbeatBackoff == 0) {
                heartbeatBackoff = heartbeatSeconds * 2;
            } else if ((heartbeatBackoff * 2) < (JConstants.DEFAULT_HEARTBEAT_INTERVAL / 2)) {
                heartbeatBackoff *= 2;
            } else {
                heartbeatBackoff = JConstants.DEFAULT_HEARTBEAT_INTERVAL;
            }
        }
    }

    /**
     * In seconds: the backoff value when one is set, heartbeatSeconds when it is not, and the
     * default when the server gave no heartbeat.
     */
    public int getHeartbeatInterval() {
        String TAG = StringResolver._se_v1("").intern() + heartbeatBackoff;
        Logger2.debug(StringResolver._se_v1("").intern(), TAG);

        if (heartbeatSeconds > 0) return heartbeatBackoff == 0 ? heartbeatSeconds : heartbeatBackoff;
        return JConstants.DEFAULT_HEARTBEAT_INTERVAL;
    }

    /**
     * Predicts the value the next advanceBackoff would produce, but also applies the half-default
     * cap to the first step, where advanceBackoff does not.
     */
    public int getNextHeartbeatInterval() {
        String TAG = StringResolver._se_v1("").intern() + heartbeatBackoff;
        Logger2.debug(StringResolver._se_v1("").intern(), TAG);
        if (heartbeatSeconds > 0) {
            if (heartbeatBackoff == 0) {
                return ((heartbeatSeconds * 2) < (JConstants.DEFAULT_HEARTBEAT_INTERVAL / 2)) ? (heartbeatSeconds * 2) : JConstants.DEFAULT_HEARTBEAT_INTERVAL;
            } else {
                return ((heartbeatBackoff * 2) < (JConstants.DEFAULT_HEARTBEAT_INTERVAL / 2)) ? (heartbeatBackoff * 2) : JConstants.DEFAULT_HEARTBEAT_INTERVAL;
            }
        }
        return JConstants.DEFAULT_HEARTBEAT_INTERVAL;
    }

    /**
     * Returns to the plain server heartbeat and has HeartbeatManager refresh its schedule.
     */
    public void resetBackoff() {
        heartbeatBackoff = 0;
        HeartbeatManager.getInstance().refresh();
    }

    /**
     * Five seconds above the current configured interval, so with heartbeatSeconds 15 and no
     * backoff it gives 20; without a server heartbeat it gives DEFAULT_ALARM_DELAY.
     */
    public int getAlarmDelay() {
        String TAG = StringResolver._se_v1("").intern() + heartbeatBackoff;
        Logger2.debug(StringResolver._se_v1("").intern(), TAG);
        if (heartbeatSeconds > 0) return heartbeatBackoff == 0 ? heartbeatSeconds + 5 : heartbeatBackoff + 5;
        return JConstants.DEFAULT_ALARM_DELAY;
    }
}
