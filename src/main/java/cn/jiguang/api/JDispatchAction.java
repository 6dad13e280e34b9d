package cn.jiguang.api;

import android.content.Context;
import android.os.Bundle;

import java.nio.ByteBuffer;

// An SDK module's channel on the core connection: login data, its messages and its priorities.
// A module overrides what it takes part in; the rest answers "not taking part".
public abstract class JDispatchAction {

    public abstract String getSdkVersion(String name);

    public Object beforLogin(Context context, String name, int cmd, String type) {
        return null;
    }

    public Object getDataByCmd(Context context, int cmd) {
        return null;
    }

    public Object getDataByAction(Context context, String name, String action, Bundle bundle, Object defaultValue) {
        return defaultValue;
    }

    public void onEvent(Context context, String name, int event, int status, String data) {
    }

    public void dispatchMessage(Context context, String name, int cmd, int version, long sessionId, long id, ByteBuffer body) {
    }

    public boolean isSupportedCMD(String name, int cmd) {
        return false;
    }

    public void dispatchTimeOutMessage(Context context, String name, long sessionId, int cmd) {
    }

    public void onActionRun(Context context, String name, String action, Bundle bundle) {
    }

    public boolean checkAction(String name, int cmd) {
        return true;
    }

    public short getRegPriority(String name) {
        return 0;
    }

    public short getRegFlag(String name) {
        return 0;
    }

    public short getLoginFlag(String name) {
        return 0;
    }

    public short getUserCtrlProperty(String name) {
        return 0;
    }

    public int getLogPriority(String name) {
        return 0;
    }

    public Bundle getPInfo(String name) {
        return null;
    }
}
