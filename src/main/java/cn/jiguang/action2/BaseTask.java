/*
 * Queues named tasks on CoreBridge and decides, through overridable gates, whether each should run
 * and whether to record time marks in PrefsCache. A subclass supplies the name, and each post
 * method wraps it in one of three SafeRunnable inner classes that call back into this instance's
 * private dispatchJson, dispatchBundle or runTask. JSON and Bundle posts are gated only by
 * isActive. Simple posts are gated by isReady and, except in postNow, by isAllowed or checkCache.
 * The marks written by clearCache and finishTask are keyed by the task name, the same key that
 * isAllowed and checkCache pass to PrefsCache.
 */
package cn.jiguang.action2;

import android.content.Context;
import android.os.Bundle;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log3.Logger2;
import cn.jiguang.rule.RuleManager;

import org.json.JSONObject;

public abstract class BaseTask {

    /**
     * Called once per post or execute; the result keys every PrefsCache call and the RuleManager
     * mark made for that run.
     */
    protected abstract String getName(Context ctx);

    /**
     * Gated only by isActive, so a BundleTask is queued without any readiness, window or quota
     * check.
     */
    public void postBundle(final Context context, final Bundle data) {
        String name = getName(context);
        Logger2.debug(StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern() + name + StringResolver._se_v1("").intern());
        boolean active = isActive();
        Logger2.debug(StringResolver._se_v1("").intern(), name + StringResolver._se_v1("").intern() + active);
        if (active) {
            CoreBridge.postTask(new BundleTask(context, name, data));
        }
    }

    /**
     * Returns true by default; isReady also reads it, so an override returning false stops every
     * entry point from posting.
     */
    protected boolean isActive() {
        return true;
    }

    public void postJson(final Context context, final JSONObject json) {
        String name = getName(context);
        Logger2.debug(StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern() + name + StringResolver._se_v1("").intern());
        boolean active = isActive();
        Logger2.debug(StringResolver._se_v1("").intern(), name + StringResolver._se_v1("").intern() + active);

        if (active) {
            CoreBridge.postTask(new JsonTask(context, name, json));
        }
    }

    /**
     * Queues a SimpleTask after the delay only if isReady holds and either the window or the quota
     * check passes. For example, ready true, window false and quota true still posts. These checks
     * run at post time, and runTask re-checks each gate on its own when the task runs.
     */
    public void postDelayed(final Context context, final int milliseconds) {
        String name = getName(context);
        Logger2.debug(StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern() + name + StringResolver._se_v1("").intern() + milliseconds + StringResolver._se_v1("").intern());
        boolean hasData = isReady(context, name);
        boolean isTimeElapsed = isAllowed(context, name);
        boolean isQuotaElapsed = checkCache(context, name);
        Logger2.debug(StringResolver._se_v1("").intern(),
                name + StringResolver._se_v1("").intern() + hasData + StringResolver._se_v1("").intern() + isTimeElapsed + StringResolver._se_v1("").intern() + isQuotaElapsed);
        if (hasData && (isTimeElapsed || isQuotaElapsed)) {
            CoreBridge.postDelayedTask(new SimpleTask(context, name), milliseconds);
        }
    }

    /**
     * Skips isAllowed and checkCache, so this posts whenever isReady is true; runTask still
     * records marks only for the gates that pass.
     */
    public void postNow(final Context context) {
        String name = getName(context);
        Logger2.debug(StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern() + name + StringResolver._se_v1("").intern());
        boolean hasData = isReady(context, name);
        Logger2.debug(StringResolver._se_v1("").intern(), name + StringResolver._se_v1("").intern() + hasData);

        if (hasData) {
            CoreBridge.postTask(new SimpleTask(context, name));
        }
    }

    /**
     * Uses the same gating as postDelayed but posts with no delay. Any Throwable from the name,
     * the checks or posting is caught and logged, so it never reaches the caller.
     */
    public void execute(Context context) {
        try {
            String name = getName(context);
            Logger2.debug(StringResolver._se_v1("").intern(),
                    StringResolver._se_v1("").intern() + name + StringResolver._se_v1("").intern());
            boolean hasData = isReady(context, name);
            boolean isTimeElapsed = isAllowed(context, name);
            boolean isQuotaElapsed = checkCache(context, name);
            Logger2.debug(StringResolver._se_v1("").intern(),
                    name + StringResolver._se_v1("").intern() + hasData + StringResolver._se_v1("").intern() + isTimeElapsed + StringResolver._se_v1("").intern() + isQuotaElapsed);
            if (hasData && (isTimeElapsed || isQuotaElapsed)) {
                CoreBridge.postTask(new SimpleTask(context, name));
            }
        } catch (Throwable e) {
            Logger2.debug(StringResolver._se_v1("").intern(),
                    StringResolver._se_v1("").intern() + e);
        }
    }

    /**
     * optInt gives 0 when the field is absent or not numeric, so only an explicit 45 skips
     * recording. Otherwise isLogEnabled decides whether both marks are written. A null json throws
     * here, and JsonTask.execute catches it.
     */
    private void dispatchJson(Context context, String action, JSONObject json) {
        logJson(action, json);
        int type = json.optInt(StringResolver._se_v1("").intern());
        if (type != 45) {
            boolean needReport = isLogEnabled();
            Logger2.debug(StringResolver._se_v1("").intern(),
                    action + StringResolver._se_v1("").intern() + needReport);
            if (needReport) {
                clearCache(context, action);
                finishTask(context, action);
            }
        }
    }

    /**
     * Writes the current time for the action. runTask calls it only after a window pass, while the
     * dispatch methods call it whenever reporting is on.
     */
    protected void clearCache(Context context, String action) {
        PrefsCache.saveCurrentTime(context, action);
    }

    /**
     * Quota gate, read by postDelayed, execute and runTask.
     */
    protected boolean checkCache(Context context, String action) {
        return PrefsCache.isQuotaElapsed(context, action);
    }

    /**
     * Second mark, written after a quota pass in runTask or unconditionally when a payload
     * dispatch reports.
     */
    protected void finishTask(Context context, String action) {
        PrefsCache.saveTimeForKey(context, action);
    }

    /**
     * Does nothing by default; dispatchJson calls it before the type filter, so an override sees
     * every payload, including those that are skipped.
     */
    protected void logJson(String taskName, JSONObject data) {
    }

    /**
     * Carries the payload until the CoreBridge queue runs it; taskName is the tag plus a fixed
     * suffix.
     */
    public class JsonTask extends SafeRunnable {
        private Context context;
        private String tag;
        private JSONObject json;

        JsonTask(Context context, String tag, JSONObject data) {
            this.context = context;
            this.tag = tag;
            this.json = data;
            this.taskName = tag + StringResolver._se_v1("").intern();
        }

        @Override
        public void execute() {
            try {
                BaseTask.this.dispatchJson(context, tag, json);
            } catch (Throwable e) {
                Logger2.warn(StringResolver._se_v1("").intern(),
                        StringResolver._se_v1("").intern() + e.getMessage());
            }
        }
    }

    /**
     * Mirrors JsonTask for Bundle payloads and catches any Throwable from dispatchBundle, logging
     * its message.
     */
    public class BundleTask extends SafeRunnable {
        private Context context;
        private String tag;
        private Bundle bundle;

        BundleTask(Context context, String tag, Bundle bundle) {
            this.context = context;
            this.tag = tag;
            this.bundle = bundle;
            this.taskName = tag + StringResolver._se_v1("").intern();
        }

        @Override
        public void execute() {
            try {
                BaseTask.this.dispatchBundle(context, tag, bundle);
            } catch (Throwable e) {
                Logger2.warn(StringResolver._se_v1("").intern(),
                        StringResolver._se_v1("").intern() + e.getMessage());
            }
        }
    }

    /**
     * Checks the window and the quota in that order and acts on each independently, so a run can
     * record either mark, both or neither. checkCache is evaluated after clearCache may already
     * have written for this action.
     */
    private void runTask(Context context, String action) {
        boolean timeEnough = isAllowed(context, action);
        Logger2.debug(StringResolver._se_v1("").intern(),
                action + StringResolver._se_v1("").intern() + timeEnough);
        if (timeEnough) {
            // Marked only when the window check passes, and before the time mark is written.
            RuleManager.getInstance().markReported(action);
            clearCache(context, action);
        }
        boolean cacheEnough = checkCache(context, action);
        Logger2.debug(StringResolver._se_v1("").intern(),
                action + StringResolver._se_v1("").intern() + cacheEnough);
        if (cacheEnough) {
            finishTask(context, action);
        }
    }

    /**
     * Payload-free task used by postDelayed, postNow and execute; it runs runTask on the enclosing
     * instance.
     */
    public class SimpleTask extends SafeRunnable {
        private Context context;
        private String tag;

        SimpleTask(Context context, String tag) {
            this.context = context;
            this.tag = tag;
            this.taskName = tag + StringResolver._se_v1("").intern();
        }

        @Override
        public void execute() {
            try {
                BaseTask.this.runTask(context, tag);
            } catch (Throwable e) {
                Logger2.warn(StringResolver._se_v1("").intern(),
                        StringResolver._se_v1("").intern() + e.getMessage());
            }
        }
    }

    /**
     * Pending data means CoreBridge reports a last update time above zero; a time of 0 or below
     * counts as nothing to report.
     */
    protected boolean hasPendingData(Context ctx) {
        return CoreBridge.getLastUpdateTime(ctx) > 0L;
    }

    /**
     * Read both by isReady and by dispatchJson, while dispatchBundle reads isReportable instead.
     */
    protected boolean isLogEnabled() {
        return true;
    }

    protected boolean isAllowed(Context context, String action) {
        return PrefsCache.isWindowElapsed(context, action);
    }

    protected boolean isReportable() {
        return true;
    }

    /**
     * Each of the three conditions is evaluated before they are combined, so hasPendingData runs
     * even when isActive is false; all three must be true.
     */
    private boolean isReady(Context context, String action) {
        boolean active = isActive();
        boolean needReport = isLogEnabled();
        boolean hasData = hasPendingData(context);
        boolean status = active && needReport && hasData;
        Logger2.debug(StringResolver._se_v1("").intern(),
                action +
                        StringResolver._se_v1("").intern() + status +
                        StringResolver._se_v1("").intern() +
                        active +
                        StringResolver._se_v1("").intern() +
                        needReport +
                        StringResolver._se_v1("").intern() +
                        hasData);
        return status;
    }

    /**
     * Same body as postJson: gated only by isActive, then a JsonTask is queued.
     */
    public void sendJson(Context context, JSONObject json) {
        String name = getName(context);
        Logger2.debug(StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern() + name + StringResolver._se_v1("").intern());
        boolean active = isActive();
        Logger2.debug(StringResolver._se_v1("").intern(), name + StringResolver._se_v1("").intern() + active);
        if (active) {
            CoreBridge.postTask(new JsonTask(context, name, json));
        }
    }

    /**
     * A null bundle is simply not logged, and dispatchBundle still goes on to record marks.
     */
    protected void logBundle(String taskName, Bundle bundle) {
        if (bundle != null) {
            Logger2.debug(StringResolver._se_v1("").intern(),
                    taskName + StringResolver._se_v1("").intern() + bundle.toString());
        }
    }

    public Object getConfig(Context c) {
        return null;
    }

    /**
     * Unlike dispatchJson, this has no type filter, and it is gated by isReportable rather than
     * isLogEnabled.
     */
    private void dispatchBundle(Context context, String action, Bundle bundle) {
        logBundle(action, bundle);
        boolean needReport = isReportable();
        Logger2.debug(StringResolver._se_v1("").intern(),
                action + StringResolver._se_v1("").intern() + needReport);
        if (needReport) {
            clearCache(context, action);
            finishTask(context, action);
        }
    }
}
