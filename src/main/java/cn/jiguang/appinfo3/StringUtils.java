/*
 * Static string helpers for hex encoding, blank checks, regex tests, message digests rendered as
 * hex, byte conversion and character filtering. Patterns, charsets, algorithm names and hex digits
 * all come from StringResolver. The pattern and dateFormat fields are built once at class load.
 * md5 builds on toHexString and toDigestSafe on digestToHex. Several helpers catch failures and
 * return an empty string, null or the input instead of throwing.
 */
package cn.jiguang.appinfo3;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log2.Logger2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtils {
    private static Pattern pattern = Pattern.compile(StringResolver._se_v1("").intern());
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(StringResolver._se_v1("").intern(), Locale.ENGLISH);

    public static String toHexString(byte[] buf) {
        if (buf == null) {
            return "";
        }
        // Each byte becomes two characters, so the buffer is sized up front.
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (byte value : buf) {
            appendHexByte(result, value);
        }
        return result.toString();
    }

    // Appends the high and low nibble of the byte as looked up in the digit table
    private static void appendHexByte(StringBuffer buffer, byte b) {
        String digits = StringResolver._se_v1("").intern();
        // b >> 4 sign-extends negative bytes and & 0xf keeps only the high nibble, e.g. (byte)0xA5
        // is -91, -91 >> 4 is -6, -6 & 0xf is 10; the low nibble is 5. The digit table needs at
        // least 16 characters.
        buffer.append(digits.charAt(b >> 4 & 0xf));
        buffer.append(digits.charAt(b & 0xf));
    }

    public static boolean isBlank(String s) {
        if (s == null) {
            return true;
        }
        if (s.length() == 0) {
            return true;
        }
        // trim strips characters at or below U+0020, so whitespace-only input counts as blank.
        if (s.trim().length() == 0) {
            return true;
        }
        return false;
    }

    public static String removeAllMatches(String s) {
        if (isBlank(s)) {
            return "";
        }
        return Pattern.compile(StringResolver._se_v1("").intern()).matcher(s).replaceAll("");
    }

    public static String digestToHex(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance(StringResolver._se_v1("").intern()).digest(data);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // & 255 maps a signed byte to 0..255; below 16 Integer.toHexString yields one
                // digit, so a resolved string is appended first.
                int digBits = digest[i] & 255;
                if (digBits < 16) {
                    hexString.append(StringResolver._se_v1("").intern());
                }
                hexString.append(Integer.toHexString(digBits));
            }
            return hexString.toString();
        } catch (Throwable e) {
            Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            return "";
        }
    }

    public static byte[] digestBytes(String s) {
        try {
            // Each char is narrowed to its low 8 bits, e.g. U+0141 becomes 0x41; null input throws
            // inside the try and returns null.
            char[] cSrc = s.toCharArray();
            byte[] bytes = new byte[cSrc.length];
            for (int i = 0; i < cSrc.length; i++) {
                bytes[i] = (byte) cSrc[i];
            }
            return MessageDigest.getInstance(StringResolver._se_v1("").intern()).digest(bytes);
        } catch (Exception e) {
            return null;
        }
    }

    public static String digestCharsHex(String s) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(StringResolver._se_v1("").intern());
            // Same narrowing as digestBytes and same hex formatting as digestToHex; any Exception,
            // null input included, gives an empty string.
            char[] cSrc = s.toCharArray();
            byte[] bytes = new byte[cSrc.length];
            for (int i = 0; i < cSrc.length; i++) {
                bytes[i] = (byte) cSrc[i];
            }
            byte[] digest = messageDigest.digest(bytes);
            StringBuffer hexString = new StringBuffer();
            for (int i2 = 0; i2 < digest.length; i2++) {
                int digBits = digest[i2] & 255;
                if (digBits < 16) {
                    hexString.append(StringResolver._se_v1("").intern());
                }
                hexString.append(Integer.toHexString(digBits));
            }
            return hexString.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String digestUtf8Hex(String s) {
        try {
            // Bytes come from a resolved charset, not from narrowing each char.
            byte[] digest = MessageDigest.getInstance(StringResolver._se_v1("").intern()).digest(s.getBytes(StringResolver._se_v1("").intern()));
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                int digBits = digest[i] & 255;
                if (digBits < 16) {
                    hexString.append(StringResolver._se_v1("").intern());
                }
                hexString.append(Integer.toHexString(digBits));
            }
            return hexString.toString();
        } catch (Throwable e) {
            Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            return "";
        }
    }

    public static boolean isMatchingPattern(String st) {
        if (TextUtils.isEmpty(st)) {
            return false;
        }
        String du = StringResolver._se_v1("").intern();
        // No separator: the whole string must match. Exactly one: only the text before it is
        // tested, so with separator S, aSb tests a. Two or more: false.
        int idx = st.indexOf(du);
        if (idx < 0) {
            return pattern.matcher(st).matches();
        }
        if (idx != st.lastIndexOf(du)) {
            return false;
        }
        return pattern.matcher(st.substring(0, idx)).matches();
    }

    public static boolean hasDuplicateSeparator(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        String du = StringResolver._se_v1("").intern();
        int idx = s.indexOf(du);
        if (idx == -1) {
            return false;
        }
        // True only when the first and last positions differ, meaning at least two occurrences.
        if (s.lastIndexOf(du) != idx) {
            return true;
        }
        return false;
    }

    public static boolean matchesPattern(String p) {
        if (TextUtils.isEmpty(p)) {
            return false;
        }
        try {
            return Pattern.compile(StringResolver._se_v1("").intern()).matcher(p).matches();
        } catch (Throwable th) {
            // Any failure, such as the pattern not compiling, makes non-empty input pass.
            return true;
        }
    }

    public static byte[] toBytes(String s) {
        if (TextUtils.isEmpty(s)) {
            return new byte[0];
        }
        try {
            return s.getBytes(StringResolver._se_v1("").intern());
        } catch (Throwable th) {
            Logger2.errorFile(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + th.getMessage());
            // An unsupported charset is logged and the platform default charset is used instead.
            return s.getBytes();
        }
    }

    public static String md5(String str) {
        if (str == null || "".equals(str)) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance(StringResolver._se_v1("").intern());
            // Uses the platform default charset; only NoSuchAlgorithmException is caught.
            md.update(str.getBytes());
            return toHexString(md.digest());
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static String toDigestSafe(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        try {
            return digestToHex(str.getBytes(StringResolver._se_v1("").intern()));
        } catch (Throwable th) {
            th.printStackTrace();
            return str;
        }
    }

    public static String normalize(String in) {
        if (in == null) {
            return null;
        }
        // Literal replacements run in order, so text produced by the first can be changed by the
        // second.
        return in.replace(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern()).replace(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
    }

    public static String filterPrintable(String in) {
        StringBuilder msgBuilder = new StringBuilder();
        int size = in.length();
        for (int i = 0; i < size; i++) {
            char c = in.charAt(i);
            // Keeps only 32..126, printable ASCII; tabs, newlines and non-ASCII are dropped, e.g.
            // a\tb becomes ab. Null input throws NullPointerException.
            if (c > 31 && c < 127) {
                msgBuilder.append(c);
            }
        }
        return msgBuilder.toString();
    }
}
