/*
 * Keeps the offset between the server clock and the local clock so that reported timestamps follow
 * server time. saveServerTime caches a server/local pair in volatile fields and persists it.
 * getServerTimeOffset uses the cache, or loads the pair from preferences on first use.
 * toServerSeconds and getCurrentServerTime apply the offset and convert to seconds. isRegistered
 * checks the stored uid and regId entries.
 */
package cn.jiguang.core2;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log2.Logger2;
import cn.jiguang.prefs.ActionDispatcher;
import cn.jiguang.prefs.PrefEntry;

public class ServerTimeSync {

    private static volatile Long serverTime;
    private static volatile Long localTime;

    /**
     * 时间格式转换为服务器时间格式
     *
     * @param localTimeMillis 本地时间（单位毫秒）
     * @return 服务器时间（单位秒）
     */
    public static long toServerSeconds(Context context, long localTimeMillis) {
        // Example: local 1,700,000 ms with an offset of 5,000 ms gives 1,705 s. Integer division
        // drops any remaining milliseconds.
        return (localTimeMillis + getServerTimeOffset(context)) / 1000;
    }

    /**
     * 判定uid大于0且regid不为空
     *
     * @return true 合法 or false 不合法
     */
    public static boolean isRegistered(Context context) {
        long uid = ActionDispatcher.get(context, PrefEntry.createLongZeroCommitAlt());
        if (uid <= 0) {
            Logger2.verbose(StringResolver._se_v1("").intern(), "isValidRegistered uid <= 0");
            return false;
        }
        String regId = ActionDispatcher.get(context, PrefEntry.createStringCommitEmptyAlt());
        if (TextUtils.isEmpty(regId)) {
            Logger2.verbose(StringResolver._se_v1("").intern(), "isValidRegistered regId is empty");
            return false;
        }
        return true;
    }

    /**
     * 当前服务器时间
     *
     * @return 当前时间（单位秒）
     */
    public static long getCurrentServerTime(Context context) {
        return toServerSeconds(context, System.currentTimeMillis());
    }

    /**
     * 保存服务器时间及对应的本地时间
     *
     * @param timeMillis 服务器时间
     */
    public static void saveServerTime(Context context, long timeMillis) {
        // Non-positive values are ignored, so the previous offset stays.
        if (timeMillis > 0) {
            long time = System.currentTimeMillis();
            serverTime = timeMillis;
            localTime = time;
            // Both values are written in a single set call, so the persisted pair matches the
            // cached one.
            ActionDispatcher.set(context, PrefEntry.createLongMinusOneB().setValue(timeMillis), PrefEntry.createLongMinusOneAlt().setValue(time));
        }
    }

    /**
     * 获取存储的服务器时间误差（服务器时间 - 本地时间）
     *
     * @return 时间误差（单位毫秒）
     */
    public static long getServerTimeOffset(Context context) {
        // Loads lazily from preferences when either cached field is null.
        if (serverTime == null || localTime == null) {
            long local = ActionDispatcher.get(context, PrefEntry.createLongMinusOneAlt());
            long server = ActionDispatcher.get(context, PrefEntry.createLongMinusOneB());
            // If either stored value is 0, the offset is 0 and nothing is cached, so the store is
            // read again on the next call.
            if (local == 0 || server == 0) {
                return 0;
            }
            serverTime = server;
            localTime = local;
        }
        // The result is positive when the server clock is ahead of the local clock.
        return serverTime - localTime;
    }
}
