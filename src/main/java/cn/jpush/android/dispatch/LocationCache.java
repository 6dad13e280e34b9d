/*
 * Keeps location messages in two insertion-ordered maps keyed by request id, a normal cache (type
 * 1) and a priority cache (type 2), and persists each map as a JSON object in its own file. init
 * must run first: it stores the application context, reads the size limit from preferences and
 * loads both maps. Loading can migrate older serialized files according to the stored SDK version
 * code, moves type-2 entries out of the normal map, drops expired entries and trims the normal
 * map. Later mutations mostly route through notifyChanged, which rewrites the affected file and
 * tells the optional Listener whether both maps are now empty. Expiry always compares expireTime,
 * in seconds, with the current time in milliseconds.
 */
package cn.jpush.android.dispatch;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.appinfo.FileUtils;
import cn.jpush.android.appinfo.MiscUtils;
import cn.jpush.android.cache.Key;
import cn.jpush.android.cache.PreferenceCache;
import cn.jpush.android.cache.Sp;
import cn.jpush.android.cache2.PushMessage;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.location.LocationMessage;
import cn.jpush.android.version.SdkVersion;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 位置数据缓存，分为普通缓存(类型1)和优先缓存(类型2)，并持久化到文件中
 */
public class LocationCache {

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static LocationCache instance;
    /**
     * Application context set by init; save resolves its file paths through it.
     */
    protected Context context;
    /**
     * Maximum entry count for the normal cache only; init replaces it with the stored preference
     * (default 10) and setLimit overwrites it.
     */
    protected int limit = 100;
    /**
     * Type-1 entries in insertion order, so the first entry is the oldest and is the first one
     * trimTo removes; load leaves it non-null.
     */
    private volatile LinkedHashMap<String, LocationMessage> normalCache;
    /**
     * Type-2 entries; capped at maxSize by addItem and replaced wholesale by loadFromArray.
     */
    private volatile LinkedHashMap<String, LocationMessage> priorityCache;
    private Listener listener;

    /**
     * Caps the priority cache in addItem and the number of array elements loadFromArray reads.
     */
    public static int maxSize = 200;

    /**
     * Copies the location fields of a legacy PushMessage into a new LocationMessage during
     * migration in load.
     */
    private static LocationMessage convert(PushMessage pm) {
        LocationMessage lm = new LocationMessage();
        lm.requestId = pm.locationRequestId;
        lm.delay = pm.locationDelay;
        lm.extra = pm.locationExtra;
        lm.enabled = pm.locationEnabled;
        lm.expireTime = pm.locationExpireTime;
        lm.longitude = pm.locationLongitude;
        lm.latitude = pm.locationLatitude;
        lm.remark = pm.locationRemark;
        return lm;
    }

    private LocationCache() {
    }

    /**
     * The second null check inside the class lock keeps two racing first callers from each
     * creating an instance.
     */
    public static LocationCache getInstance() {
        if (instance == null) {
            synchronized (LocationCache.class) {
                if (instance == null) {
                    instance = new LocationCache();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null only for a null context; a missing file yields an empty map, and a read or
     * parse error yields whatever entries were parsed before it.
     */
    private LinkedHashMap<String, LocationMessage> loadFromFile(Context context, int type) {
        String tag = StringResolver._se_v1("").intern();
        FileInputStream fis = null;
        if (context == null) {
            Logger.w(tag, StringResolver._se_v1("").intern());
            return null;
        }
        LinkedHashMap<String, LocationMessage> messages = new LinkedHashMap<>();

        try {
            String fileName = type == 2 ? StringResolver._se_v1("").intern()
                    : StringResolver._se_v1("").intern();
            File file = FileUtils.getFileInDir(context, fileName);
            if (file.exists()) {
                fis = new FileInputStream(file);
                byte[] bytes = MiscUtils.readAvailableBytes(fis);
                JSONObject json = new JSONObject(new String(bytes));
                Iterator<String> iter = json.keys();
                while (iter.hasNext()) {
                    JSONObject jo = json.getJSONObject(iter.next());
                    LocationMessage lm = LocationMessage.parseWithContext(context, jo);
                    if (lm != null) {
                        // Keyed by the parsed requestId rather than the file's JSON key, so two
                        // records with the same id keep only the later one.
                        messages.put(lm.requestId, lm);
                    }
                }
            }
        } catch (Throwable e) {
            Logger.w(tag, StringResolver._se_v1("").intern() + e.getMessage());
        } finally {
            MiscUtils.closeQuietly(fis);
        }

        return messages;

    }

    /**
     * Applies JSON fields to an existing entry of the chosen cache; an unknown id returns before
     * any save. If the update leaves the entry expired, removeItem drops it from the cache chosen
     * by the entry's own type, otherwise the listener may get onReplaced with the same object as
     * both old and new.
     */
    private void updateEntry(String requestId, JSONObject json, int type, boolean normalFirst) {
        LinkedHashMap<String, LocationMessage> cache = selectCache(type);

        String msg = StringResolver._se_v1("").intern() + cache.size()
                + StringResolver._se_v1("").intern() + type;
        String tag = StringResolver._se_v1("").intern();

        Logger.dd(tag, msg);

        LocationMessage old = cache.get(requestId);
        if (old == null) {
            Logger.ww(tag, StringResolver._se_v1("").intern());
            return;
        }
        old.updateFrom(json);
        // Seconds are scaled to milliseconds; for example expireTime 0 gives 0 ms, which is
        // already past, so the entry is removed.
        if (old.expireTime * 1000L <= System.currentTimeMillis()) {
            removeItem(old);
        } else {
            if (normalFirst && listener != null) {
                listener.onReplaced(old, old);
            }
        }

        notifyChanged(type);
    }

    /**
     * Fills both caches from disk and guarantees both are non-null afterwards, even when reading
     * throws.
     */
    private void load(Context context) {
        String tag = StringResolver._se_v1("").intern();
        boolean normalChange = false;
        boolean priorityChange = false;

        try {

            // Only an existing priority file is read; otherwise priorityCache keeps its current
            // value and is replaced by an empty map below if null.
            File file = FileUtils.getFileInDir(context, StringResolver._se_v1("").intern());
            if (file != null && file.exists()) {
                priorityCache = loadFromFile(context, 2);
            }

            File normalFile = FileUtils.getFileInDir(context, StringResolver._se_v1("").intern());
            // Without the JSON normal-cache file, the format of the serialized object file is
            // chosen by the version code saved on the previous run.
            if (normalFile == null || !normalFile.exists()) {

                int sdkCode = Sp.get(context, Key.PushVerCode()).intValue();

                // 特殊判断 318-330
                if (sdkCode >= 318 && sdkCode <= 330) {
                    @SuppressWarnings("unchecked")
                    HashMap<String, PushMessage> messages = (LinkedHashMap<String, PushMessage>) FileUtils
                            .readObject(FileUtils.getFileInDir(context, StringResolver._se_v1("").intern()));
                    if (messages != null && !messages.isEmpty()) {
                        Logger.d(tag, StringResolver._se_v1("").intern() + messages);
                        LinkedHashMap<String, LocationMessage> map = new LinkedHashMap<>();
                        for (Map.Entry<String, PushMessage> entry : messages.entrySet()) {
                            map.put(entry.getKey(), convert(entry.getValue()));
                        }
                        // Marking the change makes the migrated entries get written to the JSON
                        // file at the end of load.
                        if (!map.isEmpty()) {
                            normalCache = map;
                            normalChange = true;
                        }
                    }
                } else if (sdkCode > 330 && sdkCode < 350) {
                    @SuppressWarnings("unchecked")
                    LinkedHashMap<String, LocationMessage> map = (LinkedHashMap<String, LocationMessage>) FileUtils
                            .readObject(FileUtils.getFileInDir(context,
                                    StringResolver._se_v1("").intern()));
                    normalCache = map;
                    if (map != null && !map.isEmpty()) {
                        normalChange = true;
                    }
                }
            } else {
                normalCache = loadFromFile(context, 1);
            }

            // Reached only if nothing above threw, so a failed migration keeps the old version
            // code for the next load.
            Sp.set(context, Key.PushVerCode().set(SdkVersion.VERSION_CODE));
        } catch (Throwable e) {
            Logger.dd(tag, StringResolver._se_v1("").intern() + e);
        }

        // Both caches must be non-null because notifyChanged, size, getAll and removeByKey
        // dereference them.
        if (priorityCache == null) {
            priorityCache = new LinkedHashMap<>();
        }
        if (normalCache == null) {
            normalCache = new LinkedHashMap<>();
        } else {
            // 迁移2类型数据到第一级缓存中
            for (Iterator<Map.Entry<String, LocationMessage>> iter = normalCache.entrySet()
                    .iterator(); iter.hasNext(); ) {
                Map.Entry<String, LocationMessage> entry = iter.next();
                LocationMessage lm = entry.getValue();
                // Type-2 entries found in the normal map move to the priority map; removing
                // through the iterator avoids ConcurrentModificationException.
                if (lm != null && lm.type == 2) {
                    Logger.dd(tag, StringResolver._se_v1("").intern() + lm.requestId
                            + StringResolver._se_v1("").intern());
                    priorityCache.put(lm.requestId, lm);
                    iter.remove();
                    priorityChange = true;
                }
            }
        }

        // Both expiry passes run before saving so the files never keep expired entries; a file is
        // rewritten only if migration or expiry changed its map.
        boolean pr = removeExpired(2);
        boolean nr = removeExpired(1);
        if (normalChange || nr) {
            save(1);
        }
        if (priorityChange || pr) {
            save(2);
        }

        Logger.dd(tag,
                StringResolver._se_v1("").intern() + normalCache.size()
                        + StringResolver._se_v1("").intern() + priorityCache.size());

    }

    /**
     * Returns true if at least one entry was removed; null values are kept.
     */
    private boolean removeExpired(int type) {
        boolean removed = false;
        LinkedHashMap<String, LocationMessage> cache =
                type == 2 ? priorityCache : normalCache;
        // 清理过期的数据
        if (cache != null && !cache.isEmpty()) {
            for (Iterator<Map.Entry<String, LocationMessage>> iter = cache.entrySet()
                    .iterator(); iter.hasNext(); ) {
                Map.Entry<String, LocationMessage> entry = iter.next();
                LocationMessage lm = entry.getValue();
                if (lm != null) {
                    if (lm.expireTime * 1000L <= System.currentTimeMillis()) {
                        String msg = StringResolver._se_v1("").intern() + lm.requestId
                                + StringResolver._se_v1("").intern();
                        String tag = StringResolver._se_v1("").intern();
                        Logger.dd(tag, msg);
                        iter.remove();
                        removed = true;
                    }
                }
            }
        }
        return removed;
    }

    /**
     * Type 0 saves both files, priority first; type 2 writes the priority file and any other value
     * the normal file.
     */
    private void save(int type) {

        if (type == 0) {
            save(2);
            save(1);
            return;
        }

        String tag = StringResolver._se_v1("").intern();
        String fileName;
        LinkedHashMap<String, LocationMessage> cache =
                type == 2 ? priorityCache : normalCache;
        if (type == 2) {
            Logger.dd(tag, StringResolver._se_v1("").intern());
            fileName = StringResolver._se_v1("").intern();
        } else {
            Logger.dd(tag, StringResolver._se_v1("").intern());
            fileName = StringResolver._se_v1("").intern();
        }

        // A null map writes nothing, leaving any existing file as it was.
        if (cache == null) {
            return;
        }

        try {

            File f = FileUtils.getFileInDir(context, fileName);

            JSONObject json = new JSONObject();

            for (Map.Entry<String, LocationMessage> entry : cache.entrySet()) {
                // Each map key becomes a JSON key holding that entry's toJson output, the shape
                // loadFromFile parses back.
                json.put(entry.getKey(), entry.getValue()
                        .toJson());
            }

            FileUtils.writeString(f.getAbsolutePath(), json.toString());

        } catch (Throwable e) {
            // A failed write is only logged, so memory and disk can differ until the next
            // successful save.
            Logger.ww(tag, StringResolver._se_v1("").intern() + e.getMessage());
        }

    }

    /**
     * Requires a non-empty requestId, delay other than -1, and coordinates within inclusive
     * bounds; latitude 90.0 passes, 90.1 fails.
     */
    private boolean isValid(LocationMessage lm) {
        if (lm == null
                || TextUtils.isEmpty(lm.requestId)
                || lm.delay == -1L
                || lm.latitude < -90.0
                || lm.latitude > 90.0
                || lm.longitude < -180.0
                || lm.longitude > 180.0) {
            Logger.ww("", StringResolver._se_v1("").intern());
            return false;
        }
        return true;
    }

    /**
     * Type 2 selects the priority cache; every other value, including 0, selects the normal cache.
     */
    private LinkedHashMap<String, LocationMessage> selectCache(int type) {
        return type == 2 ? priorityCache : normalCache;
    }

    /**
     * Saves first, then reports whether both caches are empty; both must be non-null, so it needs
     * init to have run.
     */
    private void notifyChanged(int type) {
        save(type);
        if (listener != null) {
            listener.onEmptyChanged(normalCache.isEmpty() && priorityCache.isEmpty());
        }
    }

    /**
     * Removes the oldest normal entries until at most limit remain; with 12 entries and limit 10
     * the first two go. It iterates over a copy because removeItem changes the live map.
     */
    private void trimTo(int limit) {
        int size = normalCache.size();
        if (size > limit) {
            String msg = StringResolver._se_v1("").intern() + size
                    + StringResolver._se_v1("").intern() + limit + StringResolver._se_v1("").intern();
            String tag = StringResolver._se_v1("").intern();
            Logger.dd(tag, msg);
            for (Iterator<LocationMessage> iter = new java.util.ArrayList<>(normalCache.values())
                    .iterator(); iter.hasNext() && size > limit; ) {
                LocationMessage token = iter.next();
                if (token != null) {
                    removeItem(token);
                }
                // Also removes the value from normalCache directly, covering a null value or an
                // entry whose type makes removeItem look in the priority cache.
                normalCache.values().remove(token);
                size--;
            }
        }
    }

    /**
     * The new limit is persisted and applied at once, so lowering it immediately drops the oldest
     * normal entries.
     */
    public void setLimit(int limit) {
        PreferenceCache.setIntValue3(context, limit);
        this.limit = limit;
        trimTo(this.limit);
    }

    /**
     * Synchronized so concurrent init calls cannot load the caches twice in parallel; a null
     * context leaves everything unset.
     */
    public synchronized void init(Context context) {

        if (context == null) {
            return;
        }

        this.context = context.getApplicationContext();

        this.limit = PreferenceCache.getIntValueOrDefault(context, 10);

        load(context);

        trimTo(this.limit);
    }

    /**
     * Removes by requestId from the cache chosen by the entry's own type; on success it saves,
     * reports emptiness and then calls onRemoved, otherwise it only logs.
     */
    public void removeItem(LocationMessage lm) {

        if (lm != null) {
            if (TextUtils.isEmpty(lm.requestId)) {
                return;
            }
        } else {
            return;
        }

        int type = lm.type;
        String requestId = lm.requestId;

        LinkedHashMap<String, LocationMessage> cache = selectCache(type);
        String msg = StringResolver._se_v1("").intern() + cache.size()
                + StringResolver._se_v1("").intern() + type;
        String tag = StringResolver._se_v1("").intern();

        Logger.dd(tag, msg);
        LocationMessage item = cache.remove(requestId);
        if (item != null) {
            notifyChanged(type);

            if (listener != null) {
                listener.onRemoved(lm);
            }

        } else {
            Logger.d(tag, StringResolver._se_v1("").intern() + lm.requestId
                    + StringResolver._se_v1("").intern());
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Checks both caches because the same id can exist in each; each hit goes through removeItem
     * with that entry's type.
     */
    public void removeByKey(String requestId) {
        String msg = StringResolver._se_v1("").intern() + requestId;
        String tag = StringResolver._se_v1("").intern();
        Logger.d(tag, msg);
        if (TextUtils.isEmpty(requestId)) {
            return;
        }
        LocationMessage lm1 = normalCache.get(requestId);
        LocationMessage lm2 = priorityCache.get(requestId);
        if (lm1 != null) {
            removeItem(lm1);
        }
        if (lm2 != null) {
            removeItem(lm2);
        }
        if (lm1 == null && lm2 == null) {
            Logger.d(tag, StringResolver._se_v1("").intern() + requestId
                    + StringResolver._se_v1("").intern());
        }
    }

    /**
     * With the type key present only that cache is updated (1 if the value is not an int); without
     * it the normal cache and then the priority cache are both tried, each saving separately.
     */
    public void update(String requestId, JSONObject json, boolean normalFirst) {
        if (TextUtils.isEmpty(requestId) || json == null || json.length() == 0) {
            return;
        }

        int type;

        String msgTypeKey = StringResolver._se_v1("").intern();
        if (json.has(msgTypeKey)) {
            type = json.optInt(msgTypeKey, 1);
        } else {
            type = 2;
            updateEntry(requestId, json, 1, normalFirst);
        }
        updateEntry(requestId, json, type, normalFirst);
    }

    /**
     * Replaces the priority cache with the first maxSize parsed elements; any parse error aborts
     * and keeps the previous cache.
     */
    public void loadFromArray(JSONArray array) {
        if (array == null) {
            return;
        }
        LinkedHashMap<String, LocationMessage> cache = new LinkedHashMap<>();
        try {
            // 最多只保存 maxSize 条位置数据
            for (int i = 0; i < (array.length() > maxSize ? maxSize : array.length()); i++) {
                LocationMessage pushMsg = LocationMessage.parse(array.getJSONObject(i));
                cache.put(pushMsg.requestId, pushMsg);
            }
        } catch (Throwable e) {
            String msg = StringResolver._se_v1("").intern()
                    + e.getMessage();
            String tag = StringResolver._se_v1("").intern();
            Logger.dd(tag, msg);
            return;
        }

        priorityCache = cache;
        // The new contents are saved before the listener hears onReplaced with both arguments
        // null.
        notifyChanged(2);

        if (listener != null) {
            listener.onReplaced(null, null);
        }

    }

    /**
     * A new map with priority entries first; a normal entry with the same id overwrites the value
     * but keeps the priority entry's position.
     */
    public LinkedHashMap<String, LocationMessage> getAll() {
        LinkedHashMap<String, LocationMessage> map = new LinkedHashMap<>();
        map.putAll(priorityCache);
        map.putAll(normalCache);
        return map;
    }

    /**
     * Rejects invalid messages; new entries are added only if not expired and, for type 2, only if
     * the priority cache has room.
     */
    public void addItem(LocationMessage lm) {

        if (!isValid(lm)) {
            return;
        }

        int type = lm.type;

        LinkedHashMap<String, LocationMessage> cache = selectCache(type);
        String msg = StringResolver._se_v1("").intern() + cache.size() + StringResolver._se_v1("").intern()
                + type;
        String tag = StringResolver._se_v1("").intern();

        Logger.dd(tag, msg);

        LocationMessage oldItem = cache.get(lm.requestId);
        if (oldItem == null) {

            // 第一级缓存满判断
            if (type == 2 && cache.size() >= maxSize) {
                msg = StringResolver._se_v1("").intern() + maxSize
                        + StringResolver._se_v1("").intern() + lm.requestId;
                Logger.dd(tag, msg);
                return;

            }

            // 判断过期
            if (lm.expireTime * 1000L <= System.currentTimeMillis()) {
                msg = StringResolver._se_v1("").intern() + lm.requestId
                        + StringResolver._se_v1("").intern();
                Logger.dd(tag, msg);
                return;
            }
            // Trimming to limit - 1 leaves room so the normal cache holds at most limit after the
            // put; with limit 10 and 10 entries the oldest is dropped. It trims the normal cache
            // even when the new entry is type 2.
            trimTo(limit - 1);
            cache.put(lm.requestId, lm);
            if (listener != null) {
                listener.onAdded(lm);
            }
        } else {
            // 判断过期
            if (lm.expireTime * 1000L <= System.currentTimeMillis()) {
                removeItem(oldItem);
            } else {
                lm.mergeFrom(oldItem);
                cache.put(lm.requestId, lm);
                if (listener != null) {
                    listener.onReplaced(oldItem, lm);
                }
            }
        }
        // Runs on every path that reaches here, so the file is saved again even after removeItem
        // already saved it.
        notifyChanged(type);
    }

    /**
     * Counts entries in both caches; an id present in both counts twice.
     */
    public int size() {

        return normalCache.size() + priorityCache.size();
    }

    /**
     * onAdded follows new entries, onReplaced follows merges and updates, onRemoved follows a
     * saved removal, and onEmptyChanged follows every notifyChanged.
     */
    public interface Listener {
        void onAdded(LocationMessage lm);

        void onReplaced(LocationMessage oldItem, LocationMessage newItem);

        void onEmptyChanged(boolean empty);

        void onRemoved(LocationMessage item);
    }
}
