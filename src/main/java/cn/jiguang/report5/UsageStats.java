/*
 * Accumulates counters for one kind of event: a total, a success count, a failure count and a
 * per-key tally map. A record's identity is its event code and tag, sub type, type, sequence and
 * package name. Records are built from an EventType or restored with fromJson, updated through
 * addCount, incSuccess and incFailure, and combined with merge when equals finds them the same.
 * toJson writes a record out. The no-arg constructor leaves counts null, so fromJson must run
 * before addCount or merge.
 */
package cn.jiguang.report5;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.bh.a_2;
import cn.jiguang.util.ProcessHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class UsageStats {
    private Context context;

    /**
     * code, tag, subType, type, sequence and packageName are the fields equals compares; the three
     * count fields and the tally map are left out.
     */
    private int code;
    private String tag;
    private int subType;
    private int type;
    private int sequence;
    private int successCount;
    private int failCount;
    private int totalCount;
    /**
     * Maps a caller-supplied key to how many times addCount saw it; after addCount calls alone,
     * totalCount equals the sum of these values.
     */
    private Map<String, Integer> counts;
    private String packageName;

    public UsageStats() {

    }

    /**
     * A null event leaves code at 0 and tag null. packageName holds whatever ProcessHelper returns
     * for the context, and isForeignPackage later compares it with the context's own package name.
     */
    public UsageStats(Context context, EventType event, int subType, int type) {
        if (null != event) {
            this.code = event.code;
            this.tag = event.value;
        }
        this.context = context;
        setIds(subType, type);
        counts = new HashMap<String, Integer>();
        packageName = ProcessHelper.getProcessName(context);
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Also reloads sequence from a_2.a(subType, 4); when that yields empty or non-numeric text the
     * previous sequence stays, which is 0 on a fresh object. Because sequence is part of equals,
     * calling this can change which records merge with this one.
     */
    public void setIds(int subType, int type) {
        this.subType = subType;
        this.type = type;

        // restore the sequence cached for this sub type
        String sequStr = a_2.a(subType, 4);
        if (!TextUtils.isEmpty(sequStr)) {
            // Parse failures are swallowed, so a bad stored value leaves sequence unchanged
            // instead of aborting construction.
            try {
                this.sequence = Integer.parseInt(sequStr);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Combines only records that equals accepts; a null or non-matching argument returns with
     * nothing changed. Counters are added, so success 3 plus 2 gives 5. For each key in the other
     * map, a shared key is summed (2 plus 1 gives 3), a new key is copied, and null values are
     * skipped. The argument itself is not modified.
     */
    public void merge(UsageStats otherStats) {
        if (!equals(otherStats)) {
            return;
        }
        successCount += otherStats.successCount;
        failCount += otherStats.failCount;
        totalCount += otherStats.totalCount;
        Set<String> keys = otherStats.counts.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (counts.containsKey(key)) {
                Integer count1 = counts.get(key);
                Integer count2 = otherStats.counts.get(key);
                if (null != count1 && null != count2) {
                    counts.put(key, count1 + count2);
                }
            } else {
                // counts 不包含此元素
                Integer count = otherStats.counts.get(key);
                if (null != count) {
                    counts.put(key, count);
                }
            }
        }
    }

    /**
     * The first sighting of a key stores 1, so two calls with "x" leave x at 2 and totalCount at
     * 2; the success and failure counts are untouched.
     */
    public void addCount(String key) {
        totalCount++;
        Integer value = counts.get(key);
        if (null == value) {
            counts.put(key, 1);
        } else {
            counts.put(key, ++value);
        }
    }

    /**
     * Overwrites every field it reads with the opt default (0 or an empty string) when the key is
     * absent, and always replaces counts with a new map, dropping earlier tallies. The context is
     * not set here. Array elements that are not objects are skipped, and a repeated key keeps the
     * last number.
     */
    public void fromJson(JSONObject json) {
        if (null == json) {
            return;
        }
        code = json.optInt(StringResolver._se_v1("").intern());
        tag = json.optString(StringResolver._se_v1("").intern());
        type = json.optInt(StringResolver._se_v1("").intern());
        subType = json.optInt(StringResolver._se_v1("").intern());
        sequence = json.optInt(StringResolver._se_v1("").intern());
        successCount = json.optInt(StringResolver._se_v1("").intern());
        failCount = json.optInt(StringResolver._se_v1("").intern());
        totalCount = json.optInt(StringResolver._se_v1("").intern());
        packageName = json.optString(StringResolver._se_v1("").intern());

        JSONArray countsJson = json.optJSONArray(StringResolver._se_v1("").intern());
        counts = new HashMap<String, Integer>();
        for (int i = 0; countsJson != null && i < countsJson.length(); i++) {
            JSONObject jo = countsJson.optJSONObject(i);
            if (null != jo) {
                String key = jo.optString(StringResolver._se_v1("").intern());
                int number = jo.optInt(StringResolver._se_v1("").intern());
                counts.put(key, number);
            }
        }
    }

    /**
     * True only when packageName is non-empty, a context exists and the two names differ; an
     * instance built with the no-arg constructor and filled by fromJson has no context and so
     * reports false.
     */
    public boolean isForeignPackage() {
        if (!TextUtils.isEmpty(packageName) && (null != context)) {
            return !packageName.equals(context.getPackageName());
        }
        return false;
    }

    public void incSuccess() {
        successCount++;
    }

    public void incFailure() {
        failCount++;
    }

    /**
     * Writes the same fields that fromJson reads, with counts as an array of key/number objects.
     * Any exception is swallowed, and the returned text holds whatever was put before the failure;
     * with counts null, for example, it ends after packageName.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(StringResolver._se_v1("").intern(), tag);
            json.put(StringResolver._se_v1("").intern(), code);
            json.put(StringResolver._se_v1("").intern(), type);
            json.put(StringResolver._se_v1("").intern(), subType);
            json.put(StringResolver._se_v1("").intern(), sequence);
            json.put(StringResolver._se_v1("").intern(), successCount);
            json.put(StringResolver._se_v1("").intern(), failCount);
            json.put(StringResolver._se_v1("").intern(), totalCount);
            json.put(StringResolver._se_v1("").intern(), packageName);

            Set<String> keySet = counts.keySet();
            JSONArray countsJson = new JSONArray();
            Iterator<String> i = keySet.iterator();
            while (i.hasNext()) {
                String key = i.next();
                JSONObject jo = new JSONObject();
                jo.put(StringResolver._se_v1("").intern(), key);
                jo.put(StringResolver._se_v1("").intern(), counts.get(key));
                countsJson.put(jo);
            }
            json.put(StringResolver._se_v1("").intern(), countsJson);
        } catch (Throwable e) {
        }
        return json.toString();
    }

    /**
     * Compares only the identity fields, so two records with different counters and tallies are
     * still equal; merge relies on this to decide what to combine.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UsageStats that = (UsageStats) o;

        if (getCode() != that.getCode()) return false;
        if (subType != that.subType) return false;
        if (type != that.type) return false;
        if (sequence != that.sequence) return false;
        if (tag != null ? !tag.equals(that.tag) : that.tag != null)
            return false;
        // Two null package names count as equal, and a null on one side only does not.
        return packageName != null ? packageName.equals(that.packageName) : that.packageName == null;

    }

    public String getPackageName() {
        return packageName;
    }
}
