package cn.jiguang.cm;

import android.content.Context;
import android.text.TextUtils;

// Platform type of code 102 (1 unless the app set another through code 36)
public class c_2 {
    public static Integer a = 1;

    public static void a(Context context, String platform) {
        if (!TextUtils.isEmpty(platform) && TextUtils.isDigitsOnly(platform)) {
            a = Integer.valueOf(platform);
        }
    }
}
