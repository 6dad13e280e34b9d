// Stand-in for the push library's hidden-string helper: nothing is decoded; the bytes it is given come back as text.
package cn.jpush.android.appinfo;

public class StringCodec {
    public static String decode(byte[] value) {
        return new String(value);
    }

    public static String encode(byte[] value) {
        return new String(value);
    }
}
