package cn.jpush.android.helper;

import android.content.Context;
import android.os.Bundle;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.appinfo.PushValidator;
import cn.jpush.android.notification.ActionRouter;
import cn.jpush.android.protocol.PacketBuilder;

import java.util.concurrent.ConcurrentHashMap;

// The app's mobile number to the server (cmd 26): checked, sent, and its answer or timeout handed back to the app.
public class d_2 {
    private static final String TAG = "MobileNumberHelper";
    private static final d_2 instance = new d_2();
    private final ConcurrentHashMap<Long, String> pending = new ConcurrentHashMap<Long, String>();

    public static d_2 a() {
        return instance;
    }

    public void a(Context context, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        long rid = bundle.getLong(StringResolver.resolve("").intern(), TimeUtil.nextRequestId());
        String number = bundle.getString(StringResolver.resolve("").intern());
        int code = PushValidator.validateMobileNumber(number);
        Logger.d(TAG, "set mobile number rid=" + rid + " check=" + code);
        if (code != 0) {
            ActionRouter.sendMessageBroadcast(context, 26, code, number);
            return;
        }
        pending.put(rid, number == null ? "" : number);
        JCoreHelper.sendRequest(context, StringResolver.resolve("").intern(), 26, 1, rid, 20000L, PacketBuilder.encodeText(number == null ? "" : number));
    }

    // The server's answer (0 = done) or a timeout for request rid.
    public void a(Context context, long rid, int code) {
        String number = pending.remove(rid);
        Logger.d(TAG, "mobile number result rid=" + rid + " code=" + code);
        if (number != null) {
            ActionRouter.sendMessageBroadcast(context, 26, code, number);
        }
    }
}
