/*
 * Computes a message digest of a string and returns it as hex text. digest hashes the string's
 * bytes with an algorithm named by a resolved string. bytesToHex then passes each byte through
 * byteToHex, which splits the byte into high and low nibbles and looks both up in the
 * sixteen-entry HEX_STRINGS table. If the algorithm is unavailable, the input string is returned
 * unchanged.
 */
package com.meiqia.core.crash;

import apkmanager.stringen.v1.StringResolver;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringDigest {
    // 将byte转为16进制
    private static String byteToHex(byte b) {
        int value = b;
        // Moves a negative byte into 0..255. For example, -1 becomes 255, which gives high 15 and
        // low 15.
        if (value < 0) {
            value += 256;
        }
        int high = value / 16;
        int low = value % 16;
        String[] table = HEX_STRINGS;
        return table[high] + table[low];
    }

    // 对字符串计算摘要，失败时返回原字符串
    public static String digest(String str) {
        // Starting with the input means a NoSuchAlgorithmException returns the original text, not
        // a digest.
        String result = str;
        try {
            MessageDigest md = MessageDigest.getInstance(StringResolver._se_v1("").intern());
            // getBytes() uses the platform default charset. A null str throws NullPointerException
            // here, and the catch below does not handle it.
            byte[] arr = md.digest(str.getBytes());

            result = bytesToHex(arr);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;
    }

    // 字节数组转化为16进制字符串
    private static String bytesToHex(byte[] b) {

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < b.length; i++) {
            sb.append(byteToHex(b[i]));
        }

        return sb.toString();
    }

    /**
     * Indexed by nibble values 0 to 15, so byteToHex depends on exactly sixteen entries in this
     * order.
     */
    private static final String HEX_STRINGS[] = {
            StringResolver._se_v1("").intern(),
            StringResolver._se_v1("").intern(),
            StringResolver._se_v1("").intern(),
            StringResolver._se_v1("").intern(),
            StringResolver._se_v1("").intern(),
            StringResolver._se_v1("").intern(),
            StringResolver._se_v1("").intern(),
            StringResolver._se_v1("").intern(),
            StringResolver._se_v1("").intern(),
            StringResolver._se_v1("").intern(),
            StringResolver._se_v1("").intern(),
            StringResolver._se_v1("").intern(),
            StringResolver._se_v1("").intern(),
            StringResolver._se_v1("").intern(),
            StringResolver._se_v1("").intern(),
            StringResolver._se_v1("").intern()
    };
}
