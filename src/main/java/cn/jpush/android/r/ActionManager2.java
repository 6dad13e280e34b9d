package cn.jpush.android.r;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.appinfo.f_2;
import cn.jpush.android.cache2.d_2;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.popup.b_2;
import cn.jpush.android.popup.e_2;
import cn.jpush.android.lifecycle.c_2;

public class ActionManager2 implements b_2.a_2 {

    private b_2 popup;
    private c_2 timer;
    private e_2 windowHelper = new e_2();

    private static volatile ActionManager2 instance = null;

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

    private void fail(Context context, int errorCode, d_2 message, boolean del) {
        if (message != null && errorCode > 0) {
            dispatchAction(context, message, false);
            cn.jpush.android.helper.c_2.a(message.d, errorCode, context);
        }
        if (del) {
            stopAndDismiss(context);
        }
    }

    private void stopTimer() {
        if (timer != null) {
            Logger.d(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            timer.a();
        }
    }

    private void stopAndDismiss(Context context) {
        try {
            stopTimer();
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                dismissNow(context);
            } else {
                cn.jpush.android.t.a_2.a().b(context, null, 1003);
            }
        } catch (Throwable x) {
            String msg = StringResolver._se_v1("").intern() + x.getMessage();
            Logger.w(StringResolver._se_v1("").intern(), msg);
        }
    }

    private void dismissNow(Context context) {
        String t = StringResolver._se_v1("").intern();
        if (windowHelper == null) {
            String msg = StringResolver._se_v1("").intern();
            Logger.d(t, msg);
            return;
        }
        try {
            windowHelper.b(context, popup);
            popup.a((b_2.a_2) null);
            popup = null;
            String msg = StringResolver._se_v1("").intern();
            Logger.d(t, msg);
        } catch (Throwable x) {
            String msg = StringResolver._se_v1("").intern() + x.getMessage();
            Logger.w(t, msg);
        }
    }

    private static void dispatchAction(Context context, d_2 message, boolean checkShow) {
        String t = StringResolver._se_v1("").intern();
        if (context == null || message == null) {
            String msg = StringResolver._se_v1("").intern() + context;
            Logger.w(t, msg);
            return;
        }
        if (message.aw == 104) {
            String msg = StringResolver._se_v1("").intern() + message.aw + StringResolver._se_v1("").intern() +
                    cn.jpush.android.ac.a_2.c(context);
            Logger.d(t, msg);
            cn.jpush.android.t.a_2.a().b(context, message, StringResolver._se_v1("").intern());
        }
        if (!checkShow) {
            dispatchIfForeground(context, message);
        }
    }

    private boolean hasPopup() {
        return windowHelper != null && windowHelper.b(popup);
    }

    private static void dispatchIfForeground(Context context, d_2 message) {
        if (context == null || message == null) {
            String msg = StringResolver._se_v1("").intern() + context;
            Logger.w(StringResolver._se_v1("").intern(), msg);
            return;
        }
        if (cn.jpush.android.ac.a_2.i(context)) {
            cn.jpush.android.t.a_2.a().b(context, message, StringResolver._se_v1("").intern());
        }
    }

    private void startTimer(final Context context, final d_2 message) {
        Logger.d(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        stopTimer();
        timer = new c_2();
        // Gives up on the popup when the timer runs out.
        timer.a(new c_2.a_2() {
            @Override
            public void a() {
                Logger.ww(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
                fail(context, 1604, message, true);
            }
        }, 10000L, 1000L);
    }

    private static boolean checkPrepared(Context context, d_2 message) {
        String t = StringResolver._se_v1("").intern();
        if (context == null || message == null) {
            Logger.w(t, StringResolver._se_v1("").intern());
            return false;
        }
        if (cn.jpush.android.u.c_2.a(message)) {
            Logger.ww(t, StringResolver._se_v1("").intern());
            cn.jpush.android.helper.c_2.a(message.d, 1603, context);
            return false;
        }
        if (cn.jpush.android.u.d_2.a(context, message) == null) {
            Logger.ww(t, StringResolver._se_v1("").intern());
            cn.jpush.android.helper.c_2.a(message.d, 1604, context);
            return false;
        }
        return true;
    }

    public void dismiss(Context context) {
        if (context == null) {
            return;
        }
        dismissNow(context);
    }

    @Override
    public void a(Context context, View view) {
    }

    @Override
    public void a(Context context, View view, Object object) {
        String msg = StringResolver._se_v1("").intern();
        Logger.dd(StringResolver._se_v1("").intern(), msg);
        b_2 wvController = popup;
        if (wvController != null) {
            d_2 message = wvController.a();
            dispatchIfForeground(context, message);
        }
        stopAndDismiss(context);
    }

    public static class ActionTask extends cn.jpush.android.ac.e_2 {
        Context context;
        d_2 message;

        public ActionTask(Context context, d_2 message) {
            this.context = context;
            this.message = message;
        }

        @Override
        public void a() {
            try {
                if (checkPrepared(context, message)) {
                    cn.jpush.android.t.a_2.a().a(context, message,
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

    public void show(Context context, d_2 message) {
        String t = StringResolver._se_v1("").intern();
        String msg = StringResolver._se_v1("").intern();
        Logger.dd(msg, t);
        if (context == null || message == null) {
            String m = StringResolver._se_v1("").intern() + context;
            Logger.w(msg, m);
            return;
        }
        try {
            cn.jpush.android.u.c_2.a(context, message);
            if (hasPopup()) {
                cn.jpush.android.t.a_2.a().b(context, message,
                        StringResolver._se_v1("").intern());
                Logger.d(msg, StringResolver._se_v1("").intern());
                return;
            }
            cn.jpush.android.w.a_2 wlc = cn.jpush.android.u.c_2.a(context);
            if (wlc == null) {
                fail(context, 1604, message, false);
                Logger.w(msg, StringResolver._se_v1("").intern());
                return;
            }
            popup = new b_2(wlc, message);
            if (popup.a(context)) {
                startTimer(context, message);
                popup.a(this);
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

    public void handleEvent(Context context, d_2 message, boolean success) {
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
            cn.jpush.android.t.a_2.a().b(context, message, 1002);
        }
    }

    public void cancelIfMatched(Context context, String messageId) {
        if (context == null) {
            return;
        }
        if (windowHelper != null && popup != null && windowHelper.a(messageId) &&
                windowHelper.a(popup)) {
            String msg = StringResolver._se_v1("").intern() + messageId;
            Logger.d(StringResolver._se_v1("").intern(), msg);
            stopAndDismiss(context);
        }
    }

    public void onVisibility(Context context, boolean visible) {
        if (visible && !hasPopup()) {
            String msg = StringResolver._se_v1("").intern();
            Logger.d(msg, StringResolver._se_v1("").intern());
            cn.jpush.android.t.a_2.a().b(context, null, StringResolver._se_v1("").intern());
        }
    }

    public void tryShow(Context context, d_2 message) {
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
            if (cn.jpush.android.q.d_2.a(context, message.d, "")) {
                String msg_x = StringResolver._se_v1("").intern();
                Logger.dd(t, msg_x);
                fail(context, 1602, message, true);
                return;
            }
            Activity activity = cn.jpush.android.v.a_2.a(context);
            if (activity != null && windowHelper.a(activity, popup)) {
                String msg_x = StringResolver._se_v1("").intern();
                Logger.dd(t, msg_x);
                cn.jpush.android.helper.c_2.a(message.d, 1600, context);
                dispatchAction(context, message, true);
                cn.jpush.android.u.c_2.b(context, message.aY);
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
            if (cn.jpush.android.s.b_2.a(context, id)) {
                if (array.length == 2) {
                    id = array[1];
                }
                cn.jpush.android.helper.c_2.a(id, 1602, context);
            } else {
                d_2 m = new d_2();
                m.d = id;
                cn.jpush.android.q.b_2.a(context, StringResolver._se_v1("").intern(), m, (Intent) null);
            }
        }
    }

    public void syncWith(Context context, d_2 message) {
        if (context == null || message == null) {
            return;
        }
        String messageId = message.d;
        if (!hasPopup()) {
            return;
        }
        b_2 wvController = popup;
        if (wvController == null) {
            return;
        }
        d_2 wvMessage = wvController.a();
        if (wvMessage == null) {
            return;
        }
        String msg = StringResolver._se_v1("").intern() + messageId + StringResolver._se_v1("").intern() +
                wvMessage.d;
        Logger.d(StringResolver._se_v1("").intern(), msg);
        if (TextUtils.equals(messageId, wvMessage.d)) {
            cn.jpush.android.t.a_2.a().b(context, wvMessage, 1003);
        }
    }

    public void store(Context context, d_2 message) {
        String t = StringResolver._se_v1("").intern();
        String msg = StringResolver._se_v1("").intern();
        Logger.dd(msg, t);
        if (message == null || context == null) {
            String m = StringResolver._se_v1("").intern() + context;
            Logger.ww(msg, m);
        } else {
            f_2.a().a(context, message);
        }
        stopAndDismiss(context);
    }
}
