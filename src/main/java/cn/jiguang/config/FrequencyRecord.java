/*
 * Pairs a text tag with a mutable map of integer keys to counts, which callers update directly.
 */
package cn.jiguang.config;

import apkmanager.stringen.v1.StringResolver;

import java.util.HashMap;

/**
 * 按整数键保存计数的记录
 */
public class FrequencyRecord {
    public String tag;

    // 整数键 → 次数
    public HashMap<Integer, Integer> counts = new HashMap<>();

    @Override
    public String toString() {
        // The counts map prints through HashMap's toString, so key order is not fixed.
        return StringResolver._se_v1("").intern() + tag +
                StringResolver._se_v1("").intern() + counts;
    }
}
