/*
 * Provides identity records for IdResolver.loadIdentities, which falls back to SIM-derived data
 * when it gets null. queryIdentities runs a CoreBridge compatibility check and then a permission
 * check, and returns null on both paths.
 */
package cn.jiguang.device4;

import android.annotation.SuppressLint;
import android.content.Context;

import apkmanager.stringen.v1.Hfb866664;

import java.util.ArrayList;

import cn.jiguang.action2.CoreBridge;
import cn.jiguang.identity.DeviceIdentity;

/**
 * @description: identity query, yields no records
 */
@SuppressLint({"MissingPermission"})
public class IdLoader {
    private static int failCount = 0;
    public static final byte[] EMPTY_BYTES = new byte[0];

    public static ArrayList<DeviceIdentity> queryIdentities(Context context) {
        if (CoreBridge.isAndroidQCompatible(context, false, (Hfb866664._se_v1("").intern()))) {
            return null;
        }
        // The permission result is not used, and the method returns null whether it is granted or
        // not.
        CoreBridge.hasPermission(context, Hfb866664._se_v1("").intern());
        return null;
    }
}
