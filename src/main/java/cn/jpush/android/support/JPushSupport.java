package cn.jpush.android.support;

// Hook for an optional support library that builds notifications; ActionRouter looks its builder method up by name
// and falls back to its own builder when there is none.
public class JPushSupport {
    // 0 while no support library is loaded.
    public static int loadState = 0;
}
