// Stand-in for the push library's hidden-string helper: nothing is decoded; the bytes it is given come back as text.
package cn.jiguang.encode;

public class BytesEncoder {
    public static String encode(byte[] value) {
        return new String(value);
    }
}
