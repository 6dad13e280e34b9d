package com.alrevo.captcha;

import android.util.Base64;

import apkmanager.stringen.v1.StringResolver;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

final class ReflectiveCipher {
    static String decodeBase64(String value) {
        return new String(Base64.decode(value, Base64.DEFAULT));
    }

    static byte[] loadKey() {
        byte[] encoded = Base64.decode(StringResolver.resolve("").intern(), Base64.DEFAULT);
        return HexCodec.fromHex(new String(encoded));
    }

    // The classes and methods used here are looked up by encoded name at run time.
    static byte[] decrypt(byte[] data, String password)
            throws UnsupportedEncodingException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        byte[] secretBytes = password.getBytes(StringResolver.resolve("").intern());
        byte[] paramBytes = loadKey();

        Class<?> paramsClass = Class.forName(decodeBase64(StringResolver.resolve("").intern()));
        Object params = paramsClass.getConstructor(byte[].class).newInstance(paramBytes);
        Class<?> keyClass = Class.forName(decodeBase64(StringResolver.resolve("").intern()));
        Object key = keyClass.getConstructor(byte[].class, String.class)
                .newInstance(secretBytes, StringResolver.resolve("").intern());

        Class<?> cipherClass = Class.forName(decodeBase64(StringResolver.resolve("").intern()));
        Object cipher = cipherClass.getMethod(StringResolver.resolve("").intern(), String.class)
                .invoke(cipherClass, StringResolver.resolve("").intern());
        cipherClass.getMethod(StringResolver.resolve("").intern(),
                int.class, Key.class, AlgorithmParameterSpec.class)
                .invoke(cipher, 2, key, params);
        return (byte[]) cipherClass.getMethod(StringResolver.resolve("").intern(), byte[].class)
                .invoke(cipher, data);
    }
}
