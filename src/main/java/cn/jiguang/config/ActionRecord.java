/*
 * Holds one rule entry as public mutable fields; ReportPolicy keeps these by name in its ruleMap.
 */
package cn.jiguang.config;

import apkmanager.stringen.v1.StringResolver;

/**
 * 记录类，toString 只输出 count、name、payload 和 extra。
 */
public class ActionRecord {
    public int count;
    public String name;
    public int level;
    public boolean active;
    public String payload;
    public String extra;

    @Override
    public String toString() {
        // Each label comes from StringResolver._se_v1 and is interned; a null name, payload or
        // extra prints as "null".
        return StringResolver._se_v1("").intern() + count +
                StringResolver._se_v1("").intern() + name +
                StringResolver._se_v1("").intern() + payload +
                StringResolver._se_v1("").intern() + extra;
    }
}
