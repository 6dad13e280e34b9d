/*
 * Static helpers that read stored values through ActionDispatcher using PrefEntry descriptors,
 * build JSON payloads stamped with server-adjusted time, pass intents and events to JCoreManager,
 * and register activity lifecycle callbacks. putCommonFields gets its timestamp from
 * ServerTimeSync. shouldUpload decides whether to upload from a stored switch, a stored start time
 * and a stored control duration. The class keeps no state of its own; hookActivityLifecycle shares
 * the JConstants.isInstrumentationHookFailed flag and the ActivityLifecycle task count with other
 * code.
 */
package cn.jiguang.core2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.analytics.page.ActivityLifecycle;
import cn.jiguang.analytics.page.JOperateActivityLifecycle;
import cn.jiguang.api.JCoreManager;
import cn.jiguang.appinfo.AppInfoHelper;
import cn.jiguang.appinfo3.FileUtils;
import cn.jiguang.appinfo3.PackageHelper;
import cn.jiguang.appinfo3.StringUtils;
import cn.jiguang.identity3.ClientIdProvider;
import cn.jiguang.internal.ActionManager;
import cn.jiguang.internal.JConstants;
import cn.jiguang.log2.Logger2;
import cn.jiguang.prefs.ActionDispatcher;
import cn.jiguang.prefs.PrefEntry;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportHelper {

    public static Object getActionMap() {
        return ActionManager.getActionMap();
    }

    /**
     * 读取本地文件内容并解析为 JSON
     */
    public static JSONObject readJsonFromFile(Context context, String bizFile) {
        // Returns null when the file name is empty, when the content is blank, or when anything
        // throws, including malformed JSON. The content is trimmed before parsing.
        String tip = StringResolver._se_v1("").intern();
        try {
            if (TextUtils.isEmpty(bizFile)) {
                Logger2.debug(tip, StringResolver._se_v1("").intern());
                return null;
            }
            String content = FileUtils.readFileText(FileUtils.fileInDir(context, bizFile));
            if (StringUtils.isBlank(content)) {
                Logger2.debug(tip, StringResolver._se_v1("").intern());
                return null;
            }
            return new JSONObject(content.trim());
        } catch (Throwable th) {
            Logger2.debug(tip, StringResolver._se_v1("").intern() + bizFile
                    + StringResolver._se_v1("").intern() + th);
            return null;
        }
    }

    /**
     * 公共字段
     */
    public static JSONObject putCommonFields(Context context, JSONObject result, String msgid) {
        // A null argument gets a fresh object, so callers may pass null. Otherwise the same
        // instance is filled in and returned.
        if (result == null) {
            result = new JSONObject();
        }
        try {
            // The timestamp is in seconds: local millis plus the stored server offset, divided by
            // 1000.
            result.put(StringResolver._se_v1("").intern(), ServerTimeSync.getCurrentServerTime(context));
            result.put(StringResolver._se_v1("").intern(), msgid);
            // Reads the same entry that getPackageKey returns.
            result.put("", ActionDispatcher.get(context, PrefEntry.createStringEmptyPlainAlt()));
        } catch (JSONException e) {
            // If one put throws, the fields already put stay, so a partly filled object is
            // returned.
            Logger2.warn("", StringResolver._se_v1("").intern() + e);
        }
        return result;
    }

    /**
     * 注册页面生命周期
     */
    public static synchronized void hookActivityLifecycle(Context context) {
        // Synchronized so concurrent callers cannot register the callbacks twice. Work happens
        // only while the flag is true and the context is an Application.
        try {
            if (!JConstants.isInstrumentationHookFailed || !(context instanceof Application)) {
                return;
            }
            String currentProcessName = PackageHelper.getProcessName(context);
            String pkgName = context.getPackageName();
            // Registration happens only in the main process, whose name equals the package name.
            if (currentProcessName != null && pkgName != null && context.getPackageName().equals(currentProcessName)) {
                // Clearing the flag before registering makes every later call return early at the
                // first check.
                JConstants.isInstrumentationHookFailed = false;
                ActivityLifecycle activityLifecycle = new ActivityLifecycle();
                ((Application) context).registerActivityLifecycleCallbacks(activityLifecycle);
                ((Application) context).registerActivityLifecycleCallbacks(new JOperateActivityLifecycle());
                Activity activity = PackageHelper.getForegroundActivity(context);
                // If an activity is already in front and nothing has been counted yet, its create,
                // start and resume are replayed so the lifecycle tracker knows about it.
                if (activity != null && ActivityLifecycle.activityTaskCount == 0) {
                    activityLifecycle.onActivityCreated(activity, null);
                    activityLifecycle.onActivityStarted(activity);
                    activityLifecycle.onActivityResumed(activity);
                }
                Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + pkgName
                        + StringResolver._se_v1("").intern() + currentProcessName);
            } else {
                Logger2.debug(StringResolver._se_v1("").intern(),
                        StringResolver._se_v1("").intern() + currentProcessName);
            }
        } catch (Throwable th) {
            Logger2.warnFile(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + th);
            // Setting the flag back to true after a failure lets a later call try again.
            JConstants.isInstrumentationHookFailed = true;
        }
    }

    /**
     * 将指定 action 的广播转交 JCore 处理
     */
    public static void reportIntentEvent(Context context, Intent intent) {
        String tag = StringResolver._se_v1("").intern();
        try {
            // Only an intent whose action matches the resolved constant is forwarded, together
            // with its extras. Any other intent is just logged, with a placeholder when the intent
            // is null.
            if (intent != null && StringResolver._se_v1("").intern().equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                JCoreManager.onEvent(context, StringResolver._se_v1("").intern(), 3,
                        StringResolver._se_v1("").intern(), bundle);
            } else {
                Logger2.debug(tag, StringResolver._se_v1("").intern()
                        + (intent == null ? StringResolver._se_v1("").intern() : intent.getAction()));
            }
        } catch (Throwable th) {
            Logger2.warn(tag, StringResolver._se_v1("").intern() + th.getMessage());
        }
    }

    public static void reportEvent(Context context, Object v) {
        JCoreManager.onEvent(context, StringResolver._se_v1("").intern(), 14, null, null, v);
    }

    public static void addAction(String processEvent, String actionName) {
        ActionManager.addAction(processEvent, actionName);
    }

    /**
     * Reads the same entry that ServerTimeSync.isRegistered checks for emptiness.
     */
    public static String getRegId(Context context) {
        return ActionDispatcher.get(context, PrefEntry.createStringCommitEmptyAlt());
    }

    public static String getSdkVersion(Context context) {
        return ActionDispatcher.getDirect(context, PrefEntry.createStringEmptyPlain());
    }

    public static String getPackageKey(Context context) {
        return ActionDispatcher.get(context, PrefEntry.createStringEmptyPlainAlt());
    }

    public static String getMacAddress(Context context) {
        return AppInfoHelper.getAppKey(context);
    }

    /**
     * Reads the same entry that ServerTimeSync.isRegistered requires to be above zero.
     */
    public static long getUid(Context context) {
        return ActionDispatcher.get(context, PrefEntry.createLongZeroCommitAlt());
    }

    public static String getNetworkType(Context context) {
        return AppInfoHelper.getRegistrationId(context);
    }

    public static String getRegIdOrDefault(Context context) {
        String regId = ActionDispatcher.get(context, PrefEntry.createStringCommitEmpty());
        // A null or empty stored value falls back to ClientIdProvider.
        if (TextUtils.isEmpty(regId)) {
            regId = ClientIdProvider.getClientId(context);
        }
        return regId;
    }

    public static String getPushToken(Context context) {
        String token = ActionDispatcher.get(context, PrefEntry.createStringCommitSyncAlt());
        // When the first entry is null or empty, the second stored entry is used.
        if (TextUtils.isEmpty(token)) {
            token = ActionDispatcher.get(context, PrefEntry.createStringCommitOnly());
        }
        return token;
    }

    public static Object getStatusSnapshot(Context context) {
        // Holds three stored values under resolved keys. The long and the int are boxed into the
        // map.
        Map<String, Object> map = new HashMap<String, Object>();
        String stringValue = ActionDispatcher.get(context, PrefEntry.createStringDefaultPrefixCommit());
        long longValue = ActionDispatcher.get(context, PrefEntry.createLongMinusOneDefaultPrefix());
        int intValue = ActionDispatcher.get(context, PrefEntry.createIntMinusOneDefaultPrefix());
        map.put(StringResolver._se_v1("").intern(), stringValue);
        map.put(StringResolver._se_v1("").intern(), longValue);
        map.put(StringResolver._se_v1("").intern(), intValue);
        return map;
    }

    public static int getStatus(Context context) {
        return ActionDispatcher.get(context, PrefEntry.createIntMinusOneCommit2());
    }

    /**
     * 上报开关关闭时返回 false；
     * 控制时长 > 0 时，仅在从记录的起始时间起超过该时长后才上报；
     * 控制时长 <= 0 时上报；
     * 尚未记录起始时间时，记录当前时间。
     */
    public static boolean shouldUpload(Context context) {
        String message = StringResolver._se_v1("").intern();
        String tag = StringResolver._se_v1("").intern();

        Logger2.debug(tag, message);
        // A null switch is treated as on; only an explicit false stops uploads.
        Boolean isReport = ActionDispatcher.get(context, PrefEntry.createSharedTrueFlag());
        if (isReport != null && !isReport) {
            Logger2.debugFile(tag, "");
            return false;
        }

        long ctrlTime = ActionDispatcher.get(context, PrefEntry.createSharedLongZeroAlt());
        long closedFlagStartTime = ActionDispatcher.get(context, PrefEntry.createLongZeroShared());
        Logger2.debug(tag, StringResolver._se_v1("").intern() + closedFlagStartTime
                + StringResolver._se_v1("").intern() + ctrlTime);
        // Example: with a start time of 1,000,000 and ctrlTime 60,000, this returns true only once
        // now is past 1,060,000.
        if (closedFlagStartTime > 0) {
            if (ctrlTime > 0) {
                return System.currentTimeMillis() > closedFlagStartTime + ctrlTime;
            }
            return true;
        } else {
            // On the first call the current time becomes the start. With a positive ctrlTime this
            // call returns false and the waiting window begins now.
            ActionDispatcher.set(context, PrefEntry.createLongZeroShared().setValue(System.currentTimeMillis()));
            return ctrlTime <= 0;
        }
    }

    public static int getRetryCount(Context context) {
        // Reads the same entry that getStatusSnapshot stores as its int value.
        return ActionDispatcher.get(context, PrefEntry.createIntMinusOneDefaultPrefix());
    }
}
