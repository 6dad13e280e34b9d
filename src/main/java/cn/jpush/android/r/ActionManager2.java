/*
 * Runs a single in-app web popup for push messages through one lazily created shared instance.
 * show builds a WebViewController from the orientation layout config, loads it and starts a
 * timeout timer. handleEvent stops that timer and either tears down with a report or posts delayed
 * action 1002 to ActionDispatcher. tryShow attaches the current popup to the tracked activity and
 * reports 1600 on success. Failures go through fail, which can report a code, dispatch follow-up
 * actions and tear down; teardown via stopAndDismiss stops the timer and only touches the window
 * on the main thread.
 */
package cn.jpush.android.r;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.cache2.PushMessage;
import cn.jpush.android.dispatch2.ActionDispatcher;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.popup.WebViewController;
import cn.jpush.android.popup.PopupWindowHelper;
import cn.jpush.android.lifecycle.DelayTimer;

/**
 * Registered as the popup's listener in show and unregistered in dismissNow, so onShow and onTouch
 * only arrive from the controller currently held in popup.
 */
public class ActionManager2 implements WebViewController.PopupListener {

    /**
     * The one controller loaded or shown; show replaces it once hasPopup is false, and dismissNow
     * sets it to null.
     */
    private WebViewController popup;
    /**
     * startTimer cancels the previous timer before replacing it, so at most one countdown stays
     * active.
     */
    private DelayTimer timer;
    /**
     * Created with the instance and never reassigned in this class; the null checks below still
     * guard it.
     */
    private PopupWindowHelper windowHelper = new PopupWindowHelper();

    /**
     * volatile lets a thread that skips the lock in getInstance see a fully constructed object.
     */
    private static volatile ActionManager2 instance = null;

    /**
     * The first check avoids locking once the instance exists; the second, inside the lock, stops
     * two racing threads from each creating one.
     */
    public static ActionManager2 getInstance() {
        if (instance == null) {
            synchronized (ActionManager2.class) {
                if (instance == null) {
                    instance = new ActionManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Reporting and dispatching need a non-null message and a positive code, but teardown depends
     * only on del; tryShow with a null message therefore reports nothing yet still dismisses.
     */
    private void fail(Context context, int errorCode, PushMessage message, boolean del) {
        if (message != null && errorCode > 0) {
            dispatchAction(context, message, false);
            cn.jpush.android.helper.ErrorReporter.report(message.msgId, errorCode, context);
        }
        if (del) {
            stopAndDismiss(context);
        }
    }

    /**
     * The field is not cleared; startTimer overwrites it with a fresh timer.
     */
    private void stopTimer() {
        if (timer != null) {
            Logger.d(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            timer.cancel();
        }
    }

    /**
     * The window must be removed on the main thread; from any other thread a delayed action 1003
     * with no message is posted instead. Errors are logged, never rethrown.
     */
    private void stopAndDismiss(Context context) {
        try {
            stopTimer();
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                dismissNow(context);
            } else {
                ActionDispatcher.getInstance().sendDelayedAction(context, null, 1003);
            }
        } catch (Throwable x) {
            String msg = StringResolver._se_v1("").intern() + x.getMessage();
            Logger.w(StringResolver._se_v1("").intern(), msg);
        }
    }

    /**
     * Runs on the calling thread. The listener is cleared before the reference is dropped so the
     * old controller can no longer call back into this manager.
     */
    private void dismissNow(Context context) {
        String t = StringResolver._se_v1("").intern();
        if (windowHelper == null) {
            String msg = StringResolver._se_v1("").intern();
            Logger.d(t, msg);
            return;
        }
        try {
            windowHelper.dismiss(context, popup);
            popup.setListener((WebViewController.PopupListener) null);
            popup = null;
            String msg = StringResolver._se_v1("").intern();
            Logger.d(t, msg);
        } catch (Throwable x) {
            String msg = StringResolver._se_v1("").intern() + x.getMessage();
            Logger.w(t, msg);
        }
    }

    /**
     * Type 104 messages always go to runWithService; with checkShow false the foreground-gated
     * dispatch runs as well, so a type 104 message can reach runWithService twice. tryShow passes
     * true, while fail and ActionTask pass false.
     */
    private static void dispatchAction(Context context, PushMessage message, boolean checkShow) {
        String t = StringResolver._se_v1("").intern();
        if (context == null || message == null) {
            String msg = StringResolver._se_v1("").intern() + context;
            Logger.w(t, msg);
            return;
        }
        if (message.inAppType == 104) {
            String msg = StringResolver._se_v1("").intern() + message.inAppType + StringResolver._se_v1("").intern() +
                    cn.jpush.android.ac.a_2.c(context);
            Logger.d(t, msg);
            ActionDispatcher.getInstance().runWithService(context, message, StringResolver._se_v1("").intern());
        }
        if (!checkShow) {
            dispatchIfForeground(context, message);
        }
    }

    /**
     * True only when the helper reports the held popup as showing; show, syncWith and onVisibility
     * use it to decide whether a popup is live.
     */
    private boolean hasPopup() {
        return windowHelper != null && windowHelper.isShowing(popup);
    }

    /**
     * Forwards the message to runWithService only when cn.jpush.android.ac.a_2.i returns true for
     * the context; null inputs are logged and dropped.
     */
    private static void dispatchIfForeground(Context context, PushMessage message) {
        if (context == null || message == null) {
            String msg = StringResolver._se_v1("").intern() + context;
            Logger.w(StringResolver._se_v1("").intern(), msg);
            return;
        }
        if (cn.jpush.android.ac.a_2.i(context)) {
            ActionDispatcher.getInstance().runWithService(context, message, StringResolver._se_v1("").intern());
        }
    }

    /**
     * Cancels any earlier countdown first. When onTick fires it reports 1604 and tears down, and
     * that teardown calls stopTimer on whichever timer is current.
     */
    private void startTimer(final Context context, final PushMessage message) {
        Logger.d(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        stopTimer();
        timer = new DelayTimer();
        // Gives up on the popup when the timer runs out.
        timer.schedule(new DelayTimer.TimerListener() {
            @Override
            public void onTick() {
                Logger.ww(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
                // If onTick runs off the main thread, stopAndDismiss posts the dismissal rather
                // than touching the window directly.
                fail(context, 1604, message, true);
            }
        }, 10000L, 1000L);
    }

    /**
     * Checks run in order and stop at the first failure: null inputs fail without a report, a due
     * message reports 1603, and a resource that cannot be prepared reports 1604.
     */
    private static boolean checkPrepared(Context context, PushMessage message) {
        String t = StringResolver._se_v1("").intern();
        if (context == null || message == null) {
            Logger.w(t, StringResolver._se_v1("").intern());
            return false;
        }
        if (cn.jpush.android.popup.PopupConfigs.isDue(message)) {
            Logger.ww(t, StringResolver._se_v1("").intern());
            cn.jpush.android.helper.ErrorReporter.report(message.msgId, 1603, context);
            return false;
        }
        if (cn.jpush.android.popup.ResourceCache.prepareResource(context, message) == null) {
            Logger.ww(t, StringResolver._se_v1("").intern());
            cn.jpush.android.helper.ErrorReporter.report(message.msgId, 1604, context);
            return false;
        }
        return true;
    }

    /**
     * Unlike stopAndDismiss this neither cancels the timer nor checks the thread, so it belongs on
     * the main thread.
     */
    public void dismiss(Context context) {
        if (context == null) {
            return;
        }
        dismissNow(context);
    }

    @Override
    public void onShow(Context context, View view) {
    }

    /**
     * The page message is read before stopAndDismiss, because dismissNow sets popup to null.
     */
    @Override
    public void onTouch(Context context, View view, Object object) {
        String msg = StringResolver._se_v1("").intern();
        Logger.dd(StringResolver._se_v1("").intern(), msg);
        // A local copy keeps the null check and the getPageInfo call on the same object.
        WebViewController wvController = popup;
        if (wvController != null) {
            PushMessage message = wvController.getPageInfo();
            dispatchIfForeground(context, message);
        }
        stopAndDismiss(context);
    }

    /**
     * Routes a prepared message to ActionDispatcher; an unprepared one falls back to
     * dispatchAction with checkShow false. Any error is caught and logged.
     */
    public static class ActionTask extends cn.jpush.android.appinfo.CrashGuardTask {
        Context context;
        PushMessage message;

        public ActionTask(Context context, PushMessage message) {
            this.context = context;
            this.message = message;
        }

        @Override
        public void execute() {
            try {
                if (checkPrepared(context, message)) {
                    ActionDispatcher.getInstance().routeMessage(context, message,
                            StringResolver._se_v1("").intern());
                } else {
                    dispatchAction(context, message, false);
                }
            } catch (Throwable x) {
                String msg = StringResolver._se_v1("").intern() + x.getMessage();
                Logger.ww(StringResolver._se_v1("").intern(), msg);
            }
        }
    }

    /**
     * Configs are cached first. A popup that is already showing is not replaced: the new message
     * goes to runWithService. A missing layout config fails without teardown, as nothing was
     * created yet.
     */
    public void show(Context context, PushMessage message) {
        String t = StringResolver._se_v1("").intern();
        String msg = StringResolver._se_v1("").intern();
        Logger.dd(msg, t);
        if (context == null || message == null) {
            String m = StringResolver._se_v1("").intern() + context;
            Logger.w(msg, m);
            return;
        }
        try {
            cn.jpush.android.popup.PopupConfigs.cacheConfigs(context, message);
            if (hasPopup()) {
                ActionDispatcher.getInstance().runWithService(context, message,
                        StringResolver._se_v1("").intern());
                Logger.d(msg, StringResolver._se_v1("").intern());
                return;
            }
            cn.jpush.android.window.WindowLayoutConfig wlc = cn.jpush.android.popup.PopupConfigs.getConfigForOrientation(context);
            if (wlc == null) {
                fail(context, 1604, message, false);
                Logger.w(msg, StringResolver._se_v1("").intern());
                return;
            }
            // The field is assigned before load, so after a failed load the unloaded controller
            // stays in popup with no listener set.
            popup = new WebViewController(wlc, message);
            if (popup.load(context)) {
                startTimer(context, message);
                popup.setListener(this);
                Logger.dd(msg, StringResolver._se_v1("").intern());
            } else {
                fail(context, 1604, message, false);
                Logger.ww(msg, StringResolver._se_v1("").intern());
            }
        } catch (Throwable x) {
            fail(context, 1604, message, false);
            Logger.w(msg, StringResolver._se_v1("").intern() + x.getMessage());
        }
    }

    /**
     * The timer is stopped on both paths. A null input or a false success tears down with 1604;
     * otherwise delayed action 1002 is posted with the message.
     */
    public void handleEvent(Context context, PushMessage message, boolean success) {
        stopTimer();
        String t = StringResolver._se_v1("").intern();
        if (context == null || message == null || !success) {
            fail(context, 1604, message, true);
            String msg = StringResolver._se_v1("").intern();
            Logger.w(t, msg);
            msg = StringResolver._se_v1("").intern() + context + StringResolver._se_v1("").intern() + message +
                    StringResolver._se_v1("").intern() + success;
            Logger.d(t, msg);
        } else {
            String msg = StringResolver._se_v1("").intern();
            Logger.dd(t, msg);
            ActionDispatcher.getInstance().sendDelayedAction(context, message, 1002);
        }
    }

    /**
     * Tears down only when a popup is held, the helper matches messageId as its owner and the
     * helper holds the popup's view.
     */
    public void cancelIfMatched(Context context, String messageId) {
        if (context == null) {
            return;
        }
        if (windowHelper != null && popup != null && windowHelper.isOwnedBy(messageId) &&
                windowHelper.hasView(popup)) {
            String msg = StringResolver._se_v1("").intern() + messageId;
            Logger.d(StringResolver._se_v1("").intern(), msg);
            stopAndDismiss(context);
        }
    }

    /**
     * When visibility returns and nothing is showing, runWithService is called with no message.
     */
    public void onVisibility(Context context, boolean visible) {
        if (visible && !hasPopup()) {
            String msg = StringResolver._se_v1("").intern();
            Logger.d(msg, StringResolver._se_v1("").intern());
            ActionDispatcher.getInstance().runWithService(context, null, StringResolver._se_v1("").intern());
        }
    }

    /**
     * Each failed check tears down through fail. A message matched by NotiCache.checkCancelMatch
     * reports 1602 rather than 1604. On success 1600 is reported, dispatchAction runs with
     * checkShow true so only the type 104 branch can act, and the message's dwellTime is stored as
     * the show time.
     */
    public void tryShow(Context context, PushMessage message) {
        String t = StringResolver._se_v1("").intern();
        try {
            if (context == null || message == null) {
                String msg_x = StringResolver._se_v1("").intern() + context;
                Logger.w(t, msg_x);
                fail(context, 1604, message, true);
                return;
            }
            if (!cn.jpush.android.ac.a_2.i(context)) {
                String msg_x = StringResolver._se_v1("").intern();
                Logger.ww(t, msg_x);
                fail(context, 1604, message, true);
                return;
            }
            if (cn.jpush.android.notification.NotiCache.checkCancelMatch(context, message.msgId, "")) {
                String msg_x = StringResolver._se_v1("").intern();
                Logger.dd(t, msg_x);
                fail(context, 1602, message, true);
                return;
            }
            Activity activity = cn.jpush.android.lifecycle.ActivityTracker.getCurrentActivity(context);
            if (activity != null && windowHelper.show(activity, popup)) {
                String msg_x = StringResolver._se_v1("").intern();
                Logger.dd(t, msg_x);
                cn.jpush.android.helper.ErrorReporter.report(message.msgId, 1600, context);
                dispatchAction(context, message, true);
                cn.jpush.android.popup.PopupConfigs.storeShowTime(context, message.dwellTime);
            } else {
                String msg_x = StringResolver._se_v1("").intern();
                Logger.ww(t, msg_x);
                fail(context, 1604, message, true);
            }
        } catch (Throwable x) {
            fail(context, 1604, message, true);
            String msg = StringResolver._se_v1("").intern() + x.getMessage();
            Logger.ww(t, msg);
        }
    }

    /**
     * Each non-empty part is either reported as cancelled with 1602 or sent through ActionRouter
     * as a new PushMessage that carries only msgId and no Intent.
     */
    public void routeActions(Context context, String actions) {
        if (context == null || TextUtils.isEmpty(actions)) {
            String msg = StringResolver._se_v1("").intern() + actions;
            Logger.w(StringResolver._se_v1("").intern(), msg);
            return;
        }
        String[] array = actions.split(StringResolver._se_v1("").intern());
        for (String id : array) {
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            if (cn.jpush.android.notification.NotiCache.isCancelled(context, id)) {
                // When the split yields exactly two parts, every cancelled entry is reported under
                // the second part; for parts a and b with a cancelled, b is reported.
                if (array.length == 2) {
                    id = array[1];
                }
                cn.jpush.android.helper.ErrorReporter.report(id, 1602, context);
            } else {
                PushMessage m = new PushMessage();
                m.msgId = id;
                cn.jpush.android.notification.ActionRouter.sendAction(context, StringResolver._se_v1("").intern(), m, (Intent) null);
            }
        }
    }

    /**
     * Acts only while a popup is showing and its page message has the same id; TextUtils.equals
     * treats two null ids as equal. A match posts delayed action 1003 with the popup's own
     * message.
     */
    public void syncWith(Context context, PushMessage message) {
        if (context == null || message == null) {
            return;
        }
        String messageId = message.msgId;
        if (!hasPopup()) {
            return;
        }
        WebViewController wvController = popup;
        if (wvController == null) {
            return;
        }
        PushMessage wvMessage = wvController.getPageInfo();
        if (wvMessage == null) {
            return;
        }
        String msg = StringResolver._se_v1("").intern() + messageId + StringResolver._se_v1("").intern() +
                wvMessage.msgId;
        Logger.d(StringResolver._se_v1("").intern(), msg);
        if (TextUtils.equals(messageId, wvMessage.msgId)) {
            ActionDispatcher.getInstance().sendDelayedAction(context, wvMessage, 1003);
        }
    }

    /**
     * The message is stored only when both inputs are non-null, but teardown runs either way.
     */
    public void store(Context context, PushMessage message) {
        String t = StringResolver._se_v1("").intern();
        String msg = StringResolver._se_v1("").intern();
        Logger.dd(msg, t);
        if (message == null || context == null) {
            String m = StringResolver._se_v1("").intern() + context;
            Logger.ww(msg, m);
        } else {
            ActionDispatcher.getInstance().storeMessage(context, message);
        }
        stopAndDismiss(context);
    }
}
