package cn.jpush.android.core;

import cn.jpush.android.data.MessageInfo;
import cn.jpush.android.data.ResultCallback;

import java.util.concurrent.ConcurrentHashMap;

// Keeps each pending request's callback until the answer for its sequence number arrives.
public class RequestDispatcher {
    private static final ConcurrentHashMap<Long, ResultCallback> callbacks = new ConcurrentHashMap<Long, ResultCallback>();

    public static void enqueue(PendingRequest request, ResultCallback callback) {
        if (callback != null) {
            callbacks.put(request.sequence, callback);
        }
    }

    // The answer for a sequence number: its callback gets it once.
    public static void dispatch(long sequence, MessageInfo info) {
        ResultCallback callback = callbacks.remove(sequence);
        if (callback != null) {
            callback.onResult(info);
        }
    }
}
