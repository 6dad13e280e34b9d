/*
 * Holds three string ids for one identity. toJson writes each id only if RuleManager allows its
 * code: 1024 for primaryId, 1023 for thirdId and 1025 for altId. A null or empty id is written as
 * "", and any Throwable makes toJson return null.
 */
package cn.jiguang.identity;

import android.text.TextUtils;

import apkmanager.stringen.v1.Hfb866664;

import org.json.JSONObject;

import cn.jiguang.rule.RuleManager;

/**
 * @description: device identity
 */
public class DeviceIdentity {
    public String primaryId;
    public String altId;
    public String thirdId;

    public JSONObject toJson() {
        JSONObject DeviceIdentity = new JSONObject();
        try {
            if (RuleManager.getInstance().checkAllowed(1024)) {
                DeviceIdentity.put(Hfb866664._se_v1("").intern(), TextUtils.isEmpty(primaryId) ? "" : primaryId);
            }
            if (RuleManager.getInstance().checkAllowed(1023)) {
                DeviceIdentity.put(Hfb866664._se_v1("").intern(), TextUtils.isEmpty(thirdId) ? "" : thirdId);
            }
            if (RuleManager.getInstance().checkAllowed(1025)) {
                DeviceIdentity.put(Hfb866664._se_v1("").intern(), TextUtils.isEmpty(altId) ? "" : altId);
            }
            return DeviceIdentity;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * thirdId is ignored, so a record holding only thirdId counts as empty and is dropped by
     * IdResolver.loadIdentities.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(primaryId) && TextUtils.isEmpty(altId);
    }

    /**
     * String concatenation renders a null field as the text "null".
     */
    @Override
    public String toString() {
        return Hfb866664._se_v1("").intern() + ""
                + Hfb866664._se_v1("").intern() + primaryId + ""
                + Hfb866664._se_v1("").intern() + altId + ""
                + Hfb866664._se_v1("").intern() + thirdId + "";
    }
}
