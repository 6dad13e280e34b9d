package cn.jiguang.cache;

// Told when RemoteConfigManager.initAsync has finished its refresh
public interface BaseTask {
    void onComplete();
}
