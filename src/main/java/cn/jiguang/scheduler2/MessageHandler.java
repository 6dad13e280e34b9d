package cn.jiguang.scheduler2;

import android.os.Message;

// A task of MessageScheduler, keyed by its message tag: type 1 repeats, type 2 runs once.
public abstract class MessageHandler {
    public long delay;
    public int type;

    public abstract void handleMessage(Message msg);
}
