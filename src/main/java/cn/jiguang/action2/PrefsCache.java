/*
 * Keeps SDK bookkeeping in one private SharedPreferences file: timestamps, intervals, counters,
 * flags and plain or encrypted strings, under keys built by joining a caller's name or id with a
 * resolved prefix or suffix. The preferences object and a small map of default intervals are
 * static. Both are created by initPrefs the first time getPrefs finds prefs null. Several checks
 * read a stored timestamp and a timeout, from RuleManager, a stored interval or the defaults map.
 * Each check logs its inputs and returns whether now minus that timestamp is strictly greater than
 * the timeout. Every write ends in apply().
 */
package cn.jiguang.action2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.device.StringCodec;
import cn.jiguang.log3.Logger2;
import cn.jiguang.rule.RuleManager;

import java.util.HashMap;

@SuppressLint("CommitPrefEdits")
public class PrefsCache {
    /**
     * Null until the first getPrefs call; after that it is reused for every call, whatever Context
     * later callers pass.
     */
    private static SharedPreferences prefs;
    /**
     * Filled only through initPrefs, so it stays null until something has called getPrefs;
     * getDefaultInterval turns that case into 0.
     */
    private static HashMap<String, Long> intervalDefaults;


    /**
     * Reads the timestamp saved by saveTimeForKey for this type, but takes the timeout from
     * RuleManager under one fixed resolved name, so every type shares it. The test is strict: with
     * now 10,000, last 4,000 and timeout 6,000, the gap 6,000 is not greater, so the result is
     * false. A type with no saved time has lastTime 0, so the check passes once now exceeds the
     * timeout.
     */
    public static boolean isIntervalElapsed(Context context, String type) {
        long now = System.currentTimeMillis();
        long lastTime = getTimeForKey(context, type);
        long timeout = RuleManager.getInstance().getTimeoutMillisByName(StringResolver._se_v1("").intern());
        boolean elapsed = (now - lastTime) > timeout;

        String msg = StringResolver._se_v1("").intern() +
                type +
                StringResolver._se_v1("").intern() +
                elapsed +
                StringResolver._se_v1("").intern() +
                now +
                StringResolver._se_v1("").intern() +
                lastTime +
                StringResolver._se_v1("").intern() +
                timeout;
        Logger2.info(StringResolver._se_v1("").intern(), msg);
        return elapsed;
    }

    /**
     * The id follows the prefix as decimal text despite the argument order, so prefix "p" with id
     * 7 gives "p7".
     */
    private static String suffixedKey(int id, String prefix) {
        return prefix + id;
    }

    /**
     * Plain concatenation with no separator, so the pairs "ab"+"c" and "a"+"bc" produce the same
     * key.
     */
    private static String concatKey(String prefix, String suffix) {
        return prefix + suffix;
    }

    // Default intervals in milliseconds, keyed by name + subtype
    private static void initDefaults() {
        // A fresh map is built on every initPrefs call, replacing any earlier one.
        intervalDefaults = new HashMap<>();
        // 1000 × 60 × 60 × 24 = 86,400,000 ms, one day.
        intervalDefaults.put(
                concatKey(StringResolver._se_v1("").intern(),
                        StringResolver._se_v1("").intern()), 1000L * 60 * 60 * 24);
        // 1000 × 60 × 60 = 3,600,000 ms, one hour.
        intervalDefaults.put(
                concatKey(StringResolver._se_v1("").intern(),
                        StringResolver._se_v1("").intern()), 1000L * 60 * 60);
    }

    /**
     * The counter lives under a key whose name is itself stored in the preferences. Changing that
     * name through updateStoredValue therefore starts a new count from 0. Example: a stored 4
     * becomes 5.
     */
    public static void incrementCounter(Context context) {
        String targetKey = getStoredKey(context);
        int current = getPrefs(context).getInt(targetKey, 0);
        getPrefs(context).edit().putInt(targetKey, current + 1).apply();
    }

    /**
     * getCounter reads back from a fixed resolved key and returns 1 when nothing has been written
     * there.
     */
    public static void setCounter(Context context, int counter) {
        getPrefs(context)
                .edit()
                .putInt(StringResolver._se_v1("").intern(), counter)
                .apply();
    }

    /**
     * Negative values are dropped without a write; getLongById builds the same prefix-plus-id key
     * and returns 0 when absent.
     */
    public static void setLongForId(Context context, int name, long value) {
        if (value < 0) return;
        String key = suffixedKey(name, StringResolver._se_v1("").intern());
        Logger2.info(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + name + "" + value);
        getPrefs(context).edit().putLong(key, value).apply();
    }

    /**
     * Null or empty values are skipped. The value is encrypted by CoreBridge before storage, and
     * getDecodedStringById reverses this.
     */
    public static void setEncodedValueForId(Context context, int name, String value) {
        if (TextUtils.isEmpty(value)) return;
        String key = suffixedKey(name,
                StringResolver._se_v1("").intern());
        Logger2.info(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + name +
                StringResolver._se_v1("").intern() + value);
        String encoded = CoreBridge.encryptString(value);
        getPrefs(context).edit().putString(key, encoded).apply();
    }

    /**
     * The key nests two resolved prefixes around the suffix; getIntForKeyPrefixed builds the
     * identical key to read the int back.
     */
    public static void setIntForKey(Context context, String suffix, int value) {
        String token = StringResolver._se_v1("").intern() + suffix;
        String key = concatKey(StringResolver._se_v1("").intern(), token);

        getPrefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Negative values are ignored. When the name contains a resolved marker, a value above the
     * interval that getIntervalOrDefault currently returns for a fixed purpose is also ignored.
     * With that interval at 3,600,000 ms, a value of 7,200,000 is not written.
     */
    public static void setLongForKey(Context context, String name, long value) {
        if (value < 0) return;
        if (name.contains(StringResolver._se_v1("").intern()) && value > getIntervalOrDefault(context, StringResolver._se_v1("").intern()))
            return;

        String key = concatKey(
                name,
                StringResolver._se_v1("").intern());
        Logger2.info(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + name + "" + value);
        getPrefs(context).edit().putLong(key, value).apply();
    }

    /**
     * The name is appended after a resolved prefix; getStringForKey reads the same key shape.
     */
    public static void setStringForKey(Context context, String name, String value) {
        String key = concatKey(
                StringResolver._se_v1("").intern(), name
        );
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static void setBooleanForKey(Context context, String name, boolean value) {
        String key = concatKey(name, StringResolver._se_v1("").intern());
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * isSwitchOn builds its key the same way from two resolved parts and treats a never-written
     * key as true.
     */
    public static void setBooleanFlag(Context context, boolean value) {
        String key = concatKey(
                StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * True only when CoreBridge is not initialized and RuleManager reports a count of 0 for this
     * type. Example: once CoreBridge is initialized, the result is false whatever the count.
     */
    public static boolean isTypeAllowed(int type) {
        boolean result = !(CoreBridge.isInitialized() || RuleManager.getInstance().getCount(type) != 0);
        String msg = StringResolver._se_v1("").intern() +
                type +
                StringResolver._se_v1("").intern() +
                result;
        Logger2.info(StringResolver._se_v1("").intern(), msg);
        return result;
    }

    /**
     * Timestamp comes from the saveCurrentTime/getTimestampForKey family, and the timeout is
     * RuleManager's interval for this same type.
     */
    public static boolean isWindowElapsed(Context context, String type) {
        long now = System.currentTimeMillis();
        long lastTime = getTimestampForKey(context, type);
        long timeout = RuleManager.getInstance().getIntervalByName(type);
        boolean elapsed = (now - lastTime) > timeout;

        String msg = StringResolver._se_v1("").intern() +
                type +
                StringResolver._se_v1("").intern() +
                elapsed +
                StringResolver._se_v1("").intern() +
                now +
                StringResolver._se_v1("").intern() +
                lastTime +
                StringResolver._se_v1("").intern() +
                timeout;
        Logger2.info(StringResolver._se_v1("").intern(), msg);
        return elapsed;
    }

    /**
     * A missing map entry returns a null Long, and unboxing it throws NullPointerException, as
     * does a map not built yet. Both cases end here as 0.
     */
    private static long getDefaultInterval(String purpose, String subtype) {
        try {
            return intervalDefaults.get(concatKey(purpose, subtype));
        } catch (NullPointerException e) {
        }
        return 0;
    }

    public static void setCounterValue(Context context, int value) {
        getPrefs(context)
                .edit()
                .putInt(StringResolver._se_v1("").intern(), value)
                .apply();
    }

    /**
     * Same as setLongForKey but without the upper bound check for names containing the marker.
     */
    public static void setLongForKeyPlain(Context context, String name, long value) {
        if (value < 0) return;
        String key = concatKey(
                name,
                StringResolver._se_v1("").intern());
        Logger2.info(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + name + "" + value);
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static void setBooleanForKeyPlain(Context context, String name, boolean value) {
        String key = concatKey(
                name,
                StringResolver._se_v1("").intern());
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setBooleanSwitch(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(StringResolver._se_v1("").intern(), value).apply();
    }

    /**
     * Defaults to true, so the switch counts as on until setBooleanFlag stores false.
     */
    public static boolean isSwitchOn(Context context) {
        String key = concatKey(
                StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        return getPrefs(context)
                .getBoolean(key, true);
    }

    /**
     * The timeout is the locally stored interval for this type, falling back to the defaults map
     * and then to 0. With a 0 timeout, any now later than the saved time passes.
     */
    public static boolean isGapElapsed(Context context, String type) {
        long now = System.currentTimeMillis();
        long lastTime = getTimestampForKey(context, type);
        long timeout = getIntervalForKey(context, type);
        boolean elapsed = (now - lastTime) > timeout;

        String msg = StringResolver._se_v1("").intern() +
                type +
                StringResolver._se_v1("").intern() +
                elapsed +
                StringResolver._se_v1("").intern() +
                now +
                StringResolver._se_v1("").intern() +
                lastTime +
                StringResolver._se_v1("").intern() +
                timeout;
        Logger2.info(StringResolver._se_v1("").intern(), msg);
        return elapsed;
    }

    /**
     * Returns 0 when no value was stored for this id.
     */
    public static long getLongById(Context context, int name) {
        String key = suffixedKey(name,
                StringResolver._se_v1("").intern());
        return getPrefs(context).getLong(key, 0L);
    }

    public static String getStringValue(Context context) {
        return getPrefs(context)
                .getString(StringResolver._se_v1("").intern(), "");
    }

    /**
     * Like isIntervalElapsed, but the RuleManager timeout is looked up by this type instead of a
     * fixed name.
     */
    public static boolean isQuotaElapsed(Context context, String type) {
        long now = System.currentTimeMillis();
        long lastTime = getTimeForKey(context, type);
        long timeout = RuleManager.getInstance().getTimeoutMillisByName(type);
        boolean elapsed = (now - lastTime) > timeout;

        String msg = StringResolver._se_v1("").intern() +
                type +
                StringResolver._se_v1("").intern() +
                elapsed +
                StringResolver._se_v1("").intern() +
                now +
                StringResolver._se_v1("").intern() +
                lastTime +
                StringResolver._se_v1("").intern() +
                timeout;
        Logger2.info(StringResolver._se_v1("").intern(), msg);
        return elapsed;
    }

    /**
     * Defaults to 1 rather than 0 when the key was never written.
     */
    public static int getCounter(Context context) {
        return getPrefs(context).getInt(StringResolver._se_v1("").intern(), 1);
    }

    /**
     * An empty or missing entry returns "" without calling CoreBridge; only non-empty text is
     * decrypted.
     */
    public static String getDecodedStringById(Context context, int name) {
        String key = suffixedKey(name,
                StringResolver._se_v1("").intern());
        String raw = getPrefs(context).getString(key, "");
        return TextUtils.isEmpty(raw) ? "" : CoreBridge.decryptString(raw);
    }

    /**
     * Both the timestamp and the interval come from local storage, so RuleManager plays no part in
     * this check.
     */
    public static boolean isIntervalElapsedByKey(Context context, String baseName) {
        long now = System.currentTimeMillis();
        long lastTime = getTimeForKey(context, baseName);
        long timeout = getIntervalOrDefault(context, baseName);
        boolean elapsed = (now - lastTime) > timeout;

        String msg = StringResolver._se_v1("").intern() +
                baseName +
                StringResolver._se_v1("").intern() +
                elapsed +
                StringResolver._se_v1("").intern() +
                now +
                StringResolver._se_v1("").intern() +
                lastTime +
                StringResolver._se_v1("").intern() +
                timeout;
        Logger2.info(StringResolver._se_v1("").intern(), msg);
        return elapsed;
    }

    /**
     * Defaults to 1 when the key was never written.
     */
    public static int getRetryCount(Context context) {
        return getPrefs(context).getInt(StringResolver._se_v1("").intern(), 1);
    }

    /**
     * Writes the current wall-clock time under type plus a suffix; getTimestampForKey reads that
     * key, separate from the saveTimeForKey/getTimeForKey pair.
     */
    public static void saveCurrentTime(Context context, String type) {
        String key = concatKey(type, StringResolver._se_v1("").intern());
        long now = System.currentTimeMillis();
        Logger2.info(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + type + StringResolver._se_v1("").intern());
        getPrefs(context).edit().putLong(key, now).apply();
    }

    public static long getTimestampForKey(Context context, String type) {
        String key = concatKey(type, StringResolver._se_v1("").intern());
        return getPrefs(context).getLong(key, 0L);
    }

    public static boolean getFlag(Context context) {
        return getPrefs(context).getBoolean(StringResolver._se_v1("").intern(), false);
    }

    /**
     * getDefaultInterval runs before getPrefs. If this is the first access of the class, the
     * defaults map is still null and the fallback is 0, even for a purpose the map would have
     * covered.
     */
    public static long getIntervalForKey(Context context, String purpose) {
        String subtype = StringResolver._se_v1("").intern();
        String key = concatKey(purpose, subtype);
        long fallback = getDefaultInterval(purpose, subtype);
        return getPrefs(context).getLong(key, fallback);
    }

    public static String getStringA(Context context) {
        String key = concatKey(
                StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        return getPrefs(context).getString(key, "");
    }

    public static String getStringB(Context context) {
        String key = concatKey(
                StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        return getPrefs(context).getString(key, "");
    }

    /**
     * Pairs with getTimeForKey; isIntervalElapsed, isQuotaElapsed and isIntervalElapsedByKey read
     * the time it saves.
     */
    public static void saveTimeForKey(Context context, String type) {
        Logger2.info(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + type + StringResolver._se_v1("").intern());
        long now = System.currentTimeMillis();
        String key = concatKey(type, StringResolver._se_v1("").intern());
        getPrefs(context).edit().putLong(key, now).apply();
    }

    public static long getTimeForKey(Context context, String type) {
        String key = concatKey(type, StringResolver._se_v1("").intern());
        return getPrefs(context).getLong(key, 0L);
    }

    public static String getStringC(Context context) {
        return getPrefs(context)
                .getString(StringResolver._se_v1("").intern(), "");
    }

    /**
     * Same body as getIntervalForKey, including the 0 fallback when the defaults map has not been
     * built yet.
     */
    public static long getIntervalOrDefault(Context context, String purpose) {
        String subtype = StringResolver._se_v1("").intern();
        String key = concatKey(purpose, subtype);
        long fallback = getDefaultInterval(purpose, subtype);
        return getPrefs(context).getLong(key, fallback);
    }

    public static String getStringD(Context context) {
        return getPrefs(context)
                .getString(StringResolver._se_v1("").intern(), "");
    }

    public static String getStringE(Context context) {
        return getPrefs(context)
                .getString(StringResolver._se_v1("").intern(),
                        "");
    }

    /**
     * A missing flag defaults to false only for one resolved type name; every other type defaults
     * to true.
     */
    public static boolean isEnabledFor(Context context, String type) {
        String key = concatKey(type, StringResolver._se_v1("").intern());
        boolean defaultValue = !type.equals(StringResolver._se_v1("").intern());
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    public static String getStringF(Context context) {
        return getPrefs(context).getString(StringResolver._se_v1("").intern(), "");
    }

    /**
     * Unlike isEnabledFor, a missing flag is true for every type.
     */
    public static boolean getBooleanDefaultTrue(Context context, String type) {
        String key = concatKey(type, StringResolver._se_v1("").intern());
        return getPrefs(context).getBoolean(key, true);
    }

    /**
     * MODE_PRIVATE limits the file to the app's own user id. The defaults map is rebuilt right
     * after, so getDefaultInterval sees it from then on.
     */
    private static void initPrefs(Context context) {
        prefs = context.getSharedPreferences(
                StringResolver._se_v1("").intern(), Context.MODE_PRIVATE
        );
        initDefaults();
    }

    /**
     * Blank values are ignored. When a different key name was stored before, the entry under that
     * old name (the counter incrementCounter uses) is removed before the new name is saved.
     * Storing the same name again keeps the counter.
     */
    public static void updateStoredValue(Context context, String value) {
        if (StringCodec.isBlank(value)) return;
        String existing = getStoredKey(context);
        if (existing != null && !existing.equals(value)) {
            getPrefs(context).edit().remove(existing).apply();
        }
        getPrefs(context).edit().putString(StringResolver._se_v1("").intern(), value).apply();
    }

    /**
     * A blank key returns Integer.MAX_VALUE without touching storage, while a missing non-blank
     * key returns 0.
     */
    public static int getIntOrMax(Context context, String key) {
        if (StringCodec.isBlank(key)) return Integer.MAX_VALUE;
        return getPrefs(context).getInt(key, 0);
    }


    /**
     * Lazy initialization; the Context is used only on the call that finds prefs null.
     */
    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            initPrefs(context);
        }
        return prefs;
    }

    /**
     * Uses null, not "", as the default so updateStoredValue can tell a never-stored name from a
     * stored one.
     */
    private static String getStoredKey(Context context) {
        return getPrefs(context).getString(StringResolver._se_v1("").intern(), null);
    }

    /**
     * Unlike updateStoredValue, this overwrites the name without a blank check and without
     * removing the entry under the previous name.
     */
    public static void setStoredKey(Context context, String value) {
        getPrefs(context)
                .edit()
                .putString(StringResolver._se_v1("").intern(), value)
                .apply();
    }

    /**
     * A missing entry yields a resolved default string rather than "".
     */
    public static String getStringForKey(Context context, String name) {
        String key = concatKey(
                StringResolver._se_v1("").intern(), name
        );
        return getPrefs(context).getString(key, StringResolver._se_v1("").intern());
    }

    public static int getIntForKeyPrefixed(Context context, String suffix) {
        String token = StringResolver._se_v1("").intern() + suffix;
        String key = concatKey(StringResolver._se_v1("").intern(), token);
        return getPrefs(context).getInt(key, 0);
    }

    /**
     * getFlagForKey reads the same prefix-plus-name key, defaulting to false.
     */
    public static void setFlagTrue(Context context, String name) {
        String key = concatKey(
                StringResolver._se_v1("").intern(), name);
        getPrefs(context).edit().putBoolean(key, true).apply();
    }

    public static boolean getFlagForKey(Context context, String name) {
        String key = concatKey(
                StringResolver._se_v1("").intern(), name);
        return getPrefs(context).getBoolean(key, false);
    }

    /**
     * getStringA or getStringB read keys built the same way from two resolved parts.
     */
    public static void setPrimaryString(Context context, String value) {
        String key = concatKey(
                StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static void setSecondaryString(Context context, String value) {
        String key = concatKey(
                StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        getPrefs(context).edit().putString(key, value).apply();
    }


    public static void setStringValue(Context context, String value) {
        getPrefs(context)
                .edit()
                .putString(StringResolver._se_v1("").intern(), value)
                .apply();
    }

    /**
     * Logs a fixed message before the write; the value itself is not logged.
     */
    public static void setStringWithLog(Context context, String value) {
        Logger2.info(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        getPrefs(context)
                .edit()
                .putString(StringResolver._se_v1("").intern(), value)
                .apply();
    }

    public static void setRawString(Context context, String value) {
        getPrefs(context)
                .edit()
                .putString(StringResolver._se_v1("").intern(), value)
                .apply();
    }

    public static void storeString(Context context, String value) {
        getPrefs(context).edit().putString(StringResolver._se_v1("").intern(), value).apply();
    }

    /**
     * Like isWindowElapsed, but the RuleManager interval comes from one fixed resolved name, so
     * the type only picks the timestamp.
     */
    public static boolean isWindowElapsedB(Context context, String type) {
        long now = System.currentTimeMillis();
        long lastTime = getTimestampForKey(context, type);
        long timeout = RuleManager.getInstance().getIntervalByName(StringResolver._se_v1("").intern());
        boolean elapsed = (now - lastTime) > timeout;

        String msg = StringResolver._se_v1("").intern() +
                type +
                StringResolver._se_v1("").intern() +
                elapsed +
                StringResolver._se_v1("").intern() +
                now +
                StringResolver._se_v1("").intern() +
                lastTime +
                StringResolver._se_v1("").intern() +
                timeout;
        Logger2.info(StringResolver._se_v1("").intern(), msg);
        return elapsed;
    }


}
