/*
 * Reads one JVM system property and compares it case-insensitively with a fixed string: isFlagSet
 * is true on a match, isFlagNotSet on a non-empty mismatch, and both are false when the property
 * is missing or empty.
 */
package cn.jiguang.remoteinfo;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

public class SystemProperties {
    public static boolean isFlagSet() {
        String flag = System.getProperty(StringResolver.resolve("").intern());
        return !TextUtils.isEmpty(flag) && flag.equalsIgnoreCase(StringResolver.resolve("").intern());
    }

    public static boolean isFlagNotSet() {
        String flag = System.getProperty(StringResolver.resolve("").intern());
        return !TextUtils.isEmpty(flag) && !flag.equalsIgnoreCase(StringResolver.resolve("").intern());
    }
}
