/*
 * Tracks which Activity is in front and whether any Activity of the app is started, and reports
 * foreground and background changes to ActionManager2. The lifecycle callbacks feed shared static
 * state: onActivityStarted and onActivityResumed record the current Activity, and
 * onActivityStarted and onActivityStopped keep a count of started activities. When that count
 * leaves zero or returns to zero, onVisibility is called. getCurrentActivity first reads the
 * cached weak reference and otherwise asks a_2.j for an Activity, caching what it finds.
 */
package cn.jpush.android.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.r.ActionManager2;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.ac.a_2;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicLong;

public class ActivityTracker {

    /**
     * Weak so the tracker does not keep an Activity alive; get() may return null once the Activity
     * is collected or after onActivityDestroyed clears it.
     */
    private static WeakReference<Activity> currentActivityRef = null;
    // Activities started and not yet stopped
    private static int startedCount = 0;
    /**
     * Canonical class name of the most recently started Activity, used by onActivityStopped to
     * decide whether the app really went to the background.
     */
    private static String currentActivityName = "";
    /**
     * Holds class-load time until the first start, then the time of each start from a zero count.
     */
    private static AtomicLong lastActiveTime = new AtomicLong(System.currentTimeMillis());

    public static long getLastActiveTime() {
        return lastActiveTime.get();
    }

    public static Activity getCurrentActivity(Context context) {
        return findCurrentActivity(context);
    }

    /**
     * Returns the cached Activity if it is still alive and not finishing, else the a_2.j result
     * under the same check, else null.
     */
    private static Activity findCurrentActivity(Context context) {
        final String TAG = StringResolver._se_v1("").intern();
        try {
            if (null != currentActivityRef) {
                Logger.d(TAG, StringResolver._se_v1("").intern() + currentActivityRef);
                Activity saveActivity = currentActivityRef.get();

                if (null != saveActivity && !saveActivity.isFinishing()) {
                    Logger.dd(TAG, StringResolver._se_v1("").intern() + currentActivityRef.get().getLocalClassName());
                    return saveActivity;
                }
            }

            Activity activity = a_2.j(context);
            if (null != activity && !activity.isFinishing()) {
                Logger.dd(TAG, StringResolver._se_v1("").intern() + activity.getLocalClassName());
                // Caches the fallback result so later calls take the fast path.
                currentActivityRef = new WeakReference<Activity>(activity);
                return activity;
            }
        } catch (Throwable e) {
            Logger.w(TAG, StringResolver._se_v1("").intern() + e.getMessage());
        }

        // Reached when neither source yields a live Activity or any step throws.
        return null;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivityRef = new WeakReference<Activity>(activity);
    }

    public void onActivityStarted(Activity activity) {
        final String TAG = StringResolver._se_v1("").intern();
        if (null == activity) {
            Logger.w(TAG, "");
            return;
        }

        try {
            currentActivityName = activity.getClass().getCanonicalName();
            Logger.d(TAG, StringResolver._se_v1("").intern() + currentActivityName + StringResolver._se_v1("").intern() + startedCount);
            setCurrentActivity(activity);
            Context appContext = JPushConstants.getAppContext(activity);
            // A zero count means no Activity was started, so this start marks a return to the
            // foreground.
            if (0 == startedCount) {
                Logger.d(TAG, StringResolver._se_v1("").intern());
                lastActiveTime.set(System.currentTimeMillis());

                // onVisibility receives true when a_2.a returns false (showType 1), and false when
                // it returns true (showType 2).
                int showType = a_2.a(activity) ? 2 : 1;

                ActionManager2.getInstance().onVisibility(appContext, showType == 1);
            }
            // Incremented after the zero check so the first start is the one seen as the
            // transition.
            startedCount++;
        } catch (Throwable e) {
            Logger.w(TAG, StringResolver._se_v1("").intern() + e.getMessage());
        }
    }

    public void onActivityResumed(Activity activity)
    {
        setCurrentActivity(activity);
    }

    public void onActivityDestroyed(Activity activity) {
        final String TAG = StringResolver._se_v1("").intern();
        // Nothing to clear if no Activity is cached or it is already gone.
        if (null == activity || null == currentActivityRef || null == currentActivityRef.get()) {
            Logger.w(TAG, StringResolver._se_v1("").intern());
            return;
        }

        try {
            Logger.d(TAG, StringResolver._se_v1("").intern() + currentActivityRef.get().getClass().getCanonicalName() + StringResolver._se_v1("").intern() + activity.getClass().getCanonicalName());
            // Matches by class name, not instance, so destroying any Activity of the cached class
            // clears the reference.
            if (TextUtils.equals(currentActivityRef.get().getClass().getCanonicalName(), activity.getClass().getCanonicalName())) {
                currentActivityRef = new WeakReference<Activity>(null);
            }
        } catch (Throwable e) {
            Logger.w(TAG, StringResolver._se_v1("").intern() + e.getMessage());
        }
    }

    public void onActivityStopped(Activity activity) {
        final String TAG = StringResolver._se_v1("").intern();
        if (null == activity) {
            Logger.w(TAG, StringResolver._se_v1("").intern());
            return;
        }

        try {
            String activityName = activity.getClass().getCanonicalName();
            Logger.d(TAG, StringResolver._se_v1("").intern() + activityName + StringResolver._se_v1("").intern() + currentActivityName + StringResolver._se_v1("").intern() + startedCount);
            Context appContext = JPushConstants.getAppContext(activity);
            // Keeps the count from going negative when a stop arrives without a matching start.
            if (startedCount > 0) {
                startedCount--;
            }
            if (0 == startedCount) {
                // Example: start A, start B (name B, count 2), stop B (1), stop A (0); A differs
                // from B, so the count goes back to 1 and no background callback fires.
                if (currentActivityName.equals(activityName)) {
                    Logger.d(TAG, StringResolver._se_v1("").intern());
                    ActionManager2.getInstance().onVisibility(appContext, false);
                } else {
                    startedCount++;
                }
            }
        } catch (Throwable e) {
            Logger.w(TAG, StringResolver._se_v1("").intern() + e.getMessage());
        }
    }

    public void onActivityCreated(Activity activity) {
        final String methodName = StringResolver._se_v1("").intern();
        final String TAG = StringResolver._se_v1("").intern();
        Logger.d(TAG, methodName);


        if (null == activity) {
            Logger.w(TAG, StringResolver._se_v1("").intern());
            return;
        }

        try {
            // Hands the created Activity's class name to ActionManager2; failures are only logged.
            ActionManager2.getInstance().cancelIfMatched(activity.getApplicationContext(), activity.getClass().getCanonicalName());
        } catch (Throwable e) {
            Logger.w(TAG, StringResolver._se_v1("").intern() + e.getMessage());
        }
    }
}
