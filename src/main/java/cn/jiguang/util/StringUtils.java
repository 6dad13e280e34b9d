/*
 * Small string helpers for Base64 decoding, hex encoding, regex stripping, blank checks and digest
 * hashing. hashString feeds a MessageDigest result into bytesToHex, and removeMatches relies on
 * isBlank. The digit table, pattern and digest algorithm come from StringResolver.
 */
package cn.jiguang.util;

import android.util.Base64;

import apkmanager.stringen.v1.StringResolver;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Base64 解密
     * @param data 要解密的内容
     * @return 解密后的内容
     */

    public static String base64Decode(String data) {
        // Both the input bytes and the result use the platform default charset; null data throws
        // NullPointerException and malformed Base64 throws IllegalArgumentException.
        return new String(Base64.decode(data.getBytes(), Base64.NO_WRAP));
    }

    /**
     * 得到 16 进制的字符串
     *
     * @param src 传入的 byte 数组
     * @return 转换后的 16 进制字符串
     */
    public static String bytesToHex(byte[] src) {
        if (src == null) {
            return "";
        }

        // Each byte becomes exactly two characters, so the capacity is sized to the final length.
        StringBuffer buffer = new StringBuffer(src.length * 2);
        for (byte b : src) {
            appendHexByte(buffer, b);
        }

        return buffer.toString();
    }

    private static void appendHexByte(StringBuffer buffer, byte b) {
        String digits = StringResolver._se_v1("").intern();

        // The mask strips sign extension from the shift, so the digit string needs at least 16
        // characters. For byte 0xAB (-85), -85 >> 4 is -6 and -6 & 15 gives index 10; -85 & 15
        // gives index 11.
        buffer.append(digits.charAt((b >> 4) & 15));
        buffer.append(digits.charAt(b & 15));
    }

    /**
     * 去除与正则匹配的字符
     * @param paramString 要处理的字符串
     * @return 去除后的内容
     */
    public static String removeMatches(String paramString) {
        // Blank input, including whitespace-only text, returns an empty string rather than the
        // original.
        if (isBlank(paramString))
            return "";
        // The pattern is compiled anew on every call.
        Matcher localMatcher = Pattern.compile(StringResolver._se_v1("").intern()).matcher(paramString);
        return localMatcher.replaceAll("");
    }

    /**
     * 判断字符串是否为 null、"" 或只含空白字符
     * @param cs 要判断的字符串
     * @return 是否为空
     */
    public static boolean isBlank(String cs) {
        if(cs == null) {
            return true;
        }

        int strLen = cs.length();
        if (strLen == 0) {
            return true;
        }

        // trim drops only characters up to U+0020, so tabs and newlines count as blank but other
        // Unicode spaces do not.
        String temp = cs.trim();
        return (temp.length() == 0);

    }

    public static String hashString(String value){
        // Null and empty strings give null, but whitespace-only strings are still hashed.
        if(value == null || "".equals(value)){
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance(StringResolver._se_v1("").intern());
            // The digest covers the platform default charset encoding of the value.
            md.update(value.getBytes());
            return bytesToHex(md.digest());
        } catch (NoSuchAlgorithmException e) {

        }
        // An unavailable algorithm also yields null, the same as empty input.
        return null;
    }
}
