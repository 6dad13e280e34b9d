package cn.jiguang.internal;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jiguang.api.JDispatchAction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// Registry of the SDK modules' actions (name -> class name, and the JDispatchAction made from it).
public class ActionManager {
    public static int a;
    private static final ActionManager instance = new ActionManager();
    private static final HashMap<String, String> actionMap = new HashMap<>();
    private static final HashMap<String, JDispatchAction> dispatchActionMap = new HashMap<>();

    public static ActionManager getInstance() {
        return instance;
    }

    public static HashMap<String, String> getActionMap() {
        return actionMap;
    }

    public static HashMap<String, JDispatchAction> getDispatchActionMap() {
        return dispatchActionMap;
    }

    public static synchronized void addAction(String name, String className) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(className)) {
            return;
        }
        actionMap.put(name, className);
        if (!dispatchActionMap.containsKey(name)) {
            try {
                Object action = Class.forName(className).newInstance();
                if (action instanceof JDispatchAction) {
                    dispatchActionMap.put(name, (JDispatchAction) action);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    public JDispatchAction getJDispatchAction(String name) {
        return name == null ? null : dispatchActionMap.get(name);
    }

    // Hands an intent to the action registered under the name, or to all of them when the name is empty.
    public void handleMessage(Context context, String name, Intent intent) {
        if (intent == null) {
            return;
        }
        for (Map.Entry<String, JDispatchAction> entry : dispatchActionMap.entrySet()) {
            if (TextUtils.isEmpty(name) || name.equals(entry.getKey())) {
                entry.getValue().onActionRun(context, entry.getKey(), intent.getAction(), intent.getExtras());
            }
        }
    }

    // Puts each registered SDK's version under its name.
    public void wrapSdkVersionInfo(JSONObject json) {
        for (Map.Entry<String, JDispatchAction> entry : dispatchActionMap.entrySet()) {
            try {
                String version = entry.getValue().getSdkVersion(entry.getKey());
                if (!TextUtils.isEmpty(version)) {
                    json.put(entry.getKey(), version);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    // As wrapSdkVersionInfo; false when no SDK is registered.
    public static boolean wrapSdkTypeVersionInfo(JSONObject json) {
        if (dispatchActionMap.isEmpty()) {
            return false;
        }
        instance.wrapSdkVersionInfo(json);
        return true;
    }
}
