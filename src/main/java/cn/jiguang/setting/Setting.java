/*
 * Holds a key, a tag and a typed value plus two flags, ready and active. The constructor rejects a
 * null value, and the static factories build ready-made instances whose key and tag come from
 * resolved strings; only ofZeroLong sets the active flag. setValue and markActive return the same
 * instance so calls can be chained.
 */
package cn.jiguang.setting;

import apkmanager.stringen.v1.StringResolver;

public class Setting<T> {

    /**
     * Package-private fields with no modifier, so classes in cn.jiguang.setting can read or change
     * them directly.
     */
    String key;
    String tag;
    T value;

    boolean ready;
    boolean active;

    public Setting(String key, String tag, T value) {
        this.key = key;
        this.tag = tag;
        // The null check runs after key and tag are assigned, so the exception is thrown before
        // any value is stored.
        if (null == value) {
            throw new IllegalArgumentException(StringResolver.resolve("").intern());
        }
        this.value = value;
    }

    /**
     * The only factory that marks its setting active; the string factories all start with an empty
     * string value and active false.
     */
    public static Setting<Long> ofZeroLong() {
        return new Setting<Long>(StringResolver.resolve("").intern(),
                StringResolver.resolve("").intern(), 0L).markActive();
    }

    public static Setting<String> ofEmptyString() {
        return new Setting<String>(StringResolver.resolve("").intern(),
                StringResolver.resolve("").intern(), "");
    }

    public static Setting<String> ofBlankString() {
        return new Setting<String>(StringResolver.resolve("").intern(),
                StringResolver.resolve("").intern(), "");
    }

    public static Setting<String> ofDefaultString() {
        return new Setting<String>(StringResolver.resolve("").intern(),
                StringResolver.resolve("").intern(), "");
    }

    public static Setting<String> ofPlaceholder() {
        return new Setting<String>(StringResolver.resolve("").intern(),
                StringResolver.resolve("").intern(), "");
    }

    /**
     * Sets active to true and returns this so it can be chained onto the constructor call in
     * ofZeroLong.
     */
    private Setting<T> markActive() {
        this.active = true;
        return this;
    }

    /**
     * Unlike the constructor, this setter does not check for null, so a null value can be stored
     * after construction.
     */
    public Setting<T> setValue(T value) {
        this.value = value;
        return this;
    }

    public String getKey() {
        return key;
    }

    public String getTag() {
        return tag;
    }

    public T getValue() {
        return value;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isReady() {
        return ready;
    }

}
