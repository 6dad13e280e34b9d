package cn.jiguang.service;

import android.content.Context;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.internal.JConstants;
import cn.jiguang.scheduler.SessionManager;

// The core's push service: start() prepares the session (scheduler, heartbeat), bind() brings up its connection.
public class ServiceManager {
    private static final ServiceManager instance = new ServiceManager();

    public static ServiceManager getInstance() {
        return instance;
    }

    public void start() {
        if (JConstants.mApplicationContext != null) {
            SessionManager.getInstance().init(JConstants.mApplicationContext);
        }
    }

    public void bind(Context context) {
        SessionManager.getInstance().dispatch(context, StringResolver._se_v1("").intern(), null);
    }
}
