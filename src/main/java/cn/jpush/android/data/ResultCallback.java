package cn.jpush.android.data;

// The answer to a request kept by core.RequestDispatcher.
public interface ResultCallback {
    void onResult(MessageInfo info);
}
