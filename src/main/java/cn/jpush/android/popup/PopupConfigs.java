/*
 * Computes how long a popup must wait before showing and supplies its window layout for the
 * current screen orientation. cacheConfigs builds two layouts from a push message and stores them
 * under the portrait and landscape keys of a static map, which getConfigForOrientation later
 * reads, so caching must happen first. computeDelay combines the time since the app was last
 * active with a remaining show window that storeShowTime writes to preferences and readStoredDelay
 * parses back. isDue compares a message's expiry time with the current clock.
 */
package cn.jpush.android.popup;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.appinfo.DateUtils;
import cn.jpush.android.appinfo.MiscUtils;
import cn.jpush.android.cache2.PushMessage;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.lifecycle.ActivityTracker;
import cn.jpush.android.prefs2.PrefsStore;
import cn.jpush.android.window.WindowLayoutConfig;

import java.util.HashMap;

public class PopupConfigs {

    /**
     * Static and shared by every caller; each cacheConfigs call overwrites both entries, and any
     * orientation never put here reads back as null.
     */
    private static HashMap<Integer, WindowLayoutConfig> configCache = new HashMap<>();

    /**
     * Returns, in milliseconds, the larger of the stored remaining window and whatever part of
     * minDelay has not yet passed since the last activity. Negative inputs are clamped to zero
     * first. Example: minDelay 5000 with 2000 ms since activity leaves 3000 guaranteed, and a
     * stored remainder of 8000 makes the result 8000.
     */
    public static long computeDelay(Context context, long minDelay) {
        long sinceActive = Math.max(System.currentTimeMillis() - ActivityTracker.getLastActiveTime(), 0L);
        long minMs = Math.max(minDelay, 0L);
        long storedRemaining = readStoredDelay(context);
        long guaranteed = sinceActive < minMs ? (minMs - sinceActive) : 0L;
        long result = Math.max(storedRemaining, guaranteed);

        String message = StringResolver._se_v1("").intern() + sinceActive
                + StringResolver._se_v1("").intern() + minMs
                + StringResolver._se_v1("").intern() + storedRemaining
                + StringResolver._se_v1("").intern() + guaranteed
                + StringResolver._se_v1("").intern() + result;
        String tag = StringResolver._se_v1("").intern();
        Logger.d(tag, message);
        String separator = StringResolver._se_v1("").intern();
        Logger.d(tag,
                result > 0
                        ? (StringResolver._se_v1("").intern() + result + separator + minMs)
                        : (StringResolver._se_v1("").intern() + sinceActive + separator + minMs));
        return result;
    }

    public static WindowLayoutConfig getConfigForOrientation(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        String message = StringResolver._se_v1("").intern() + orientation;
        String tag = StringResolver._se_v1("").intern();
        Logger.d(tag, message);
        // A negative orientation returns null without reading the cache, while zero, the undefined
        // orientation, passes this check but has no entry and so also yields null.
        if (orientation < 0) {
            Logger.d(tag, StringResolver._se_v1("").intern() + orientation);
            return null;
        }
        return configCache.get(orientation);
    }

    /**
     * Portrait gets the primary layout and landscape the secondary one, and both take their
     * display duration from the message's dwellTime.
     */
    public static void cacheConfigs(Context context, PushMessage msg) {
        WindowLayoutConfig primary = buildPrimaryConfig(context, msg);
        configCache.put(Configuration.ORIENTATION_PORTRAIT, primary);
        WindowLayoutConfig secondary = buildSecondaryConfig(context, msg);
        configCache.put(Configuration.ORIENTATION_LANDSCAPE, secondary);
    }

    /**
     * A missing message counts as due, while a message with an empty expiry time is never due.
     */
    public static boolean isDue(PushMessage msg) {
        if (msg == null) {
            return true;
        }
        if (TextUtils.isEmpty(msg.expireTime)) {
            return false;
        }
        long scheduledMs = DateUtils.parseTime(msg.expireTime);
        return System.currentTimeMillis() >= scheduledMs;
    }

    // Stored value holds the show timestamp and the show duration in milliseconds.
    private static long readStoredDelay(Context context) {
        String tag = StringResolver._se_v1("").intern();
        long result = 0L;
        // Any failure while parsing, such as a value without a second field or a non-numeric part,
        // is swallowed and leaves the result at 0.
        try {
            String stored = PrefsStore.getStoredValue(context);
            if (!TextUtils.isEmpty(stored)) {
                String[] parts = stored.split(StringResolver._se_v1("").intern());
                long showTimeMs = Long.parseLong(parts[0]);
                int durationSec = Integer.parseInt(parts[1]);
                Logger.d(tag,
                        StringResolver._se_v1("").intern() + showTimeMs
                                + StringResolver._se_v1("").intern() + durationSec);

                // Three seconds are added to the stored show time before measuring, and a clock
                // still earlier than that clamps elapsed to zero. Example: a stored duration of
                // 10000, read 5000 ms after the show time, gives elapsed 2000 and a result of
                // 8000; once elapsed reaches the duration the result stays 0.
                long elapsed = System.currentTimeMillis() - (showTimeMs + 3000L);
                if (elapsed < 0L) {
                    elapsed = 0L;
                }
                if (elapsed < durationSec) {
                    result = durationSec - elapsed;
                }
                Logger.d(tag,
                        StringResolver._se_v1("").intern() + result
                                + StringResolver._se_v1("").intern() + elapsed);
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    private static WindowLayoutConfig buildPrimaryConfig(Context context, PushMessage sets) {
        DisplayMetrics dm = MiscUtils.getRealDisplayMetrics(context);
        // 94 dp converted to pixels for this device becomes the window's top offset.
        int feedbackPx = MiscUtils.dpToPx(context, 94);

        WindowLayoutConfig config = new WindowLayoutConfig();
        Float margin = 0.3f;
        // Sizes come from the real display metrics, so on a 1080 by 2400 screen the window is 972
        // wide and 1200 tall; the maximum height here is -1.
        WindowLayoutConfig b = config.setHorizontalMargin(margin)
                .setVerticalMargin(margin)
                .setHeight((int) (dm.heightPixels * 0.5f))
                .setWidth((int) (dm.widthPixels * 0.9f))
                .setMaxHeight(-1)
                .setTopOffset(feedbackPx)
                .setGravity(48)
                .setFlags(65824)
                .setHeight((int) (dm.heightPixels * 0.5f))
                .setWidth((int) (dm.widthPixels * 0.9f));
        Boolean enabled = Boolean.TRUE;
        // dwellTime is multiplied by 1000 for the display duration, and the enter and exit
        // animations each get 500.
        return b.setOutsideTouchable(true)
                .setFocusable(enabled)
                .setTouchable(enabled)
                .setDraggable(true)
                .setDisplayDuration(sets.dwellTime * 1000)
                .setEnterAnimationDuration(500.0f)
                .setExitAnimationDuration(500.0f);
    }

    /**
     * Writes the current time and the duration multiplied by 1000, joined by the separator that
     * readStoredDelay splits on, so a 15 second duration is stored as 15000.
     */
    public static void storeShowTime(Context context, long showDurationSec) {
        String value = System.currentTimeMillis() + StringResolver._se_v1("").intern() + (showDurationSec * 1000L);
        PrefsStore.putStoredValue(context, value);
    }

    private static WindowLayoutConfig buildSecondaryConfig(Context context, PushMessage sets) {
        DisplayMetrics dm = MiscUtils.getRealDisplayMetrics(context);
        // statusBar holds the full display height, which becomes this layout's maximum height,
        // where the primary layout passes -1 instead.
        int statusBar = dm.heightPixels;
        int feedbackPx = MiscUtils.dpToPx(context, 94);

        WindowLayoutConfig config = new WindowLayoutConfig();
        Float margin = 0.3f;
        WindowLayoutConfig b = config.setHorizontalMargin(margin)
                .setVerticalMargin(margin)
                .setHeight((int) (dm.heightPixels * 0.5f))
                .setWidth((int) (dm.widthPixels * 0.9f))
                .setGravity(48)
                .setFlags(65824)
                .setMaxHeight(statusBar)
                .setTopOffset(feedbackPx);
        Boolean enabled = Boolean.TRUE;
        return b.setOutsideTouchable(true)
                .setFocusable(enabled)
                .setTouchable(enabled)
                .setDraggable(true)
                .setDisplayDuration(sets.dwellTime * 1000)
                .setEnterAnimationDuration(500.0f)
                .setExitAnimationDuration(500.0f);
    }
}
