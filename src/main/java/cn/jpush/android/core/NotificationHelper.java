package cn.jpush.android.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.push.asus.PushMessageReceiver;
import cn.jpush.android.log.LogPrinter;
import cn.jpush.android.log.Logger2;
import cn.jpush.android.manifest.ComponentUtil;
import cn.jpush.android.prefs.SpStore;
import cn.jpush.android.service.BasePushClient;
import cn.jpush.android.service.PushServiceClient;
import cn.jpush.android.service.ServiceChecker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * Initializes the reporter and the default notification channel once, and
 * sends reports through the reporter on a single background thread.
 */
public final class NotificationHelper {
    public static Context appContext;
    public static String packageName = null;
    public static String tag;
    public static boolean ready = false;
    static BasePushClient reporter;
    public static String permission = StringResolver._se_v1("").intern();
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    private static String receiverClassName;
    private static Boolean channelReady;
    private static AtomicLong sequenceCounter = new AtomicLong(0);

    /**
     * @return the next sequence number; the counter restarts from zero once it
     *         reaches {@link Long#MAX_VALUE}.
     */
    public static long nextSequence() {
        long next = sequenceCounter.incrementAndGet();
        if (next == Long.MAX_VALUE) {
            sequenceCounter.set(0);
        }
        return next;
    }

    /**
     * Schedules {@link #sendReport(String, long, JSONObject)} to run off the main thread.
     * @param context the {@link Context} used for initialization.
     * @param identifier text forwarded to the reporter.
     * @param sequence sequence number, or a value {@code <= 0} to use the next one.
     * @param details extra data sent with the report, may be {@code null}.
     */
    public static void report(Context context, String identifier,
                               long sequence, JSONObject details) {
        if (!initialize(context)) {
            return;
        }
        executor.execute(new ReportTask(identifier, sequence, details));
    }

    /**
     * Connects the reporter if needed and sends the identifier together with the
     * details, the package name and a sequence number.
     */
    static void sendReport(String identifier, long sequence, JSONObject details) {
        BasePushClient currentReporter = reporter;
        boolean connected = currentReporter != null ? currentReporter.isConnected() : false;
        String logTag = StringResolver._se_v1("").intern();
        if (!connected) {
            Logger2.debugTagged(logTag, StringResolver._se_v1("").intern());
            BasePushClient pendingReporter = reporter;
            if (pendingReporter != null) {
                pendingReporter.bind();
            }
        }
        if (details == null) {
            details = new JSONObject();
        }
        try {
            details.put(StringResolver._se_v1("").intern(), packageName);
            long nextValue = sequence <= 0L ? nextSequence() : sequence;
            details.put(StringResolver._se_v1("").intern(), nextValue);
            String payload = details.toString();
            Logger2.info(logTag, StringResolver._se_v1("").intern() + identifier
                    + StringResolver._se_v1("").intern() + payload);
            BasePushClient targetReporter = reporter;
            if (targetReporter != null) {
                targetReporter.sendMessage(identifier, payload);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * @param context the {@link Context} used for the check.
     * @return whether the service identified by {@link #permission} is available.
     */
    public static boolean hasPermission(Context context) {
        return ServiceChecker.hasService(context, permission);
    }

    /**
     * @param context the {@link Context} used for the lookup.
     * @return the cached class name of the app's {@link PushMessageReceiver}, if found.
     */
    public static String getReceiverName(Context context) {
        String logTag = StringResolver._se_v1("").intern();
        try {
            if (!TextUtils.isEmpty(receiverClassName)) {
                return receiverClassName;
            }

            Intent intent = new Intent();
            intent.setAction(StringResolver._se_v1("").intern());
            intent.setPackage(context.getPackageName());
            ComponentInfo componentInfo = ComponentUtil.findComponent(context, context.getPackageName(), PushMessageReceiver.class);
            if (componentInfo != null) {
                receiverClassName = componentInfo.name;
                String result = StringResolver._se_v1("").intern() + receiverClassName
                        + StringResolver._se_v1("").intern();
                LogPrinter.printLog(StringResolver._se_v1("").intern(), logTag, 4, result);
            }
        } catch (Throwable t) {
            Logger2.errorTagged(logTag, StringResolver._se_v1("").intern() + t.getMessage());
        }
        return receiverClassName;
    }

    /**
     * Sets up the reporter and the default notification channel; the result is cached.
     * @param context the {@link Context} used for initialization.
     * @return {@code true} when initialization succeeded.
     */
    private static boolean initialize(Context context) {
        String channelId = StringResolver._se_v1("").intern();
        Boolean channelCreated = channelReady;
        if (channelCreated != null) {
            return channelCreated;
        }

        String logTag = StringResolver._se_v1("").intern();
        if (context == null) {
            Logger2.warnTagged(logTag, StringResolver._se_v1("").intern());
            return false;
        }

        boolean manufacturerAllowed = ComponentUtil.isManufacturerAllowed(context);
        BasePushClient currentReporter = null;
        String message;
        if (!manufacturerAllowed) {
            message = StringResolver._se_v1("").intern();
            Logger2.error(StringResolver._se_v1("").intern(), message);
        } else {
            boolean hasService = ServiceChecker.hasService(context, permission);
            if (hasService) {
                currentReporter = new PushServiceClient();
            } else {
                message = StringResolver._se_v1("").intern();
                Logger2.error(StringResolver._se_v1("").intern(), message);
            }
        }

        reporter = currentReporter;
        if (currentReporter == null) {
            Logger2.warnTagged(logTag, StringResolver._se_v1("").intern());
            channelReady = Boolean.FALSE;
            return false;
        }

        appContext = context.getApplicationContext();
        packageName = appContext.getPackageName();
        SpStore.init(context);
        try {
            NotificationManager manager = (NotificationManager)
                    context.getSystemService(StringResolver._se_v1("").intern());
            if (Build.VERSION.SDK_INT >= 26 &&
                    manager.getNotificationChannel(channelId) == null) {
                Logger2.debugTagged(logTag, StringResolver._se_v1("").intern());
                NotificationChannel channel = new NotificationChannel(
                        channelId, StringResolver._se_v1("").intern(), NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(channel);
            }
        } catch (Throwable t) {
            Logger2.errorTagged(logTag, StringResolver._se_v1("").intern() + t.getMessage());
        }

        channelReady = Boolean.TRUE;
        return true;
    }
}
