/*
 * Provides string helpers for hex encoding, blank checks, pattern removal and matching, charset
 * conversion and message digests, each built on resolved pattern, charset and algorithm names.
 * toHex and appendHexByte together write two characters per byte, and hashString reuses them after
 * digesting. digestHex instead pads the output of Integer.toHexString. Failures are absorbed and
 * turned into empty strings, nulls, fallback bytes or a true match rather than thrown.
 */
package cn.jiguang.device;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log3.Logger2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringCodec {

    private static Pattern pattern = Pattern.compile(StringResolver._se_v1("").intern());
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(StringResolver._se_v1("").intern(), Locale.ENGLISH);

    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        // Capacity is two characters per byte, which is exactly the output length.
        StringBuffer stringBuffer = new StringBuffer(2 * bytes.length);
        for (byte value : bytes) {
            StringCodec.appendHexByte(stringBuffer, value);
        }
        return stringBuffer.toString();
    }

    private static void appendHexByte(StringBuffer stringBuffer, byte value) {
        String hexDigits = StringResolver._se_v1("").intern();
        // Shift binds tighter than &, so this is (value >> 4) & 15. Masking after the
        // sign-extending shift keeps negative bytes in range: byte -1 gives -1 >> 4 = -1, then &
        // 15 = 15, and its low nibble is also 15. The resolved digit string must hold at least 16
        // characters.
        stringBuffer.append(hexDigits.charAt(15 & value >> 4));
        stringBuffer.append(hexDigits.charAt(value & 15));
    }

    public static boolean isBlank(String text) {
        if (text == null) {
            return true;
        }
        if (text.length() == 0) {
            return true;
        }
        // trim drops leading and trailing characters up to and including space, so a string of
        // only spaces or control characters counts as blank.
        return text.trim().length() == 0;
    }

    public static String stripPattern(String text) {
        if (isBlank(text)) {
            return "";
        }
        // Recompiles the resolved pattern on every call and deletes every match. Blank input,
        // whitespace-only included, returns empty without matching.
        return Pattern.compile(StringResolver._se_v1("").intern()).matcher(text).replaceAll("");
    }

    public static String digestHex(String text) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(StringResolver._se_v1("").intern());
            byte[] bytes = messageDigest.digest(text.getBytes(StringResolver._se_v1("").intern()));
            StringBuffer stringBuffer = new StringBuffer();
            for (int index = 0; index < bytes.length; ++index) {
                int unsigned;
                // pad single-digit values with a leading character
                if ((unsigned = 255 & bytes[index]) < 16) {
                    stringBuffer.append(StringResolver._se_v1("").intern());
                }
                stringBuffer.append(Integer.toHexString(unsigned));
            }
            return stringBuffer.toString();
        }
        catch (Throwable throwable) {
            // Any failure, including null text or an unknown algorithm or charset name, is logged
            // and yields an empty string.
            Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            return "";
        }
    }

    public static boolean matchesPattern(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            // matches requires the whole text to fit the pattern. Empty or null text is false,
            // while any failure in compiling or matching counts as true.
            boolean matches = Pattern.compile(StringResolver._se_v1("").intern()).matcher(text).matches();
            return matches;
        }
        catch (Throwable throwable) {
            return true;
        }
    }

    public static boolean matchesPatternAlt(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            // Same rules as matchesPattern, applied to a separately resolved pattern.
            boolean matches = Pattern.compile(StringResolver._se_v1("").intern()).matcher(text).matches();
            return matches;
        }
        catch (Throwable throwable) {
            return true;
        }
    }

    public static byte[] toBytes(String text) {
        if (TextUtils.isEmpty(text)) {
            // Empty or null text gives a zero-length array rather than null.
            return new byte[0];
        }
        try {
            byte[] bytes = text.getBytes(StringResolver._se_v1("").intern());
            return bytes;
        }
        catch (Throwable throwable) {
            String message = StringResolver._se_v1("").intern() + throwable.getMessage();
            Logger2.errorPlain(StringResolver._se_v1("").intern(), message);
            // When the resolved charset cannot be used, this falls back to the platform default
            // charset.
            return text.getBytes();
        }
    }

    public static String hashString(String text) {
        // Null or empty text returns null, whereas digestHex would return a digest or an empty
        // string.
        if (text == null || "".equals(text)) {
            return null;
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(StringResolver._se_v1("").intern());
            // Encodes with the platform default charset rather than the named charset that
            // digestHex uses.
            messageDigest.update(text.getBytes());
            return StringCodec.toHex(messageDigest.digest());
        }
        catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            // Only a missing algorithm is caught here, and it gives null instead of a hex string.
            return null;
        }
    }
}
