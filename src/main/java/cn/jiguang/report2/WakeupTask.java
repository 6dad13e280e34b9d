package cn.jiguang.report2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jiguang.component.ConfigStore;
import cn.jiguang.component.WakeReportManager;
import cn.jiguang.config.IntentTarget;
import cn.jiguang.log3.Logger2;
import cn.jpush.android.service.DaemonService;

import java.util.List;

// Wakes other apps that carry the SDK: starts each target package's DaemonService, and keeps a wake record.
public class WakeupTask {
    private static final String TAG = "WakeupTask";

    // Waking is allowed while the stored report policy keeps the wake switch on.
    public static Object checkEnabled(Context context) {
        return Boolean.valueOf(ConfigStore.getInstance(context).wakeReportEnabled);
    }

    // Each target: action = package, category = intent category, flags = intent flags.
    public static void buildResults(Context context, List<IntentTarget> targets) {
        for (IntentTarget target : targets) {
            if (target == null || TextUtils.isEmpty(target.action) || target.action.equals(context.getPackageName())) {
                continue;
            }
            try {
                Intent intent = new Intent();
                intent.setClassName(target.action, DaemonService.class.getName());
                if (!TextUtils.isEmpty(target.category)) {
                    intent.addCategory(target.category);
                }
                intent.addFlags(target.flags);
                ComponentName started = context.startService(intent);
                Logger2.debug(TAG, "wake " + target.action + " -> " + started);
                if (started != null) {
                    WakeReportManager.cacheWakeEntry(context, target.action);
                }
            } catch (Throwable th) {
                Logger2.warn(TAG, "wake " + target.action + " failed: " + th);
            }
        }
    }
}
