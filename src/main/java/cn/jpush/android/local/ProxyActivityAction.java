package cn.jpush.android.local;

// What the push library's own activities (the push page and the pop-up window) do; ui.b_2 and ui.c_2 extend it.
public abstract class ProxyActivityAction {
    public abstract void onCreate(android.app.Activity activity, android.os.Bundle savedInstanceState);

    public abstract void onDestroy(android.app.Activity activity);
}
