/*
 * Watches two screen-related broadcasts in the application's main process and, after a short quiet
 * period, reports whether the user is active, meaning the screen is on and the keyguard is not
 * restricting input. registerScreenReceiver sets up, at most once per process, a static
 * main-looper handler and a receiver guarded by a permission built from the package name and
 * CoreBootstrap.channelName. Each broadcast restarts a 2000 ms timer on that handler. When the
 * timer fires, the handler calls reportScreenState, which reads PowerManager and KeyguardManager,
 * adds common fields through ReportHelper and sends the event. The handler and the registration
 * flag are static state written only inside the synchronized register method.
 */
package cn.jiguang.screen;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.appinfo3.PackageHelper;
import cn.jiguang.core2.ReportHelper;
import cn.jiguang.receiver.ReceiverHelper;
import cn.jiguang.log2.Logger2;
import cn.jiguang.startup.CoreBootstrap;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenStateReporter {
    /**
     * 收到广播后延时上报屏幕状态,单位毫秒
     */
    private static final int REPORT_DELAY_MILLS = 2000;
    /**
     * 延时上报消息
     */
    private static final int MESSAGE_REPORT = 1;
    /**
     * 延时上报Handler
     */
    private static Handler messageHandler;
    /**
     * 广播Receiver是否已经注册
     */
    private static boolean receiverRegistered = false;

    /**
     * 在主进程中注册广播接收器
     */
    public synchronized static void registerScreenReceiver(Context context) {
        try {
            // Only the process whose name equals the package name goes on; other processes of the
            // app register nothing.
            boolean inMainProcess = context.getPackageName().equals(PackageHelper.getProcessName(context));
            Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + inMainProcess);
            if (!inMainProcess) {
                return;
            }
            if (receiverRegistered) {
                return;
            }
            // The flag is set before anything is registered, so later calls return at the check
            // above whatever happens below.
            receiverRegistered = true;
            messageHandler = new DelayedReportHandler(context);
            // Passed to ReceiverHelper as the broadcast permission for this receiver.
            String broadcastPermission = context.getPackageName() + CoreBootstrap.channelName;
            IntentFilter screenIntentFilter = new IntentFilter();
            screenIntentFilter.addAction(StringResolver._se_v1("").intern());
            screenIntentFilter.addAction(StringResolver._se_v1("").intern());
            ReceiverHelper.registerReceiver(context, new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A null intent is ignored and does not restart the timer.
                    if (intent == null) return;
                    try {
                        String action = intent.getAction();
                        Logger2.debug("", StringResolver._se_v1("").intern() + action);
                        if (messageHandler != null) {
                            // 合并短时间内的多次广播，只延时上报一次
                            messageHandler.removeMessages(MESSAGE_REPORT);
                            // For example, broadcasts at t=0 and t=1500 ms give a single report at
                            // about t=3500 ms.
                            messageHandler.sendEmptyMessageDelayed(MESSAGE_REPORT, REPORT_DELAY_MILLS);
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }, screenIntentFilter, broadcastPermission, null);
        } catch (Throwable ignored) {
        }
    }

    private static void reportScreenState(Context context) throws JSONException {
        PowerManager pm = (PowerManager) context.getSystemService(StringResolver._se_v1("").intern());
        boolean isScreenOn = pm.isScreenOn();
        Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + isScreenOn);

        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(StringResolver._se_v1("").intern());
        boolean inKeyguardRestrictedInputMode = mKeyguardManager.inKeyguardRestrictedInputMode();// 如果为true，则表示屏幕“locked”
        Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + inKeyguardRestrictedInputMode);

        // A lit but locked screen gives false, as does a screen that is off.
        boolean userInActive = isScreenOn && !inKeyguardRestrictedInputMode;
        Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + (userInActive ? StringResolver._se_v1("").intern() : StringResolver._se_v1("").intern()));

        JSONObject content = new JSONObject();
        // buffer, not content, is what gets logged and sent; the active flag is written into
        // content after the common fields are added.
        JSONObject buffer = ReportHelper.putCommonFields(context, content, StringResolver._se_v1("").intern());
        content.put(StringResolver._se_v1("").intern(), userInActive);
        Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + buffer);
        ReportHelper.reportEvent(context, buffer);
    }

    /**
     * Bound to the main looper, so delayed reports run on the main thread whichever thread
     * registered; it keeps the application context rather than the caller's context.
     */
    private static class DelayedReportHandler extends Handler {
        private Context context;

        public DelayedReportHandler(Context context) {
            super(Looper.getMainLooper());
            this.context = context.getApplicationContext();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any failure in reporting, including JSONException, is swallowed so that one failed
            // report does not propagate out of handleMessage.
            try {
                if (MESSAGE_REPORT == msg.what) {
                    reportScreenState(context);
                }
            } catch (Throwable ignored) {
            }
        }
    }
}
