package cn.jpush.android.version;

import cn.jiguang.api.JCoreManager;

// The push library's own version.
public class SdkVersion {
    public static final int VERSION_CODE = 500;
    public static final String VERSION_NAME = "5.0.0";

    public static boolean isDebugMode() {
        return JCoreManager.getDebugMode();
    }
}
