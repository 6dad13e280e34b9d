package cn.jpush.android.cache;

import cn.jiguang.prefs.PrefEntry;

// The push side's settings in the core's preference store: file, key and default value.
public class Key<T> extends PrefEntry<T> {
    static final String FILE = "push_settings";

    Key(String key, T defaultValue) {
        super(FILE, key, defaultValue);
    }

    public Key<T> set(T value) {
        setValue(value);
        return this;
    }

    public static Key<Boolean> UPSRegister() {
        return new Key<Boolean>("ups_register", Boolean.FALSE);
    }

    public static Key<Integer> PushVerCode() {
        return new Key<Integer>("push_ver_code", 0);
    }

    public static Key<Integer> BadgeCurNum() {
        return new Key<Integer>("badge_cur_num", 0);
    }

    public static Key<String> NotiSchedule() {
        return new Key<String>("noti_schedule", "");
    }

    public static Key<String> NotiCancel() {
        return new Key<String>("noti_cancel", "");
    }

    public static Key<String> NotiShow() {
        return new Key<String>("noti_show", "");
    }

    public static Key<Long> LastReportApiStatisticTime() {
        return new Key<Long>("last_api_stat_time", 0L);
    }

    public static Key<String> ThirdPush_RegID(byte platform) {
        return new Key<String>("third_push_reg_id_" + platform, "");
    }

    public static Key<Boolean> ThirdPush_RegUpload(byte platform) {
        return new Key<Boolean>("third_push_reg_upload_" + platform, Boolean.FALSE);
    }
}
