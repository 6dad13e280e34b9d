// Stand-in for the push library's hidden-string helper: nothing is decoded; the bytes it is given come back as text.
package cn.jpush.android.ac;

public class d_2 {
    public static String b(byte[] value) {
        return new String(value);
    }
}
