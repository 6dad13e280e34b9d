package cn.jiguang.dy;

import android.content.Context;

import cn.jiguang.cache2.CacheManager;
import cn.jiguang.report5.RemoteConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

// Plugins by id: request (code 65), drop (code 69) and describe (code 64) the cached plugin file
public class b_2 {
    private static final b_2 instance = new b_2();

    public static b_2 a() {
        return instance;
    }

    // An empty url makes CacheManager use its own request address
    public void a(Context context, int id, String url) {
        CacheManager.getInstance().requestFile(context, id, url, null);
    }

    public void a(Context context, int id) {
        cn.jiguang.bh.a_2.a(context, cn.jiguang.bh.a_2.b(context, id));
    }

    public static Map<String, String> b(Context context, int id) {
        Map<String, String> map = new HashMap<String, String>();
        RemoteConfig config = cn.jiguang.bh.a_2.b(context, id);
        File file = cn.jiguang.bh.a_2.a(context, id);
        if (config != null && file != null) {
            map.put("id", String.valueOf(config.id));
            map.put("name", config.name);
            map.put("version", String.valueOf(config.count));
            map.put("path", file.getAbsolutePath());
        }
        return map;
    }
}
