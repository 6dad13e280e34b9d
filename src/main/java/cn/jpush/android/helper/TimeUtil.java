package cn.jpush.android.helper;

import java.util.concurrent.atomic.AtomicLong;

// Request ids: from the clock, but each one above the last, so no two requests share one.
public class TimeUtil {
    private static final AtomicLong last = new AtomicLong();

    public static long now() {
        long now = System.currentTimeMillis();
        long prev;
        do {
            prev = last.get();
            if (now <= prev) {
                now = prev + 1;
            }
        } while (!last.compareAndSet(prev, now));
        return now;
    }

    public static long nextRequestId() {
        return now();
    }
}
