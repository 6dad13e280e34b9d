/*
 * Throttles repeated events per key using a process-wide map that stores the time and count of
 * each key's last allowed call. Both shorter overloads fill in defaults and delegate to the
 * three-argument check.
 */
package cn.jiguang.device;

import android.util.Pair;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log3.Logger2;

import java.util.HashMap;

public class RateLimiter
{
    /**
     * Entries are keyed by the equals and hashCode of who and are never removed.
     */
    private static HashMap<Object, Pair<Long, Integer>> lastHits = new HashMap();

    public static boolean isThrottled(Object who)
    {
        return isThrottled(who, 0L);
    }

    public static boolean isThrottled(Object who, long duration)
    {
        return isThrottled(who, duration, 0);
    }

    /**
     * Returns true if who was last recorded within duration or has reached maxHits;
     * otherwise records the current time and increments its hit count.
     */
    public static boolean isThrottled(Object who, long duration, int maxHits)
    {
        String TAG = StringResolver.resolve("").intern();
        // Non-positive arguments select defaults: a one-hour window (3600000 ms) and
        // Integer.MAX_VALUE hits, which makes the count limit practically unreachable.
        if (duration <= 0L)
        {
            duration = 3600000L;
        }
        if (maxHits <= 0)
        {
            maxHits = 2147483647;
        }
        try
        {
            long currentTime = System.currentTimeMillis();
            Pair info = lastHits.containsKey(who) ? lastHits.get(who) : null;
            long lastHitTime = 0L;
            int hits = 0;
            if (info != null)
            {
                lastHitTime = ((Long) info.first).longValue();
                hits = ((Integer) info.second).intValue();
                // abs makes a clock that moved backward count by the size of the jump.
                long elapsed = Math.abs(currentTime - lastHitTime);
                Logger2.debug(TAG, StringResolver.resolve("").intern() + who + StringResolver.resolve(
                        "").intern() + duration + StringResolver.resolve(""
                        ).intern() + elapsed + StringResolver.resolve(""
                        ).intern() + maxHits + StringResolver.resolve(
                        "").intern() + hits);
                // A throttled call leaves the entry unchanged, so the window runs from the last
                // allowed call. With duration 1000 and maxHits 2, calls at 0 and 1500 pass and a
                // call at 500 is throttled; every later call is also throttled, because hits stays
                // at 2.
                if (elapsed <= duration || hits >= maxHits)
                {
                    return true;
                }
            }
            info = new Pair<>(Long.valueOf(currentTime), Integer.valueOf(hits + 1));
            lastHits.put(who, info);
        }
        catch (Throwable t)
        {
            // An exception counts as not throttled.
            Logger2.warn(TAG, StringResolver.resolve("").intern() + t.getMessage());
        }
        return false;
    }
}
