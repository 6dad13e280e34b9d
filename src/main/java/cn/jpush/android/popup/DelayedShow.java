/*
 * Timer callback that ends a shown popup. On a tick it slides the view back up over the configured
 * dismiss duration. When that slide ends, it asks the controller to destroy itself, which also
 * cancels the timer. Any failure is logged rather than thrown.
 */
package cn.jpush.android.popup;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.appinfo.MiscUtils;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.lifecycle.DelayTimer;

class DelayedShow implements DelayTimer.TimerListener {
    final Context context;
    final View view;
    final WebViewController controller;

    DelayedShow(WebViewController controller, Context context, View view) {
        this.controller = controller;
        this.context = context;
        this.view = view;
    }

    @Override
    public void onTick() {
        final String tag = StringResolver._se_v1("") .intern();
        try {
            Logger.d(tag, StringResolver._se_v1("") .intern());
            int dy = MiscUtils.dpToPx(context, 94);
            // The target is straight up by the same 94 dp offset that the popup slides in from, so
            // the popup leaves the way it came.
            final Point to = new Point(0, -dy);
            final long duration = controller.config.getDismissDuration();
            ViewAnimator.slideTo(view, to, duration, new ViewAnimator.AnimationEndListener() {
                @Override
                public void onEnd() {
                    controller.destroy();
                }
            });
        } catch (Throwable throwable) {
            Logger.w(tag, StringResolver._se_v1("") .intern() + throwable.getMessage());
        }
    }
}
