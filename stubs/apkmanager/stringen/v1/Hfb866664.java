// Stand-in for the app's hidden-string helper: each string stays hidden, so every call returns what it is given.
package apkmanager.stringen.v1;

public class Hfb866664 {
    public static String _se_v1(String value) {
        return value;
    }
}
