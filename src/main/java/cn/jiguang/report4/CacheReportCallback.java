/*
 * Handles the result of a report: only a zero status counts as success, and then
 * PrefsCache.saveTimeForKey is called with valueKey and, if key is non-empty,
 * PrefsCache.setStringWithLog is called with key.
 */
package cn.jiguang.report4;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.action2.PrefsCache;
import cn.jiguang.api.ReportCallBack;
import cn.jiguang.log3.Logger2;

public class CacheReportCallback implements ReportCallBack {
    private Context context;
    private String key;
    private String valueKey;

    public CacheReportCallback(Context context, String key, String valueKey) {
        this.context = context;
        this.key = key;
        this.valueKey = valueKey;
    }

    @Override
    public void onFinish(int status) {
        String text = StringResolver._se_v1("").intern() + status;
        Logger2.debug(StringResolver._se_v1("").intern(), text);
        // Any nonzero status returns right after logging, so neither cache entry is written.
        if (status != 0) {
            return;
        }
        PrefsCache.saveTimeForKey(context, valueKey);
        // A null or empty key skips only the second write; the valueKey write above has already
        // run.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        PrefsCache.setStringWithLog(context, key);
    }

}
