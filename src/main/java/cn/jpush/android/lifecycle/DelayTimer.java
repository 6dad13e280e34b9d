package cn.jpush.android.lifecycle;

import android.os.Handler;
import android.os.Looper;

// Calls its listener once the delay has passed; the period is the step at which it checks.
public class DelayTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable tick;

    public void schedule(final TimerListener listener, final long delayMs, final long periodMs) {
        cancel();
        final long due = System.currentTimeMillis() + delayMs;
        tick = new Runnable() {
            @Override
            public void run() {
                long left = due - System.currentTimeMillis();
                if (left > 0) {
                    handler.postDelayed(this, Math.min(left, periodMs > 0 ? periodMs : left));
                    return;
                }
                tick = null;
                listener.onTick();
            }
        };
        handler.postDelayed(tick, Math.min(delayMs, periodMs > 0 ? periodMs : delayMs));
    }

    public void cancel() {
        if (tick != null) {
            handler.removeCallbacks(tick);
            tick = null;
        }
    }

    public interface TimerListener {
        void onTick();
    }
}
