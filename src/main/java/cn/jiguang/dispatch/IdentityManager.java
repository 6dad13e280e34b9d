package cn.jiguang.dispatch;

import android.content.Context;

import cn.jiguang.action4.EventBridge;
import cn.jiguang.setting.Setting;

// Saves the device identity values the cloud config request reads back (preset id, vendor, model, SDK level)
public class IdentityManager {
    private static final IdentityManager instance = new IdentityManager();

    public static IdentityManager getInstance() {
        return instance;
    }

    public void savePresetId(Context context, String value) {
        EventBridge.executeAll(context, Setting.ofBlankString().setValue(value));
    }

    public void saveVendor(Context context, String value) {
        EventBridge.executeAll(context, Setting.ofDefaultString().setValue(value));
    }

    public void saveModel(Context context, String value) {
        EventBridge.executeAll(context, Setting.ofEmptyString().setValue(value));
    }

    public void saveSdkVersion(Context context, String value) {
        EventBridge.executeAll(context, Setting.ofPlaceholder().setValue(value));
    }
}
