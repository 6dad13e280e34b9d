package cn.jiguang.cm;

// The switch of codes 96 (set) and 98 (read); on until the app turns it off, as CoreBridge.isDebugMode assumes
public class a_2 {
    private static volatile Boolean value = Boolean.TRUE;

    public static void a(boolean enabled) {
        value = enabled;
    }

    public static Boolean a() {
        return value;
    }
}
