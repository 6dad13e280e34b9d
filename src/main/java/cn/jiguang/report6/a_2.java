/*
 * Keeps one shared map from keys to ordered sets of strings, loads it from a JSON object stored in
 * preferences, and decides when that configuration is stale. a(Context) reloads the map only when
 * the stored timestamp differs from the one last seen. b(Context) calls it first, then compares
 * that timestamp plus a clamped interval with the current time and calls e_2.a when the data is
 * stale. a(Context, JSONObject) saves a response's array, interval, timestamp and object, then
 * rebuilds the map. Lookups normalise each key through a(String) and then either intersect the
 * keys' sets or require all keys to share one canonical key.
 */
package cn.jiguang.report6;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;
import cn.jiguang.log2.Logger2;
import cn.jiguang.prefs.ActionDispatcher;
import cn.jiguang.prefs.PrefEntry;
import cn.jiguang.util.DateFormatCache;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class a_2 {
    /**
     * Lock used only while the singleton is first created.
     */
    private static final Object d;
    /**
     * Volatile so the double-checked locking in a() never hands out a partly built instance.
     */
    private static volatile a_2 c;
    /**
     * Starts empty, so before any load every non-alias key maps to the default key. It is replaced
     * as a whole by a(JSONObject) and never edited in place.
     */
    private Map<String, Set<String>> b;
    /**
     * Stored timestamp of the last configuration loaded into b; zero means nothing has been loaded
     * yet.
     */
    private long a;

    static {
        d = new Object();
    }

    private a_2() {
        this.b = new HashMap<String, Set<String>>();
    }

    public static a_2 a() {
        if (c == null) {
            synchronized (a_2.d) {
                if (a_2.c == null) {
                    a_2.c = new a_2();
                }
            }
        }
        return a_2.c;
    }

    // Maps known aliases onto their canonical key; other keys are kept only if configured, else the default is returned.
    public String a(final String s) {
        // Null or empty input returns the default key without looking at the map.
        if (TextUtils.isEmpty(s)) {
            return StringResolver._se_v1("").intern();
        }
        final String intern = StringResolver._se_v1("").intern();
        final String intern2 = StringResolver._se_v1("").intern();
        final String intern3 = StringResolver._se_v1("").intern();
        final String intern4 = StringResolver._se_v1("").intern();
        final String intern5 = StringResolver._se_v1("").intern();
        // Each case checks equals after the hash match, so a string that only collides on hash
        // falls through to the map check below.
        switch (s.hashCode()) {
            case -1245458676: {
                if (s.equals(StringResolver._se_v1("").intern())) {
                    return intern4;
                }
                break;
            }
            case -1177318867: {
                if (s.equals(intern5)) {
                    return intern5;
                }
                break;
            }
            case -1091230153: {
                if (s.equals(StringResolver._se_v1("").intern())) {
                    return intern2;
                }
                break;
            }
            case -1051289244: {
                if (s.equals(intern4)) {
                    return intern4;
                }
                break;
            }
            case -1039745817: {
                if (s.equals(intern)) {
                    return intern;
                }
                break;
            }
            case -820729752: {
                if (s.equals(StringResolver._se_v1("").intern())) {
                    return intern4;
                }
                break;
            }
            case -693746763: {
                if (s.equals(StringResolver._se_v1("").intern())) {
                    return intern2;
                }
                break;
            }
            case -295020531: {
                if (s.equals(intern3)) {
                    return intern3;
                }
                break;
            }
            case -31313123: {
                if (s.equals(StringResolver._se_v1("").intern())) {
                    return intern2;
                }
                break;
            }
            case 96275: {
                if (s.equals(StringResolver._se_v1("").intern())) {
                    return intern2;
                }
                break;
            }
            case 2986591: {
                if (s.equals(StringResolver._se_v1("").intern())) {
                    return intern2;
                }
                break;
            }
            case 93223301: {
                if (s.equals(intern2)) {
                    return intern2;
                }
                break;
            }
            case 907150721: {
                if (s.equals(StringResolver._se_v1("").intern())) {
                    return intern5;
                }
                break;
            }
            case 1350272347: {
                if (s.equals(StringResolver._se_v1("").intern())) {
                    return intern2;
                }
                break;
            }
            case 1973539834: {
                if (s.equals(StringResolver._se_v1("").intern())) {
                    return intern5;
                }
                break;
            }
        }
        // A key that is not an alias passes through only if the map has an entry for it; otherwise
        // the default key is returned.
        if (!this.b.containsKey(s)) {
            return intern;
        }
        return s;
    }

    private void a(final JSONObject jsonObject) {
        if (jsonObject == null || jsonObject.length() == 0) {
            return;
        }
        try {
            // Builds into a local map, so a JSONException partway through leaves the current map
            // untouched.
            final Map<String, Set<String>> hashMap = new HashMap<String, Set<String>>();
            final Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                final String s = keys.next();
                final JSONArray optJSONArray = jsonObject.optJSONArray(s);
                // A key whose value is not an array gets an empty set. Duplicate strings collapse
                // while the first-seen order is kept.
                final Set<String> set = new LinkedHashSet<String>();
                if (optJSONArray != null) {
                    for (int i = 0; i < optJSONArray.length(); ++i) {
                        set.add(optJSONArray.getString(i));
                    }
                }
                hashMap.put(s, set);
            }
            // An object that yields no entries never replaces the existing map.
            if (!hashMap.isEmpty()) {
                this.b = hashMap;
            }
        }
        catch (final JSONException ex) {}
    }

    public a_2 a(final Context context) {
        try {
            final long longValue = ActionDispatcher.getPref(context, PrefEntry.w()).longValue();
            // Reloads when nothing is loaded yet or the stored timestamp has changed. For example,
            // stored 5000 with a = 5000 skips the reload. A stored 0 reloads on every call.
            if (0 == this.a || this.a != longValue) {
                this.a = longValue;
                final String s = ActionDispatcher.getPref(context, PrefEntry.u());
                if (!TextUtils.isEmpty(s)) {
                    try {
                        this.a(new JSONObject(s));
                    }
                    catch (final JSONException ex) {}
                }
            }
        }
        catch (final Throwable t) {}
        // Errors while reading preferences are swallowed and the same instance is returned, so
        // calls can still be chained.
        return this;
    }

    public a_2 b(final Context context) {
        final String intern = StringResolver._se_v1("").intern();
        try {
            final long currentTimeMillis = System.currentTimeMillis();
            // Runs first so that field a holds the stored timestamp before the staleness test
            // below.
            this.a(context);
            long longValue = ActionDispatcher.getPref(context, PrefEntry.x()).longValue();
            // Keep the refresh interval between one minute and seven days; a negative value means one hour.
            if (longValue < 0L) {
                longValue = 3600000L;
            }
            else if (longValue < 60000L) {
                longValue = 60000L;
            }
            if (longValue > 604800000L) {
                longValue = 604800000L;
            }
            final DateFormat formatter = DateFormatCache.getFormatter(StringResolver._se_v1("").intern());
            Logger2.debug(intern, StringResolver._se_v1("").intern() + formatter.format(new Date(this.a)) + StringResolver._se_v1("").intern() + formatter.format(new Date(currentTimeMillis)) + StringResolver._se_v1("").intern() + longValue / 1000L);
            // Example: a = 1,000,000 and interval 3,600,000 give 4,600,000, so at now = 4,700,000
            // the refresh runs. A zero timestamp always triggers it.
            if (0 == this.a || this.a + longValue < currentTimeMillis) {
                Logger2.debug(intern, StringResolver._se_v1("").intern());
                // Passes true when the map is null or empty.
                e_2.a(context, this.b == null || this.b.isEmpty());
            }
        }
        catch (final Throwable t) {
            // Any failure is only logged as a warning; the caller still gets this instance.
            Logger2.warn(intern, StringResolver._se_v1("").intern() + t);
        }
        return this;
    }

    public void a(final Context context, final JSONObject jsonObject) {
        // A missing key or a value of the wrong type gives null here rather than an exception.
        final JSONArray optJSONArray = jsonObject.optJSONArray(StringResolver._se_v1("").intern());
        final JSONObject optJSONObject = jsonObject.optJSONObject(StringResolver._se_v1("").intern());
        // The interval is read in seconds and defaults to 3600 when it is missing, not numeric, or
        // negative. It is saved in milliseconds, so 120 is stored as 120,000; b(Context) clamps it
        // again on read.
        long n = 3600000L;
        try {
            final long long1 = jsonObject.getLong(StringResolver._se_v1("").intern());
            if (long1 < 0L) {
                n = 3600000L;
            }
            else {
                n = long1;
            }
        }
        catch (final JSONException ex) {}
        // A missing array or object is saved as an empty string, which a(Context) skips. The
        // timestamp is saved as now, but field a is not updated, so the next a(Context) sees a
        // different timestamp and rereads the object.
        ActionDispatcher.save(context, PrefEntry.v().setValue((optJSONArray != null) ? optJSONArray.toString() : ""), PrefEntry.x().setValue(n * 1000L), PrefEntry.w().setValue(System.currentTimeMillis()), PrefEntry.u().setValue((optJSONObject != null) ? optJSONObject.toString() : ""));

        // Rebuilds the in-memory map at once; a null or empty object leaves the current map in
        // place.
        this.a(optJSONObject);
    }

    // Intersects the configured sets of all keys; falls back to the default entry when any set is missing or the result is empty.
    public Set<String> b(final Set<String> set) {
        final String intern = StringResolver._se_v1("").intern();
        if (set != null && !set.isEmpty()) {
            Set<String> retainAll = null;
            final Iterator<String> iterator = set.iterator();
            // Example: keys mapping to {1,2,3} and {2,3,4} give {2,3}. The loop stops early when
            // the intersection becomes empty, and that case also returns the default entry.
            do {
                if (!iterator.hasNext()) {
                    return retainAll;
                }
                final Set<String> set2 = this.b.get(this.a(iterator.next()));
                if (set2 == null || set2.isEmpty()) {
                    break;
                }
                if (retainAll == null) {
                    // Copies the first set so retainAll never changes the stored set. The fallback
                    // path, by contrast, returns the map's own set.
                    retainAll = new LinkedHashSet<String>(set2);
                }
                else {
                    retainAll.retainAll(set2);
                }
            } while (!retainAll.isEmpty());
        }
        return this.b.get(intern);
    }

    /**
     * Returns the canonical key shared by every element. Null or empty input, or any two elements
     * that normalise to different keys, give the default key.
     */
    public String a(final Set<String> set) {
        final String intern = StringResolver._se_v1("").intern();
        try {
            if (set == null || set.isEmpty()) {
                return intern;
            }
            final Iterator<String> iterator = set.iterator();
            String key = null;
            while (iterator.hasNext()) {
                final String s = key;
                key = this.a(iterator.next());
                if (s == null) {
                    continue;
                }
                if (!s.equals(key)) {
                    Logger2.warn(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
                    return intern;
                }
                // Keeps the first element's canonical key as the value each later element is
                // compared with.
                key = s;
            }
            return key;
        }
        catch (final Throwable t) {
            // Any exception during normalisation also yields the default key.
            return intern;
        }
    }
}
