package cn.jpush.android.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.jiguang.android.IDataShare;

// The core service's binder per process name, once the app is bound to it
public class DataShare {
    private static final Map<String, IDataShare> shares = new ConcurrentHashMap<String, IDataShare>();
    private static volatile boolean binding;

    public static void init(IDataShare dataShare, String processName) {
        if (dataShare != null && processName != null) {
            shares.put(processName, dataShare);
        }
        binding = false;
    }

    public static IDataShare getInstance(String processName) {
        if (processName == null) {
            return null;
        }
        IDataShare dataShare = shares.get(processName);
        if (dataShare != null && !dataShare.asBinder().isBinderAlive()) {
            shares.remove(processName);
            return null;
        }
        return dataShare;
    }

    public static boolean isBinding() {
        return binding;
    }

    public static void setBinding() {
        binding = true;
    }
}
