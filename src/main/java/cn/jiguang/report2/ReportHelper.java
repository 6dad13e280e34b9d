/*
 * Decides whether a wakeup-related report may run and then updates or replays a list of stored
 * targets. scheduleReport asks WakeupTask whether the feature is enabled and, if so, posts a
 * ReportTask through CoreBridge. The task runs doReport only if a payload was given or an hour has
 * passed since the time stored in PrefsCache. doReport stamps the current time, reads a serialized
 * record string through ApiRequest and builds a list of IntentTarget entries. A non-null list goes
 * to WakeupTask.buildResults. Each stage catches every Throwable and only logs it.
 */
package cn.jiguang.report2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.action2.CoreBridge;
import cn.jiguang.action2.PrefsCache;
import cn.jiguang.action2.SafeRunnable;
import cn.jiguang.component.PushServiceHelper;
import cn.jiguang.component.RecordListUpdater;
import cn.jiguang.config.IntentTarget;
import cn.jiguang.dispatch.ApiRequest;
import cn.jiguang.log3.Logger2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReportHelper {

    public static void scheduleReport(Context context, JSONObject payload) {
        String tag = StringResolver._se_v1("").intern();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(payload == null ? StringResolver._se_v1("").intern() : StringResolver._se_v1("").intern());
            Logger2.debug(tag, sb.toString());
            // checkEnabled returns an Object; a null or non-Boolean result throws here and the
            // outer catch logs it, so no task is posted.
            boolean booleanValue = ((Boolean) WakeupTask.checkEnabled(context)).booleanValue();
            StringBuilder enabledMessage = new StringBuilder();
            enabledMessage.append(StringResolver._se_v1("").intern());
            enabledMessage.append(booleanValue);
            Logger2.debug(tag, enabledMessage.toString());
            if (booleanValue) {
                // Nothing is reported on the caller's path; the work happens only when CoreBridge
                // runs ReportTask.execute.
                CoreBridge.postTask(new ReportTask(context, payload));
            }
        } catch (Throwable th) {
            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append(StringResolver._se_v1("").intern());
            errorMessage.append(th.getMessage());
            Logger2.warnPlain(tag, errorMessage.toString());
        }
    }

    private static void doReport(Context context, JSONObject payload) {
        JSONObject params;
        String key = StringResolver._se_v1("").intern();
        String tag = StringResolver._se_v1("").intern();
        try {
            PrefsCache.saveCurrentTime(context, StringResolver._se_v1("").intern());
            String requestValue = ApiRequest.getString(context, key);
            StringBuilder sb = new StringBuilder();
            sb.append(StringResolver._se_v1("").intern());
            sb.append(requestValue);
            Logger2.debug(tag, sb.toString());
            // The list stays null unless one of the branches below builds it, and a null list
            // skips buildResults.
            List<IntentTarget> list = null;
            // There are three cases. With a payload, the nested object is required, and a parse
            // failure returns before anything is saved. Without a payload and with no stored
            // string, there is nothing to replay. Otherwise params stays null, because it is read
            // only in the payload branch.
            if (payload != null) {
                try {
                    params = payload.getJSONObject(StringResolver._se_v1("").intern());
                } catch (Throwable th) {
                    StringBuilder parseMessage = new StringBuilder();
                    parseMessage.append(StringResolver._se_v1("").intern());
                    parseMessage.append(th.getMessage());
                    Logger2.warn(tag, parseMessage.toString());
                    return;
                }
            } else if (requestValue == null || TextUtils.isEmpty(requestValue)) {
                Logger2.warn(tag, StringResolver._se_v1("").intern());
                return;
            } else {
                params = null;
            }
            ApplicationInfo applicationInfo = null;
            if (payload != null) {
                // Missing fields default to type 1 and empty strings. Only type 1 triggers the
                // package lookup, but every type still updates the stored records below.
                int type = params.optInt(StringResolver._se_v1("").intern(), 1);
                String packageName = params.optString(StringResolver._se_v1("").intern(), "");
                String category = params.optString(StringResolver._se_v1("").intern(), "");
                if (type == 1) {
                    try {
                        // Flag 128 is PackageManager.GET_META_DATA. An unknown or empty package
                        // name throws, is logged, and leaves applicationInfo null, so no target is
                        // built.
                        applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 128);
                    } catch (Throwable th) {
                        StringBuilder lookupMessage = new StringBuilder();
                        lookupMessage.append(StringResolver._se_v1("").intern());
                        lookupMessage.append(packageName);
                        Logger2.warnPlain(tag, lookupMessage.toString());
                    }
                    if (applicationInfo != null) {
                        list = new ArrayList<>();
                        IntentTarget intentTarget = new IntentTarget();
                        intentTarget.action = packageName;
                        intentTarget.category = category;
                        // The priority field carries the looked-up app's target SDK version.
                        intentTarget.priority = applicationInfo.targetSdkVersion;
                        intentTarget.code = 1;
                        intentTarget.flags = 4;
                        list.add(intentTarget);
                    }
                }
                // The stored string, package, category and type go through RecordListUpdater. The
                // result is serialized and written back under the same key read earlier, so a
                // later run without a payload replays it. In this branch the list holds at most
                // the single new target, not the whole stored set.
                String serializeEntries = PushServiceHelper.serializeEntries(RecordListUpdater.updateRecords(requestValue, packageName, category, type));
                StringBuilder savedMessage = new StringBuilder();
                savedMessage.append(StringResolver._se_v1("").intern());
                savedMessage.append(serializeEntries);
                Logger2.debug(tag, savedMessage.toString());
                ApiRequest.putString(context, key, serializeEntries);
            } else {
                // Without a payload, the stored string is parsed into entries and refreshed with
                // current target SDK values. The list is whatever refreshTargetSdk returns,
                // possibly null.
                list = PushServiceHelper.refreshTargetSdk(context, PushServiceHelper.parseEntries(requestValue));
            }
            if (list != null) {
                WakeupTask.buildResults(context, list);
            }
        } catch (Throwable th) {
            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append(StringResolver._se_v1("").intern());
            errorMessage.append(th.getMessage());
            Logger2.warn(tag, errorMessage.toString());
        }
    }

    /**
     * Holds the context and optional payload until CoreBridge runs the task, and applies the
     * hourly gate before calling doReport.
     */
    public static class ReportTask extends SafeRunnable {
        private Context context;
        private JSONObject payload;

        ReportTask(Context context, JSONObject payload) {
            this.context = context;
            this.payload = payload;
            this.taskName = StringResolver._se_v1("").intern();
        }

        @Override
        public void execute() {
            String tag = StringResolver._se_v1("").intern();
            try {
                long timestampForKey = PrefsCache.getTimestampForKey(this.context, StringResolver._se_v1("").intern());
                long currentTimeMillis = System.currentTimeMillis();
                // Without a payload, report at most once an hour
                if (this.payload != null || currentTimeMillis - timestampForKey >= 3600000) {
                    ReportHelper.doReport(this.context, this.payload);
                    return;
                }
                // For example, if the stored timestamp is 3,540,000 ms behind now, that is below
                // 3,600,000, so a run without a payload is skipped and only this warning is
                // logged.
                Logger2.warn(tag, StringResolver._se_v1("").intern());
            } catch (Throwable th) {
                StringBuilder errorMessage = new StringBuilder();
                errorMessage.append(StringResolver._se_v1("").intern());
                errorMessage.append(th.getMessage());
                Logger2.warn(tag, errorMessage.toString());
            }
        }
    }
}
