package cn.jiguang.bt;

// Whether the SDK is enabled (set by JCoreEventHandler.applyEnabled)
public class b_2 {
    public static boolean a = true;
}
