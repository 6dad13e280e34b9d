/*
 * Compares the on/off state last stored in PrefsCache with the current switch. When they differ,
 * or the stored value is unrecognized, it sends the current state through CoreBridge and then
 * stores it. Two resolved strings act as the stored forms of on and off.
 */
package cn.jiguang.report2;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.action2.CoreBridge;
import cn.jiguang.action2.PrefsCache;
import cn.jiguang.log3.Logger2;

import org.json.JSONObject;

public class StatusSync {
    public static void syncStatus(Context context) {
        String stringValue = PrefsCache.getStringValue(context);
        boolean isSwitchOn = PrefsCache.isSwitchOn(context);
        boolean isEmpty = TextUtils.isEmpty(stringValue);
        String offValue = StringResolver._se_v1("").intern();
        String onValue = StringResolver._se_v1("").intern();
        String tag = StringResolver._se_v1("").intern();
        // Sync when the stored state is missing, unrecognized or differs from the current switch
        boolean needSync = false;
        // An empty stored value is treated as on: with the switch on nothing is sent, and with it
        // off a sync is needed.
        if (isEmpty) {
            if (!isSwitchOn) {
                needSync = true;
            }
        } else {
            boolean unrecognized;
            boolean storedOn;
            if (TextUtils.equals(onValue, stringValue)) {
                unrecognized = false;
                storedOn = true;
            } else if (TextUtils.equals(offValue, stringValue)) {
                unrecognized = false;
                storedOn = false;
            } else {
                // Any value matching neither form always forces a sync, whatever the switch says.
                unrecognized = true;
                storedOn = true;
            }
            if (unrecognized) {
                Logger2.debug(tag, StringResolver._se_v1("").intern());
                needSync = unrecognized;
            } else if (storedOn != isSwitchOn) {
                needSync = true;
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append(StringResolver._se_v1("").intern());
        sb.append(stringValue);
        sb.append(StringResolver._se_v1("").intern());
        sb.append(isSwitchOn);
        sb.append(StringResolver._se_v1("").intern());
        sb.append(needSync);
        Logger2.debug(tag, sb.toString());
        if (needSync) {
            try {
                JSONObject jsonObject = new JSONObject();
                // The state is coded as 1 for on and 2 for off.
                jsonObject.put(StringResolver._se_v1("").intern(), isSwitchOn ? 1 : 2);
                CoreBridge.mergeJson(context, jsonObject, StringResolver._se_v1("").intern());
                CoreBridge.reportObject(context, jsonObject);
                // The new state is stored only after both CoreBridge calls return without
                // throwing, so a failure leaves the old value and the next call retries. For
                // example, a stored off value with the switch on sends 1 and then stores the on
                // value.
                PrefsCache.setStoredKey(context, isSwitchOn ? onValue : offValue);
            } catch (Throwable th) {
                StringBuilder errorMessage = new StringBuilder();
                errorMessage.append(StringResolver._se_v1("").intern());
                errorMessage.append(th.getMessage());
                Logger2.warn(tag, errorMessage.toString());
            }
        } else {
            Logger2.debug(tag, StringResolver._se_v1("").intern());
        }
    }
}
