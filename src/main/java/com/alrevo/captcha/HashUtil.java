package com.alrevo.captcha;

import apkmanager.stringen.v1.StringResolver;

import java.security.MessageDigest;

public final class HashUtil {
    public static String hash(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance(StringResolver.resolve("").intern());
            digest.update(data);
            return HexCodec.toHex(digest.digest());
        } catch (Exception ignored) {
            return null;
        }
    }
}
