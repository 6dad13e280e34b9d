/*
 * Holds reporting settings as public fields with preset defaults: on/off switches, a retry limit,
 * time spans in milliseconds, a server address, name lists and two counters that start at zero. No
 * method here checks ranges or ties fields together; callers set and read them directly.
 */
package cn.jiguang.config;

import apkmanager.stringen.v1.StringResolver;

import java.util.List;
import java.util.Map;

public class ReportPolicy {
    public boolean allowUpload = true;
    public boolean allowReport = true;
    public boolean allowRetry = true;
    public boolean allowCompress = true;
    /**
     * All switches default to on except debugMode, compressed and encrypted.
     */
    public boolean debugMode = false;

    public int maxRetryCount = 5;
    /**
     * The product is computed in int arithmetic, 1,800,000, and then widened to long; this stays
     * safe only below about 596 hours.
     */
    public long retryIntervalMillis = 30 * 60 * 1000; // 默认 30 分钟

    public boolean realtimeEnabled = true;
    public boolean batchEnabled = true;
    public int errorCount = 0;

    // 名称 → 记录
    public Map<String, ActionRecord> ruleMap;

    /**
     * 60 * 60 * 1000 gives 3,600,000 ms; syncIntervalMillis uses the same value.
     */
    public long cacheExpiryMillis = 60 * 60 * 1000; // 默认 1 小时
    public long syncIntervalMillis = 60 * 60 * 1000; // 默认 1 小时

    /**
     * Resolved once per instance through StringResolver._se_v1 and interned.
     */
    public String serverUrl = StringResolver._se_v1("").intern();

    /**
     * The three lists and ruleMap have no initializer and start as null, so code that iterates
     * them must first assign them or check for null.
     */
    public List<String> whiteList;
    public List<String> blackList;
    public List<String> ignoreList;

    public long sessionTimeoutMillis = 30 * 60 * 1000; // 默认 30 分钟
    public long reportIntervalMillis = 30 * 60 * 1000; // 默认 30 分钟
    /**
     * 2 * 60 * 60 * 1000 gives 7,200,000 ms, still within int range before widening.
     */
    public long maxAgeMillis = 2 * 60 * 60 * 1000;     // 默认 2 小时
    public boolean compressed = false;
    public boolean encrypted = false;

    public int failureCount = 0;

    @Override
    public String toString() {
        // Collections print through their own toString, or "null" when unset; ignoreList comes
        // last, after failureCount.
        return StringResolver._se_v1("").intern() + allowUpload +
                StringResolver._se_v1("").intern() + allowReport +
                StringResolver._se_v1("").intern() + allowRetry +
                StringResolver._se_v1("").intern() + allowCompress+
                StringResolver._se_v1("").intern() + debugMode +
                StringResolver._se_v1("").intern() + maxRetryCount +
                StringResolver._se_v1("").intern() + retryIntervalMillis +
                StringResolver._se_v1("").intern() + realtimeEnabled +
                StringResolver._se_v1("").intern() + batchEnabled +
                StringResolver._se_v1("").intern() + errorCount +
                StringResolver._se_v1("").intern() + ruleMap +
                StringResolver._se_v1("").intern() + cacheExpiryMillis +
                StringResolver._se_v1("").intern() + syncIntervalMillis +
                StringResolver._se_v1("").intern() + serverUrl +
                StringResolver._se_v1("").intern() + whiteList +
                StringResolver._se_v1("").intern() + blackList +
                StringResolver._se_v1("").intern() + sessionTimeoutMillis +
                StringResolver._se_v1("").intern() + reportIntervalMillis +
                StringResolver._se_v1("").intern() + maxAgeMillis +
                StringResolver._se_v1("").intern() + compressed +
                StringResolver._se_v1("").intern() + encrypted +
                StringResolver._se_v1("").intern() + failureCount +
                StringResolver._se_v1("").intern() + ignoreList;
    }
}
