/*
 * Reports device information only when it differs from what was last cached. clearCache fetches
 * the info from DeviceInfoProvider, compares its normalized text with the string held in
 * PrefsCache, and when it differs puts an encrypted copy into the shared data object. finishTask
 * merges and reports that object, then persistState decrypts and normalizes the stored value and
 * writes it to PrefsCache so the next comparison sees it. Both steps return early when rule 1900
 * is blocked, and data is cleared after each report.
 */
package cn.jiguang.report4;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.Hfb866664;

import cn.jiguang.action2.BaseTask;
import cn.jiguang.action2.CoreBridge;
import cn.jiguang.action2.PrefsCache;
import cn.jiguang.deviceinfo.DeviceInfoProvider;
import cn.jiguang.log3.Logger2;
import cn.jiguang.rule.RuleManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoReporter2 extends BaseTask {
    @SuppressLint("StaticFieldLeak")
    private static volatile DeviceInfoReporter2 instance;
    private Context context;
    private JSONObject data;

    /**
     * Any doubt counts as a change: an empty cache or an exception while normalizing both return
     * true, so the info is sent rather than silently skipped.
     */
    private boolean isChanged(JSONObject deviceInfo) {
        String str = PrefsCache.getStringE(this.context);
        String TAG = Hfb866664._se_v1("")
            .intern();
        if (TextUtils.isEmpty(str)) {
            Logger2.debug(TAG,
                    Hfb866664._se_v1("")
                        .intern());
            return true;
        }
        try {
            // The cached string was written by persistState after normalizing, and the current
            // info is normalized the same way before the equality check.
            return !str.equals(CoreBridge.normalizeString(deviceInfo.toString()));
        } catch (Exception exception) {
            Logger2.warn(TAG, Hfb866664._se_v1("")
                    .intern() + exception.getMessage());
            return true;
        }
    }

    public static DeviceInfoReporter2 getInstance() {
        if (instance == null) {
            synchronized (DeviceInfoReporter2.class) {
                if (instance == null) {
                    instance = new DeviceInfoReporter2();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the encrypted value back out of data, so it has to run before data is set to null.
     */
    private void persistState() {
        String _TAG = Hfb866664._se_v1("")
            .intern();
        try {
            String valueKey = Hfb866664._se_v1("")
                .intern();
            // JSONObject.get throws when the key is missing; that lands in the catch, so nothing
            // is written to PrefsCache.
            Object rawValue = this.data.get(valueKey);
            if (rawValue == null) {
                return;
            }
            String str = CoreBridge.normalizeString(CoreBridge.decryptString(rawValue.toString()));
            PrefsCache.setRawString(this.context, str);
            Logger2.debug(_TAG,
                    Hfb866664._se_v1("")
                    .intern() + str);
        } catch (Exception e) {
            Logger2.warn(_TAG, Hfb866664._se_v1("")
                    .intern() + e.getMessage());
        }
    }

    @Override
    protected String getName(Context context) {
        // isChanged and persistState read this.context, so getName has to be called before either
        // of them.
        this.context = context;
        return Hfb866664._se_v1("")
            .intern();
    }

    @Override
    protected void clearCache(Context context, String str) {
        String _TAG = Hfb866664._se_v1("")
            .intern();
        if (RuleManager.getInstance()
            .isBlocked(1900)) {
            return;
        }
        try {
            JSONObject deviceInfo = DeviceInfoProvider.getDeviceInfo(context);
            // Without device info the method logs and returns, leaving data untouched and skipping
            // the base step.
            if (deviceInfo == null) {
                Logger2.warn(_TAG,
                        Hfb866664._se_v1("")
                            .intern());
                return;
            }
            // Unchanged info returns here, so the base step is skipped and nothing new is stored.
            if (!isChanged(deviceInfo)) {
                Logger2.debug(_TAG,
                        Hfb866664._se_v1("")
                        .intern());
                return;
            }
            String raw = deviceInfo.toString();
            String encrypted;
            try {
                encrypted = CoreBridge.encryptString(raw);
            } catch (Exception e) {
                Logger2.warn(_TAG, Hfb866664._se_v1("")
                        .intern() + e.getMessage());
                // A failed encryption becomes an empty string, which the following check treats as
                // no result, so nothing is stored or passed on.
                encrypted = "";
            }
            if (!TextUtils.isEmpty(encrypted)) {
                if (this.data == null) {
                    this.data = new JSONObject();
                }
                this.data.put(Hfb866664._se_v1("")
                        .intern(), encrypted);
                Logger2.debug(_TAG,
                        Hfb866664._se_v1("")
                        .intern() + this.data
                        + Hfb866664._se_v1("")
                        .intern() + deviceInfo.toString());
                // The base step is reached only after an encrypted value has been put into data.
                super.clearCache(context, str);
            }
        } catch (JSONException e) {
            Logger2.warn(_TAG, Hfb866664._se_v1("")
                .intern() + e.getMessage());
        }
    }

    @Override
    protected void finishTask(Context context, String str) {
        if (RuleManager.getInstance()
            .isBlocked(1900)) {
            return;
        }
        String _TAG = Hfb866664._se_v1("")
            .intern();
        if (this.data == null) {
            Logger2.warn(_TAG,
                    Hfb866664._se_v1("")
                        .intern());
            return;
        }
        String section = Hfb866664._se_v1("")
            .intern();
        CoreBridge.mergeJson(context, this.data, section);
        CoreBridge.reportObject(context, this.data);
        super.finishTask(context, str);
        // Caching runs only after mergeJson and reportObject have returned, so the cached value
        // changes only once a report has gone out.
        persistState();
        Logger2.debug(_TAG,
                    str
                        + Hfb866664._se_v1("")
                        .intern() + this.data);
        // Clearing data ends the cycle; a further finishTask without a fresh clearCache only
        // warns.
        this.data = null;
    }
}
