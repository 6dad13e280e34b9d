package cn.jiguang.dy;

// Keys of the plugin request and of the plugin lifecycle reports
public class ReportKeys {
    public static final String KEY_CACHE_ID = "cache_id";
    public static final String KEY_CACHE_VERSION = "cache_version";
    public static final String KEY_STATUS_CODE = "status_code";
    public static final String KEY_ITEMS = "items";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_APP_KEY = "app_key";
    public static final String KEY_SEQUENCE = "sequence";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_APP_VERSION = "app_version";
    public static final String KEY_APP_NAME = "app_name";
    public static final String KEY_PACKAGE_NAME = "package_name";
    public static final String KEY_DEVICE_INFO = "device_info";
    static final String KEY_EVENT = "event";
    static final String KEY_EVENT_NAME = "event_name";
    static final String KEY_STATUS = "status";
    static final String KEY_DETAIL = "detail";
}
