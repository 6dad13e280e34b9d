/*
 * Collects battery readings and reports them through CoreBridge as a task built on BaseTask.
 * clearCache reads plugged, scale, status, level and voltage from an Intent returned by
 * ReceiverHelper and stores them in the shared data object. finishTask later merges and reports
 * that same object and then drops it, so clearCache has to run first in each cycle. Both methods
 * return early when RuleManager blocks rule 1200, and the singleton instance carries data between
 * the two calls.
 */
package cn.jiguang.report4;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import apkmanager.stringen.v1.Hfb866664;

import cn.jiguang.action2.BaseTask;
import cn.jiguang.action2.CoreBridge;
import cn.jiguang.log3.Logger2;
import cn.jiguang.receiver.ReceiverHelper;
import cn.jiguang.rule.RuleManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BatteryReporter extends BaseTask {
    @SuppressLint("StaticFieldLeak")
    private volatile static BatteryReporter instance;
    private Context context;
    private JSONObject data;

    public static BatteryReporter getInstance() {
        if (instance == null) {
            synchronized (BatteryReporter.class) {
                if (instance == null) {
                    instance = new BatteryReporter();
                }
            }
        }
        return instance;
    }

    @Override
    protected String getName(Context context) {
        // Keeps the context it is given as a side effect of naming the task.
        this.context = context;
        return Hfb866664._se_v1("")
            .intern();
    }

    @Override
    protected void clearCache(Context context, String str) {
        final String voltageKey = Hfb866664._se_v1("")
            .intern();
        String levelKey = Hfb866664._se_v1("")
            .intern();
        String statusKey = Hfb866664._se_v1("")
            .intern();
        String scaleKey = Hfb866664._se_v1("")
            .intern();
        String pluggedKey = Hfb866664._se_v1("")
            .intern();
        final String cmd = Hfb866664._se_v1("")
            .intern();
        // When rule 1200 is blocked nothing is read and data is left as it was.
        if (RuleManager.getInstance()
            .isBlocked(1200)) {
            return;
        }
        try {
            String _loop = context.getPackageName() + Hfb866664._se_v1("")
                .intern();
            IntentFilter ifilter = new IntentFilter(Hfb866664._se_v1("")
                .intern());
            // No receiver object is passed, so only the returned Intent is used; when it is null
            // the method returns without touching data.
            Intent batteryStatus = ReceiverHelper.registerReceiver(context, null, ifilter, _loop, null);
            if (batteryStatus == null) {
                return;
            }
            // Any extra missing from the Intent is read as -1 and reported as -1.
            int plugged = batteryStatus.getIntExtra(pluggedKey, -1);
            int scale = batteryStatus.getIntExtra(scaleKey, -1);
            int status = batteryStatus.getIntExtra(statusKey, -1);
            // Remap the raw status code before reporting it
            if (status == 1) {
                status = 0;
            } else if (status == 2) {
                status = 2;
            } else if (status == 3 || status == 4) {
                status = 1;
            } else if (status == 5) {
                status = 3;
            }
            int level = batteryStatus.getIntExtra(levelKey, -1);
            int voltage = batteryStatus.getIntExtra(voltageKey, -1);
            // data is created once and reused, so repeated calls before finishTask overwrite the
            // same five keys.
            if (data == null) {
                data = new JSONObject();
            }
            data.put(pluggedKey, plugged);
            data.put(scaleKey, scale);
            data.put(statusKey, status);
            data.put(levelKey, level);
            data.put(voltageKey, voltage);
            Logger2.debug(cmd, Hfb866664._se_v1("")
                .intern() + data);
            // The base step runs only after every put succeeded; a JSONException skips it and is
            // only logged.
            super.clearCache(context, str);
        } catch (JSONException e) {
            Logger2.warn(cmd, Hfb866664._se_v1("")
                .intern() + e.getMessage());
        }
    }

    @Override
    protected void finishTask(Context context, String str) {
        if (RuleManager.getInstance()
            .isBlocked(1200)) {
            return;
        }
        String _TAG = Hfb866664._se_v1("")
            .intern();
        // Without a successful clearCache since the last report there is nothing to send, so
        // reporting is skipped with a warning.
        if (this.data == null) {
            Logger2.warn(_TAG, Hfb866664._se_v1("")
                .intern());
            return;
        }
        String section = Hfb866664._se_v1("")
            .intern();
        CoreBridge.mergeJson(context, this.data, section);
        CoreBridge.reportObject(context, this.data);
        super.finishTask(context, str);
        // Dropping data after reporting means a second finishTask without a new clearCache only
        // logs a warning.
        this.data = null;
    }
}
