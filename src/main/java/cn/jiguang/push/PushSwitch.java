package cn.jiguang.push;

// The push on/off switch the app passes in at start-up (on until turned off).
public class PushSwitch {
    private static volatile boolean enabled = true;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
