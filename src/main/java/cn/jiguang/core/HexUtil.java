/*
 * Renders a byte array as two-character pairs, each followed by a space, so the result ends with a
 * space; null gives "".
 */
package cn.jiguang.core;

import apkmanager.stringen.v1.StringResolver;

public class HexUtil {

    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer(bytes.length * 2);
        int length = bytes.length;
        for (int i = 0; i < length; i++) {
            appendHexByte(stringBuffer, bytes[i]);
            stringBuffer.append(' ');
        }
        return stringBuffer.toString();
    }

    private static void appendHexByte(StringBuffer stringBuffer, byte b) {
        String digits = StringResolver._se_v1("").intern();
        // The & 15 strips the sign bits that >> keeps: byte -1 gives index 15 twice, and byte 42
        // gives indexes 2 and 10.
        stringBuffer.append(digits.charAt((b >> 4) & 15));
        stringBuffer.append(digits.charAt(b & 15));
    }
}
