// Stand-in for the push library's hidden-string helper: nothing is decoded; the bytes it is given come back as text.
package cn.jiguang.codec;

public class StringDecoder {
    public static String decode(byte[] value) {
        return new String(value);
    }
}
