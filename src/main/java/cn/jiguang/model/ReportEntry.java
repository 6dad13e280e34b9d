/*
 * Holds one report record made of a name, value, count and timestamp. Each setter returns the same
 * object, so calls can be chained, and toString joins all four fields between label strings.
 */
package cn.jiguang.model;

import apkmanager.stringen.v1.StringResolver;

public class ReportEntry {
    private String name;
    private String value;
    private int count;
    private long timestamp;

    public ReportEntry setCount(int count) {
        this.count = count;
        return this;
    }

    public ReportEntry setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public ReportEntry setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public ReportEntry setValue(String value) {
        this.value = value;
        return this;
    }

    public String getValue() {
        return value;
    }

    public int getCount() {
        return count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        // A null name or value shows up as the text null, because string concatenation converts
        // it.
        return StringResolver._se_v1("").intern() + name + ""
                + StringResolver._se_v1("").intern() + value + ""
                + StringResolver._se_v1("").intern() + count
                + StringResolver._se_v1("").intern() + timestamp + StringResolver._se_v1("").intern() + "";
    }

}
