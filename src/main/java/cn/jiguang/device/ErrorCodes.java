/*
 * Works out the device's current network type, operator code and derived labels from Android
 * system services, caching them in two public static fields shared by all callers. getNetworkType
 * reads ConnectivityManager's active network and, for mobile connections, maps the subtype through
 * mapSubtype. getNetworkTypeCode and getOperatorName build on that cached value, and
 * getOperatorName falls back to a reflective TelephonyManager call when it is empty.
 * getNetworkOperator fills its own cache from TelephonyManager only behind a debug-mode and
 * rate-limit gate, and reset clears both caches so the next calls query the system again.
 * resolveCode maps integer codes to one of three resolved keys and logs the choice.
 */
package cn.jiguang.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.action2.CoreBridge;
import cn.jiguang.log3.Logger2;

public class ErrorCodes {

    /**
     * Cache filled by getNetworkOperator; an empty or null value lets the next call query
     * TelephonyManager again, if the gate allows.
     */
    public static String networkOperator = "";
    /**
     * Cache written by every getNetworkType call with a non-null context; once non-empty it is
     * returned without touching ConnectivityManager until reset.
     */
    public static String networkType = "";

    /**
     * Feeds the cached network type into typeCode, so the result follows getNetworkType's caching.
     */
    public static int getNetworkTypeCode(Context context) {
        return ErrorCodes.typeCode(ErrorCodes.getNetworkType(context));
    }

    /**
     * Compares against five resolved labels in order and returns 1 through 5 for the first equal
     * one; an empty or null argument, or one matching none of the labels, gives 0.
     */
    private static int typeCode(String networkType) {
        if (!TextUtils.isEmpty(networkType)) {
            if (StringResolver._se_v1("").intern().equals(networkType)) {
                return 1;
            }
            if (StringResolver._se_v1("").intern().equals(networkType)) {
                return 2;
            }
            if (StringResolver._se_v1("").intern().equals(networkType)) {
                return 3;
            }
            if (StringResolver._se_v1("").intern().equals(networkType)) {
                return 4;
            }
            if (StringResolver._se_v1("").intern().equals(networkType)) {
                return 5;
            }
        }
        return 0;
    }

    public static String resolveCode(int code) {
        String msg = StringResolver._se_v1("").intern() + code;
        String tag = StringResolver._se_v1("").intern();
        Logger2.verbose(tag, msg);
        String key = null;
        // Codes 4, 5, 6, 7, 12 and 14 share one key and 13 has its own; any other value, negative
        // ones included, takes the last key, so code 9 lands in the else branch.
        if (code == 4 || code == 7 || code == 5 || code == 6 || code == 12 || code == 14) {
            key = StringResolver._se_v1("").intern();
        } else if (code == 13) {
            key = StringResolver._se_v1("").intern();
        } else {
            key = StringResolver._se_v1("").intern();
        }
        Logger2.verbose(tag, StringResolver._se_v1("").intern() + key);
        return key;
    }

    /**
     * Returns the cached network type when it is non-empty; otherwise it asks TelephonyManager
     * reflectively with dataNetworkType and maps the integer it returns.
     */
    public static String getOperatorName(Context context, int dataNetworkType) {
        String current = ErrorCodes.getNetworkType(context);
        String msg = StringResolver._se_v1("").intern() + current;
        String tag = StringResolver._se_v1("").intern();
        Logger2.verbose(tag, msg);
        boolean empty = TextUtils.isEmpty(current);
        String network = StringResolver._se_v1("").intern();
        if (empty) {
            try {
                // look up the value reflectively on TelephonyManager
                Class<TelephonyManager> telephonyClass = TelephonyManager.class;
                Class[] paramTypes = new Class[]{Integer.TYPE};
                Object[] args = new Object[]{dataNetworkType};
                // Invokes a static TelephonyManager method, named by a resolved string, that takes
                // one int. A missing method, a null result or a non-Integer result all throw, are
                // swallowed below, and leave current empty.
                Object result = ReflectUtils.invokeStatic(telephonyClass, StringResolver._se_v1("").intern(), args, paramTypes);
                // A result of 0 maps to the same fallback as the final return, 1 to 3 get their
                // own labels, and any other value leaves current empty so the fallback is
                // returned.
                if (((Integer)result).intValue() == 0) {
                    current = network;
                } else if (((Integer)result).intValue() == 1) {
                    current = StringResolver._se_v1("").intern();
                } else if (((Integer)result).intValue() == 2) {
                    current = StringResolver._se_v1("").intern();
                } else if (((Integer)result).intValue() == 3) {
                    current = StringResolver._se_v1("").intern();
                }
                Logger2.debug(tag, StringResolver._se_v1("").intern() + current);
            }
            catch (Exception e) {
            }
        }
        if (!TextUtils.isEmpty(current)) {
            return current;
        }
        return network;
    }

    /**
     * Clears both caches; without this, getNetworkType and getNetworkOperator keep returning
     * whatever they first stored.
     */
    public static void reset() {
        networkOperator = "";
        networkType = "";
    }

    /**
     * Maps a mobile subtype, numbered as TelephonyManager's network type constants, to one of the
     * three local labels. Subtype 20 gets a separate label, and any unlisted subtype, such as 0,
     * gets the default label at the end.
     */
    private static String mapSubtype(int subtype) {
        String msg = StringResolver._se_v1("").intern() + subtype;
        Logger2.verbose(StringResolver._se_v1("").intern(), msg);
        String cdma = StringResolver._se_v1("").intern();
        String telephony = StringResolver._se_v1("").intern();
        String network = StringResolver._se_v1("").intern();
        switch (subtype) {
            case 1: {
                return network;
            }
            case 2: {
                return network;
            }
            case 3: {
                return telephony;
            }
            case 4: {
                return network;
            }
            case 5: {
                return telephony;
            }
            case 6: {
                return telephony;
            }
            case 11: {
                return network;
            }
            case 12: {
                return telephony;
            }
            case 7: {
                return network;
            }
            case 8: {
                return telephony;
            }
            case 9: {
                return telephony;
            }
            case 10: {
                return telephony;
            }
            case 13: {
                return cdma;
            }
            case 15: {
                return telephony;
            }
            case 14: {
                return telephony;
            }
            case 20: {
                return StringResolver._se_v1("").intern();
            }
            case 16: {
                return network;
            }
            case 17: {
                return telephony;
            }
            case 18: {
                return cdma;
            }
            case 19: {
                return cdma;
            }
        }
        return StringResolver._se_v1("").intern();
    }

    public static String getNetworkOperator(Context context) {
        // Queries only when the cache is empty, CoreBridge reports debug mode and RateLimiter does
        // not throttle the resolved key; otherwise the cached value, possibly empty, is returned
        // unchanged.
        if (TextUtils.isEmpty(networkOperator) && CoreBridge.isDebugMode() && !RateLimiter.isThrottled(StringResolver._se_v1("").intern())) {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(StringResolver._se_v1("").intern());
            try {
                // An exception here keeps the previous cache. A null return is stored, and because
                // TextUtils treats null as empty, a later call can retry.
                networkOperator = telephonyManager.getNetworkOperator();
            }
            catch (Exception exception) {
            }
            return networkOperator;
        }
        return networkOperator;
    }

    public static String getNetworkType(Context ctx) {
        if (!TextUtils.isEmpty(networkType)) {
            return networkType;
        }
        String result = StringResolver._se_v1("").intern();
        // A null context returns the fallback without caching it, so a later call that has a
        // context still queries.
        if (ctx == null) {
            return result;
        }
        try {
            NetworkInfo info = ((ConnectivityManager)ctx.getSystemService(StringResolver._se_v1("").intern())).getActiveNetworkInfo();
            if (info != null) {
                // Types 1 and 0 are ConnectivityManager's Wi-Fi and mobile types; any other active
                // type, or having no active network, keeps the fallback.
                if (info.getType() == 1) {
                    result = StringResolver._se_v1("").intern();
                } else if (info.getType() == 0) {
                    result = ErrorCodes.mapSubtype(info.getSubtype());
                }
            }
        }
        catch (Exception e) {
        }
        // Caches the result even when it is the fallback or came from a failed lookup, and it
        // stays until reset unless it is empty.
        networkType = result;
        return result;
    }
}
