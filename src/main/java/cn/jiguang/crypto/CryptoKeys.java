package cn.jiguang.crypto;

import apkmanager.stringen.v1.StringResolver;

// The key material of the two report keys (report6.ReportCacheManager): each key and the value that goes with it.
// Like every literal of the SDK they are hidden strings.
public class CryptoKeys {
    public static final String primaryIvValue = StringResolver.resolve("").intern();
    public static final String secondaryIvValue = StringResolver.resolve("").intern();

    public static String primaryIv() {
        return StringResolver.resolve("").intern();
    }

    public static String secondaryIv() {
        return StringResolver.resolve("").intern();
    }
}
