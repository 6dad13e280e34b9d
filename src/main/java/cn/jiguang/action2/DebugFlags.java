package cn.jiguang.action2;

import android.os.Build;

// The core's build and debug constants, in one holder (CoreConfig.DebugFlags reads the same fields).
// Keys, IVs and the preset/test values are not in the tree: they stay empty, and what needs them fails at run time.
public class DebugFlags {
    public static boolean debugMode = false;
    public static String encryptKey = "";
    public static String encryptIv = "";
    public static String presetId = "";
    public static String value = "";
    public static String flagValue = "";

    public static class State {
        public static boolean enabled = debugMode;
    }

    public static class Settings {
        public static boolean debugMode = DebugFlags.debugMode;
    }

    public static class Endpoints {
        // From Android 9 only https addresses are allowed.
        public static String prefix = "https://";
    }

    public static class Config {
        public static String appKey = "";
    }

    public static class BuildInfo {
        public static String vendor = Build.MANUFACTURER;
    }

    public static class Keys {
        public static String cipherKey = encryptKey;
    }
}
