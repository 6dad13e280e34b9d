/*
 * Tracks pending registrations of a content string per type byte, sends each as a request through
 * JCoreHelper, and matches later replies to them by request id. register turns away type 0 and
 * content identical to the pending entry. Otherwise cacheAndSend builds the payload, stores the
 * entry under its type and sends it. On success the content and an upload flag are saved through
 * Sp, the entry is dropped and ThirdPushManager2 is told. Failures and timeouts resend the same
 * entry up to three times before dropping it.
 */
package cn.jpush.android.thirdpush;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.cache.Key;
import cn.jpush.android.cache.Sp;
import cn.jpush.android.helper.ErrorReporter;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.helper.TimeUtil;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.protocol.PacketBuilder;

import java.util.HashMap;
import java.util.Map;

public class ThirdPushManager {

    /**
     * At most one pending entry per type; an entry leaves the map on success or once its retries
     * run out.
     */
    private Map<Byte, RegEntry> entries;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ThirdPushManager instance;

    private ThirdPushManager() {
        entries = new HashMap<>();
    }

    public static ThirdPushManager getInstance() {
        if (instance == null) {
            synchronized (ThirdPushManager.class) {
                if (instance == null) {
                    instance = new ThirdPushManager();
                }
            }
        }
        return instance;
    }

    /**
     * 注册到JCore系统
     */
    public synchronized void register(Context context, byte type, String content) {
        if (type == 0) {
            Logger.w(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            return;
        }

        // A missing TCP link is only logged and reported with code 1109; the registration still
        // goes ahead.
        if (!JPushConstants.isTcpConnected()) {
            Logger.d(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            ErrorReporter.report(StringResolver._se_v1("").intern(), 1109, context);
        }

        //重复注册判断
        if (entries.containsKey(type) && TextUtils.equals(entries.get(type).content, content)) {
            Logger.d(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            return;
        }

        cacheAndSend(context, type, content);
    }

    /**
     * 从缓存中查找注册过的信息
     */
    private RegEntry findByRequestId(long requestId) {
        // Linear scan over at most one entry per type; it returns null when nothing matches, for
        // example for a reply whose entry was already removed.
        for (Map.Entry<Byte, RegEntry> entry : entries.entrySet()) {
            if (entry.getValue().requestId == requestId) {
                return entry.getValue();
            }
        }

        Logger.d("", "");
        return null;
    }

    /**
     * 缓存并执行注册
     */
    private void cacheAndSend(Context context, byte type, String content) {
        // This id is how replies find the entry; retries reuse it instead of taking a new one.
        long requestId = TimeUtil.nextRequestId();  //记录当前请求协议的流水号
        String logMessage = StringResolver._se_v1("").intern() + content + StringResolver._se_v1("").intern() + requestId + StringResolver._se_v1("").intern() + type;
        Logger.v(StringResolver._se_v1("").intern(), logMessage);

        byte[] payload = PacketBuilder.encodeWithFlag(content, type);
        RegEntry entry = new RegEntry(type, content, requestId, payload);
        // put replaces any pending entry of the same type, so replies carrying the older request
        // id no longer match anything.
        entries.put(type, entry);
        sendRegistration(context, entry);
    }

    /**
     * 执行注册
     */
    private synchronized void sendRegistration(Context context, RegEntry entry) {
        // Sends the prebuilt payload with a 10 * 1000 = 10000 ms timeout, tagged with the entry's
        // request id.
        JCoreHelper.sendRequest(context, StringResolver._se_v1("").intern(), 27, 1, entry.requestId, 10 * 1000L, entry.payload);
    }

    /**
     * 注册成功
     */
    public void onRegisterSuccess(Context context, long requestId) {
        RegEntry entry = findByRequestId(requestId);
        // entry may still be null here; string concatenation then logs it as "null".
        String logMessage = StringResolver._se_v1("").intern() + requestId + StringResolver._se_v1("").intern() + entry;
        Logger.ki(StringResolver._se_v1("").intern(), logMessage);

        // Replies that match no pending entry are only logged.
        if (entry != null) {
            //上报的信息写入缓存
            Sp.set(context, Key.ThirdPush_RegID(entry.type).set(entry.content));
            Sp.set(context, Key.ThirdPush_RegUpload(entry.type).set(true));
            //删除缓存
            entries.remove(entry.type);
            // The entry has already left the map, so a repeated success reply for this id finds
            // nothing and does nothing.
            ThirdPushManager2.getInstance().reportEvent(context, entry.type, entry.content);
        }
    }

    /**
     * 注册失败
     */
    public void onRegisterFailed(Context context, long requestId, int code) {
        RegEntry entry = findByRequestId(requestId);
        String logMessage = StringResolver._se_v1("").intern() + requestId + StringResolver._se_v1("").intern() + code + StringResolver._se_v1("").intern() + entry;
        String tag = StringResolver._se_v1("").intern();
        Logger.ki(tag, logMessage);

        if (entry != null) {
            // retryCount starts at 0, so counts 0, 1 and 2 each trigger a resend. The fourth
            // failure, at count 3, drops the entry, making four sends in all.
            if (entry.retryCount < 3) {
                entry.retryCount++;
                sendRegistration(context, entry);
            } else {
                Logger.d(tag, StringResolver._se_v1("").intern());
                entries.remove(entry.type);
            }
        }
    }

    /**
     * 注册超时
     */
    public void onRequestTimeout(Context context, long requestId) {
        RegEntry entry = findByRequestId(requestId);
        String logMessage = StringResolver._se_v1("").intern() + requestId + StringResolver._se_v1("").intern() + entry;
        String tag = StringResolver._se_v1("").intern();
        Logger.ki(tag, logMessage);

        if (entry != null) {
            // Shares retryCount with the failure path, so failures and timeouts together are
            // limited to three resends.
            if (entry.retryCount < 3) {
                entry.retryCount++;
                sendRegistration(context, entry);
            } else {
                Logger.d(tag, StringResolver._se_v1("").intern());
                entries.remove(entry.type);
            }
        }
    }

    /**
     * 厂商注册缓存类
     */
    private class RegEntry {
        public byte type;
        public String content;
        public long requestId;
        public byte[] payload;
        /**
         * Number of resends already made for this entry; only the failure and timeout handlers
         * raise it.
         */
        public int retryCount;

        public RegEntry(byte type, String content, long requestId, byte[] payload) {
            this.type = type;
            this.content = content;
            this.requestId = requestId;
            this.payload = payload;
            this.retryCount = 0;
        }

        @Override
        public String toString() {
            return StringResolver._se_v1("").intern() + type + StringResolver._se_v1("").intern() + content + "" + StringResolver._se_v1("").intern() + requestId + StringResolver._se_v1("").intern() + retryCount + "";
        }
    }
}
