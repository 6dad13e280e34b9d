// Stand-in for the push library's hidden-string helper: nothing is decoded; the bytes it is given come back as text.
package cn.jiguang.dispatch;

public class CodecUtils {
    public static String decodeString(byte[] value) {
        return new String(value);
    }
}
