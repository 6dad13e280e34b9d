/*
 * Queues, dispatches and delays actions for a PushMessage. processMessage either runs an
 * ActionManager2.ActionTask on JCoreHelper's executor or parks the message in PrefsReader, and
 * runPendingTasks later takes that queue one message per call. sendDelayedAction turns the message
 * into JSON in a Bundle and posts it to a lazily created main-looper handler. The handler's
 * handleMessage parses the JSON back and maps the message code onto an ActionManager2 call. The
 * singleton and its one handler are shared by every caller in the process.
 */
package cn.jpush.android.dispatch2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.r.ActionManager2;
import cn.jpush.android.cache2.MessageStore;
import cn.jpush.android.cache2.PushMessage;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.notification.ActionRouter;
import cn.jpush.android.popup.PopupConfigs;
import cn.jpush.android.prefs2.PrefsReader;

public class ActionDispatcher {

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile ActionDispatcher instance;

    /**
     * Created on first use by getHandler; every delayed action goes through this one handler, so
     * hasMessages and removeMessages see all pending actions.
     */
    private DispatchHandler handler;

    public static ActionDispatcher getInstance() {
        if (instance == null) {
            synchronized (ActionDispatcher.class) {
                if (instance == null) {
                    instance = new ActionDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so concurrent first calls build only one handler. After a logged failure,
     * creation is tried a second time; if that also throws, the field stays null and creation is
     * tried again on a later call.
     */
    private synchronized Handler getHandler() {
        if (handler == null) {
            try {
                handler = new DispatchHandler(Looper.getMainLooper());
            } catch (Throwable t1) {
                Logger.w(StringResolver._se_v1("").intern(),
                        StringResolver._se_v1("").intern() + t1.getMessage());
                try {
                    handler = new DispatchHandler(Looper.getMainLooper());
                } catch (Throwable ignored) {
                }
            }
        }
        return handler;
    }

    public void runPendingTasks(Context context) {
        // Only the count is checked here; at most one queued message is polled and run per call,
        // so several queued messages take several calls.
        int pendingCount = PrefsReader.size(context);
        String tag = StringResolver._se_v1("").intern();
        if (pendingCount <= 0) {
            Logger.d(tag, StringResolver._se_v1("").intern());
            return;
        }

        // poll can still give null, in which case nothing is submitted.
        PushMessage message = PrefsReader.poll(context);
        if (message != null) {
            Logger.d(tag, StringResolver._se_v1("").intern());
            JCoreHelper.majorExecutor(context, tag, new ActionManager2.ActionTask(context, message));
        }
    }

    public void processMessage(Context context, PushMessage message) {
        // When this check returns false, the message is stored in PrefsReader for a later
        // runPendingTasks call instead of being run now.
        boolean appReady = cn.jpush.android.ac.a_2.i(context);
        String tag = StringResolver._se_v1("").intern();
        if (!appReady) {
            Logger.d(tag, StringResolver._se_v1("").intern());
            PrefsReader.add(context, message);
        } else {
            JCoreHelper.majorExecutor(context, tag, new ActionManager2.ActionTask(context, message));
        }
    }

    public void scheduleAction(Context context, PushMessage message, int actionCode) {
        sendDelayedAction(context, message, actionCode);
    }

    /**
     * No Intent is supplied, so ActionRouter gets only the deep link and the message.
     */
    public void routeMessage(Context context, PushMessage message, String deepLink) {
        ActionRouter.sendAction(context, deepLink, message, (Intent) null);
    }

    public void handleAction(Context context, String target) {
        ActionManager2.getInstance().routeActions(context, target);
    }

    public void storeMessage(Context context, PushMessage message) {
        // A null context or message is ignored without logging; otherwise the message goes to
        // MessageStore.processPush.
        if (context != null && message != null) {
            Logger.d(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            MessageStore.processPush(context, message);
        }
    }

    public void sendDelayedAction(Context context, PushMessage message, int actionCode) {
        String tag = StringResolver._se_v1("").intern();
        try {
            // Codes 1002 and 1003 both cancel any pending 1002, so a newer 1002 or a 1003 replaces
            // a queued 1002; 1001 and 1004 leave pending messages alone.
            if ((actionCode == 1003 || actionCode == 1002)
                    && getHandler().hasMessages(1002)) {
                Logger.d(tag, StringResolver._se_v1("").intern());
                getHandler().removeMessages(1002);
            }

            // Only code 1002 gets a delay: delaySeconds is converted to milliseconds and passed
            // through PopupConfigs.computeDelay, e.g. delaySeconds 3 goes in as 3000. A null
            // message gives a base of 0, and every other code is posted at once.
            long delayMs = 0L;
            long baseDelay = message == null ? 0L : message.delaySeconds;
            if (actionCode == 1002) {
                delayMs = PopupConfigs.computeDelay(context, baseDelay * 1000L);
            }

            Bundle data = new Bundle();
            // A null message is sent as an empty string, which handleMessage turns back into a
            // null PushMessage.
            data.putString(StringResolver._se_v1("").intern(), message != null ? message.toJsonString() : "");

            Message msg = new Message();
            msg.what = actionCode;
            // arg1 carries the computed delay narrowed to int; handleMessage does not read it.
            msg.arg1 = (int) delayMs;
            msg.setData(data);
            getHandler().sendMessageDelayed(msg, delayMs);
            Logger.dd(tag, "" + delayMs + "" + actionCode);
        } catch (Throwable e1) {
            // Any Throwable here is logged and the action is dropped rather than propagated to the
            // caller.
            Logger.w(tag, "" + e1.getMessage());
        }
    }

    /**
     * Uses the same JSON bundle layout as sendDelayedAction but hands it to
     * JCoreHelper.runActionWithService under the given service name; a null context does nothing.
     */
    public void runWithService(Context context, PushMessage message, String serviceName) {
        if (context != null) {
            Bundle data = new Bundle();
            String json = message != null ? message.toJsonString() : "";
            data.putString(StringResolver._se_v1("").intern(), json);
            JCoreHelper.runActionWithService(context,
                    StringResolver._se_v1("").intern(), serviceName, data);
        }
    }

    /**
     * Bound to the main looper, so ActionManager2 calls from delayed actions run on the main
     * thread; static, so it holds no reference to the dispatcher.
     */
    static class DispatchHandler extends Handler {

        public DispatchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            String tag = StringResolver._se_v1("").intern();
            super.handleMessage(msg);
            try {
                Logger.d(tag, StringResolver._se_v1("").intern() + msg.what);
                Bundle data = msg.getData();
                PushMessage message = null;
                if (data != null) {
                    String json = data.getString(StringResolver._se_v1("").intern());
                    if (!TextUtils.isEmpty(json)) {
                        message = PushMessage.fromJson(json);
                    }
                }

                // Uses the stored application context, since the Bundle cannot carry the caller's
                // context.
                Context appCtx = JPushConstants.mApplicationContext;
                // 1001 calls show, 1002 tryShow, 1003 dismiss without the message, 1004 syncWith;
                // any other code is only logged. The message may be null when the bundle held no
                // JSON.
                switch (msg.what) {
                    case 1001:
                        ActionManager2.getInstance().show(appCtx, message);
                        break;
                    case 1002:
                        ActionManager2.getInstance().tryShow(appCtx, message);
                        break;
                    case 1003:
                        ActionManager2.getInstance().dismiss(appCtx);
                        break;
                    case 1004:
                        ActionManager2.getInstance().syncWith(appCtx, message);
                        break;
                }
            } catch (Throwable e) {
                // Parse or action failures are logged here so they do not escape into the main
                // looper.
                Logger.w(tag, StringResolver._se_v1("").intern() + e.getMessage());
            }
        }
    }
}
