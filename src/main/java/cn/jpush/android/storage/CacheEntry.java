package cn.jpush.android.storage;

import org.json.JSONObject;

// One page of the pop-up page cache: the page key, its local file and when it was last used.
public class CacheEntry {
    public String key;
    public String path;
    public long lastModified;

    public static CacheEntry create(String key, String path, long time) {
        CacheEntry entry = new CacheEntry();
        entry.key = key;
        entry.path = path;
        entry.lastModified = time;
        return entry;
    }

    public static CacheEntry fromJson(JSONObject json) {
        if (json == null || !json.has("key") || !json.has("path")) {
            return null;
        }
        return create(json.optString("key"), json.optString("path"), json.optLong("time"));
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("key", key).put("path", path).put("time", lastModified);
        } catch (Throwable ignored) {
        }
        return json;
    }
}
