package cn.jpush.android.service;

import java.util.concurrent.atomic.AtomicBoolean;

// A client of the device's vendor push service: binds it, then sends it payloads.
public abstract class BasePushClient {
    // A bind is under way.
    static final AtomicBoolean binding = new AtomicBoolean(false);

    public abstract boolean bind();

    public abstract boolean isConnected();

    public abstract void sendMessage(String data, String extra);
}
