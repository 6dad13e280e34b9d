package app.clipboard;

/** 请求地址的协议：加密与不加密 */
public class StringCache {
    private static final String SECURE_SCHEME = "https";
    private static final String PLAIN_SCHEME = "http";

    public static String getAlternateValue() {
        return SECURE_SCHEME;
    }

    public static String getDefaultValue() {
        return PLAIN_SCHEME;
    }
}
