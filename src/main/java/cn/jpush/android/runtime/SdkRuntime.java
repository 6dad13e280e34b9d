package cn.jpush.android.runtime;

import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.local.JPushConstants;

// Run-time switches of the vendor push channels.
public class SdkRuntime {
    // Version code of the core the push side runs on.
    public static int coreVersionCode = JCoreHelper.getJCoreSDKVersionInt();

    // Vendor push channels are on (the app or the server can turn them off).
    public static boolean isEnabled() {
        return JPushConstants.THIRD_ENABLE;
    }
}
