package cn.jiguang.connection;

import android.content.Context;

import cn.jiguang.core.SessionIdStore;
import cn.jiguang.internal.JConstants;

// Request ids and the state the server gave the push connection.
public class ConnectionHelper {
    private static volatile int serviceCode;

    // Request id of the next packet (odd, below 32767, kept across starts).
    public static long nextRequestId(Context context) {
        return SessionIdStore.getOrCreateId(context);
    }

    public static Long getSessionId(Context context) {
        return Long.valueOf(nextRequestId(context));
    }

    // Forgets the server's session: the next login starts a new one.
    public static void reset(Context context) {
        JConstants.tcpSessionId = 0;
        serviceCode = 0;
    }

    // Keeps the service code the server sent with its heartbeat config.
    public static void setHeartbeat(Context context, int code) {
        serviceCode = code;
    }
}
