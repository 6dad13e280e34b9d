/*
 * Static helpers that move a view's translation and alpha through its ViewPropertyAnimator and
 * report the end of a move to an optional callback. Both methods log a warning and return when the
 * view is null. Exceptions thrown by the callback are swallowed, so they never escape an animation
 * callback.
 */
package cn.jpush.android.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Point;
import android.view.View;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.helper.Logger;

public class ViewAnimator {
    /**
     * Points are translation offsets from the view's laid-out position, not screen coordinates.
     * The listener runs from onAnimationEnd.
     */
    public static void slideTo(final View view, final Point point, final long duration, final AnimationEndListener listener) {
        if (view == null) {
            Logger.w(StringResolver._se_v1("") .intern(), StringResolver._se_v1("").intern());
            return;
        } else {
            view.animate().translationX((float) point.x).translationY((float) point.y).setDuration(duration).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    try {
                        if (listener != null) {
                            listener.onEnd();
                        }
                    } catch (Throwable throwable) {
                    }
                }
            });
        }
    }

    public static void fadeSlideIn(final View view, final Point from, final Point to, final long duration, final AnimationEndListener listener) {
        if (view == null) {
            Logger.w(StringResolver._se_v1("") .intern(), StringResolver._se_v1("").intern());
            return;
        } else {
            // Start fully transparent
            view.setAlpha(0);
            // Jump to the start position almost instantly
            view.animate().translationX((float) from.x).translationY((float) from.y).setDuration(10).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Clearing the listener on the final move matters because view.animate()
                    // returns the same animator for this view. Without that, this callback would
                    // fire again when the final move ends and restart the sequence.
                    try {
                        // When the first move completes, do the final one
                        view.animate().translationX((float) to.x).translationY((float) to.y).alpha(1).setDuration(duration)
                            .setListener(null);
                        // The listener is called as soon as the final move starts, so callers hear
                        // about it roughly one duration before the view arrives.
                        if (listener != null) {
                            listener.onEnd();
                        }
                    } catch (Throwable throwable) {
                    }
                }
            });
        }
    }

    public static interface AnimationEndListener {
        public void onEnd();

    }

}
