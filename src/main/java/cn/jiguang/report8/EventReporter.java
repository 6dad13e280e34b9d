/*
 * Keeps a cache of per-page event records and uploads it at most every three days. saveEvent runs
 * as an executor task: it drops events with no page or repeated within 300 ms, fetches the cached
 * JSON object through JCoreManager.onEvent, merges the Bundle into the matching record via
 * updateRecord, and writes the whole object back. reportCachedEvents, also run as a task, uses
 * isReportDue to check that three days have passed since a stored timestamp. It then splits the
 * cached events into packets of about 100 KB, sends each with paging fields, resets the timestamp
 * and deletes cacheFile. Both paths share one stored long preference and the static
 * duplicate-check state.
 */
package cn.jiguang.report8;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.executor.ExecutorManager;
import cn.jiguang.executor.TaskCallback;
import cn.jiguang.log2.Logger2;
import cn.jiguang.prefs.ActionDispatcher;
import cn.jiguang.prefs.PrefEntry;
import cn.jiguang.core2.ReportHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * desc   : 埋点上报功能实现
 */
public class EventReporter {

    /**
     * Holder idiom: the JVM initializes this class, and so creates the single instance, only when
     * getInstance first touches it.
     */
    private static final class InstanceHolder {
        private static final EventReporter instance = new EventReporter();
    }

    private EventReporter() {};

    public static EventReporter getInstance() {
        return InstanceHolder.instance;
    }

    private static String logTag = "";
    private static String cacheFile = "";
    /**
     * eventsKey names the array of records both in the cached object and in each uploaded packet
     * body.
     */
    private static String eventsKey = "";
    /**
     * timesKey holds at most two epoch-second values per record, the first and the latest.
     */
    private static String timesKey = "";
    /**
     * countsKey holds a delimited string of per-session counts that updateRecord parses and
     * rebuilds.
     */
    private static String countsKey = "";
    private static String pageKey = "";
    private static String infoKey = "";
    private static String sessionKey = "";
    /**
     * Three days in milliseconds: 1000*60*60*24*3 = 259,200,000, which still fits in int before
     * widening to long.
     */
    private static long expireMillis = 1000 * 60 * 60 * 24 * 3;
    /**
     * For this page value, saveEvent also requires matching info before it merges into an existing
     * record.
     */
    private static String defaultPage = "";

    /**
     * 创建或更新单条记录
     */
    private JSONObject updateRecord(Context mContext, JSONObject record, Bundle eventData) {
        // sep splits one row into session and count; pageSep splits the count string into rows.
        String sep = StringResolver._se_v1("").intern();
        String pageSep = StringResolver._se_v1("").intern();
        try {
            if(record == null) {
                record = new JSONObject();
            }
            // Without a session nothing is merged; a null record comes back as a new empty object.
            String session = eventData.getString(sessionKey);
            if(TextUtils.isEmpty(session)) {
                return record;
            }
            long now = System.currentTimeMillis();
            // 记录首次时间，之后只更新第二个时间
            if(record.has(timesKey)) {
                JSONArray timeList = record.optJSONArray(timesKey);
                // Example: [t0] becomes [t0, t1], and later calls overwrite index 1, giving [t0,
                // t2].
                if(timeList.length() <= 1) {
                    timeList.put(now / 1000);
                } else if(timeList.length() > 1) {
                    timeList.put(1, now / 1000);
                }
            } else {
                JSONArray timeList = new JSONArray();
                timeList.put(now / 1000);
                // the three-day wait starts with the first record, not with each new one
                if (ActionDispatcher.get(mContext, PrefEntry.createSharedLongZero()).longValue() == 0) {
                    // isReportDue reads this same preference and reportCachedEvents overwrites it
                    // after sending; here it is written only while it is still 0.
                    ActionDispatcher.set(mContext, new PrefEntry[]{PrefEntry.createSharedLongZero().setValue(now)});
                }
                record.put(timesKey, timeList);
            }
            // 更新每个session的计数
            final String pageSign = StringResolver._se_v1("").intern();
            if(record.has(countsKey)) {
                String oldStr = record.optString(countsKey);
                // Rows are joined by pageSep, and each row is session, sep, count; rows A,2 and
                // B,1 become A,3 and B,1 when session A arrives again.
                String[] pageKvRows = oldStr.split(pageSep);
                boolean grade = false;
                StringBuilder buf = new StringBuilder();
                for (int i = 0; i < pageKvRows.length; i++) {
                    String[] pageAndCount = pageKvRows[i].split(sep);
                    String page = pageAndCount[0];
                    // A row without a count part, or with a non-numeric count, throws here; the
                    // catch returns the record with times updated but counts, page and info
                    // unchanged.
                    int count = Integer.valueOf(pageAndCount[1]);
                    buf.append(page);
                    buf.append(sep);
                    if (session.equals(page)) {
                        grade = true;
                        count += 1;
                        buf.append(count);
                    } else {
                        buf.append(count);
                    }
                    if (i != pageKvRows.length - 1) {
                        buf.append(pageSep);
                    }
                }
                // A session not yet listed is appended as a new row ending with pageSign.
                if(!grade) {
                    buf.append(pageSep);
                    buf.append(session);
                    buf.append(pageSign);
                }
                record.put(countsKey, buf.toString());
            } else {
                record.put(countsKey, session + pageSign);
            }
            String toPage = eventData.getString(pageKey);
            record.put(pageKey, toPage);//更新完计数后再赋值最新页面
            // infoKey must hold a JSON object string; if parsing fails, the page is already
            // updated but the old info stays.
            JSONObject infoObj = new JSONObject(eventData.getString(infoKey));
            record.put(infoKey,infoObj);
        } catch (Throwable e) {
        }
        return record;
    }

    /**
     * 300毫秒内的相同事件视为重复
     */
    private static Bundle lastBundle;
    /**
     * Static state shared by every call; saveEvent reaches it only inside synchronized
     * (EventReporter.class).
     */
    private static long lastTime;
    /**
     * Only info, page and session are copied into a fresh Bundle, so other extras never affect the
     * check.
     */
    private boolean isDuplicateEvent(final Bundle eventData) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(infoKey, eventData.getString(infoKey));
            bundle.putString(pageKey, eventData.getString(pageKey));
            bundle.putString(sessionKey, eventData.getString(sessionKey));
            if(lastBundle == null) {
                lastBundle = bundle;
                lastTime = System.currentTimeMillis();
                return false;
            }
            long time = System.currentTimeMillis();
            // lastTime is refreshed only for a non-duplicate, so the 300 ms window runs from the
            // last accepted event: at 0, 200 and 400 ms the second is dropped and the third kept.
            // Math.abs also covers a clock set backwards.
            if(isSameBundle(lastBundle,bundle) && Math.abs(time-lastTime) < 300) {
                return true;
            } else {
                lastTime = time;
                lastBundle = bundle;
                return false;
            }
        } catch (Throwable e) {
        }
        // Any exception counts as not duplicate, so the event is kept.
        return false;
    }

    /**
     * Two Bundles are equal when they hold the same keys and each pair of values is equal, with
     * null matching only null; nested Bundles are compared recursively first. Any exception yields
     * false.
     */
    private boolean isSameBundle(Bundle bundle1, Bundle bundle2) {
        try {
            // Checking sizes first lets differing key counts fail without walking the key union.
            if (bundle1.size() != bundle2.size()) return false;
            Set<String> keys = new HashSet<String>(bundle1.keySet());
            keys.addAll(bundle2.keySet());
            for (String key : keys) {
                if (bundle1.containsKey(key) && bundle2.containsKey(key)) {
                    Object value1 = bundle1.get(key);
                    Object value2 = bundle2.get(key);
                    if(value1 instanceof Bundle && value2 instanceof Bundle && !isSameBundle((Bundle) value1, (Bundle) value2))
                        return false;
                    if (value1 == null) {
                        if (value2 != null)
                            return false;
                    } else if (!value1.equals(value2))
                        return false;
                } else {
                    return false;
                }
            }
            return true;
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * 按100KB大小拆分事件
     */
    public static ArrayList<JSONArray> splitByPageSize(JSONArray jsonArray) {
        // Packs greedily in input order and skips null or empty objects; null or empty input
        // returns null, as does any failure below.
        if(jsonArray != null && jsonArray.length() != 0) {
            try {
                int maxSize = 100 * 1024;
                JSONArray frameJson = new JSONArray();
                ArrayList<JSONArray> sizeList = new ArrayList();
                int partSize = 0;
                for(int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject log = jsonArray.optJSONObject(i);
                    if(log != null && log.length() != 0) {
                        // Only the serialized bytes of each object are counted; array brackets and
                        // commas are not added to partSize.
                        int length = log.toString().getBytes(StringResolver._se_v1("").intern()).length;
                        partSize += length;
                        // Example with entries of 60, 50 and 30 KB: 60 fits; 110 exceeds, so [60]
                        // is closed and 50 starts a new packet; 80 fits, giving [60] and [50, 30].
                        // An entry over 100 KB still gets a packet of its own.
                        if(partSize > maxSize) {
                            if(frameJson.length() > 0) {
                                sizeList.add(frameJson);
                            }
                            frameJson = new JSONArray();
                            frameJson.put(log);
                            partSize = length;
                        } else {
                            frameJson.put(log);
                        }
                    }
                }
                if(frameJson.length() > 0) {
                    sizeList.add(frameJson);
                }
                return sizeList;
            } catch (UnsupportedEncodingException e) {
                Logger2.warn(logTag, StringResolver._se_v1("").intern() + e.getMessage());
            } catch (Throwable e) {
                Logger2.warn(logTag, StringResolver._se_v1("").intern() + e.getMessage());
            }
        }
        return null;
    }

    /**
     * 距上次上报是否已满三天
     */
    private boolean isReportDue(Context mContext) {
        // A stored 0 makes the difference the whole current epoch time, so the check passes; abs
        // also lets a timestamp three or more days in the future count as due.
        long lastSendTime = ActionDispatcher.get(mContext, PrefEntry.createSharedLongZero()).longValue();
        return Math.abs(System.currentTimeMillis() - lastSendTime) >= expireMillis;
    }

    /**
     * 上报缓存的事件
     */
    public void reportCachedEvents(final Context mContext) {
        TaskCallback task = new TaskCallback() {
            @Override
            public void runTask() {
                try {
                    if(mContext == null) {
                        Logger2.debug(logTag, StringResolver._se_v1("").intern());
                        return;
                    }
                    if (!isReportDue(mContext)) {
                        Logger2.debug(logTag, StringResolver._se_v1("").intern());
                        return;
                    }
                    Logger2.debug(logTag, StringResolver._se_v1("").intern());
                    // saveEvent passes the same onEvent arguments and cacheFile to fetch the
                    // cached object; a null result is treated as empty.
                    JSONObject logGroup = (JSONObject) JCoreManager.onEvent(mContext, StringResolver._se_v1("").intern(), 42, null,null, cacheFile);
                    if(logGroup == null) {
                        logGroup = new JSONObject();
                    }
                    JSONArray events = logGroup.optJSONArray(eventsKey);
                    if(events == null) {
                        events = new JSONArray();
                    }
                    // With nothing cached, the method returns without touching the timestamp, so
                    // the next call checks again.
                    if(events.length() == 0) {
                        Logger2.debug(logTag, StringResolver._se_v1("").intern());
                        return;
                    }
                    ArrayList<JSONArray> packets = splitByPageSize(events);
                    if(packets != null && !packets.isEmpty()) {
                        int totalSize = packets.size();
                        // Each body carries its 1-based position and the packet total, for example
                        // 1 of 3, plus a fresh random UUID.
                        for(int index = 0; index < totalSize; index++) {
                            JSONObject body = new JSONObject();
                            JSONArray item = packets.get(index);
                            body.put(StringResolver._se_v1("").intern(), index + 1);
                            body.put(StringResolver._se_v1("").intern(), totalSize);
                            body.put(eventsKey, item);
                            body.put(StringResolver._se_v1("").intern(), UUID.randomUUID().toString());
                            String filter = StringResolver._se_v1("").intern();
                            ReportHelper.putCommonFields(mContext, body, filter);
                            ReportHelper.reportEvent(mContext, body);
                        }
                        // Reached only after every packet went to reportEvent without throwing; an
                        // earlier exception skips both the timestamp update and the file deletion,
                        // so the cache stays.
                        ActionDispatcher.set(mContext, new PrefEntry[]{PrefEntry.createSharedLongZero().setValue(System.currentTimeMillis())});
                        mContext.deleteFile(cacheFile);
                    }
                } catch (Throwable e) {
                }
            }
        };
        ExecutorManager.execute(StringResolver._se_v1("").intern(), task,15000);
    }

    
    /**
     * JSONArray.remove(int), used below, was added in API 19, KitKat.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void saveEvent(final Context mContext, final Bundle bundle) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Serializes the read-modify-write of the cached object and the duplicate-check
                // statics across concurrently queued saves.
                synchronized (EventReporter.class) {
                    if(mContext == null) {
                        Logger2.debug(logTag, StringResolver._se_v1("").intern());
                        return;
                    }
                    if(bundle == null) {
                        Logger2.debug(logTag, StringResolver._se_v1("").intern());
                        return;
                    }
                    // Records are grouped by page, so an event with no page is dropped before any
                    // cache access.
                    final String currentPage = bundle.getString(pageKey);
                    Logger2.debug(logTag, StringResolver._se_v1("").intern() + currentPage);
                    if (TextUtils.isEmpty(currentPage)) {
                        Logger2.debug(logTag, StringResolver._se_v1("").intern());
                        return;
                    }
                    if(isDuplicateEvent(bundle)) {
                        Logger2.debug(logTag, StringResolver._se_v1("").intern());
                        return;
                    }
                    Logger2.debug(logTag, StringResolver._se_v1("").intern() + bundle);
                    try {
                        JSONObject result = (JSONObject) JCoreManager.onEvent(mContext, StringResolver._se_v1("").intern(), 42, null, null, cacheFile);
                        if(result == null) {
                            result = new JSONObject();
                        }
                        JSONArray logArray = result.optJSONArray(eventsKey);
                        if(logArray == null) {
                            logArray = new JSONArray();
                        }
                        boolean isPut = false;
                        // Finds the first record with the same page; records with an empty page
                        // are skipped.
                        for(int i = 0; i < logArray.length(); i++) {
                            JSONObject existLog = (JSONObject) logArray.get(i);
                            if(existLog != null) {
                                String existPage = existLog.optString(pageKey);
                                if(TextUtils.isEmpty(existPage)) continue;
                                if(existPage.equals(currentPage)) {
                                    // For defaultPage, a record matches only if its info equals
                                    // the incoming info as strings; otherwise the search goes on,
                                    // so this page can hold several records that differ by info.
                                    if(defaultPage.equals(currentPage) && existLog.has(infoKey)) {
                                        String bundleMsg = bundle.getString(infoKey);
                                        String exitMsg = existLog.getString(infoKey);
                                        Logger2.debug(logTag, StringResolver._se_v1("").intern() + bundleMsg + StringResolver._se_v1("").intern() + exitMsg);
                                        if(TextUtils.isEmpty(bundleMsg) || TextUtils.isEmpty(exitMsg) || !exitMsg.equals(bundleMsg)) continue;
                                        JSONObject updateLog = updateRecord(mContext, existLog, bundle);
                                        // Removing the record and appending it again moves it to
                                        // the end, so records run from least to most recently
                                        // updated.
                                        logArray.remove(i);
                                        logArray.put(updateLog);
                                        isPut = true;
                                        break;
                                    }
                                    JSONObject updateLog = updateRecord(mContext, existLog, bundle);
                                    logArray.remove(i);
                                    logArray.put(updateLog);
                                    isPut = true;
                                    break;
                                }
                            }
                        }
                        // With no match, a new record built from the Bundle alone is appended.
                        if(!isPut) {
                            JSONObject newLog = updateRecord(mContext, null, bundle);
                            logArray.put(newLog);
                        }
                        result.put(eventsKey, logArray);
                        Logger2.debug(logTag, StringResolver._se_v1("").intern() + result);
                        // Writes the whole object back under the same cacheFile; any exception
                        // above skips this, leaving the cache as it was.
                        JCoreManager.onEvent(mContext, StringResolver._se_v1("").intern(), 41, null, null, cacheFile, result);
                    } catch (Throwable e) {
                    }
                }
            }
        };
        ExecutorManager.execute(StringResolver._se_v1("").intern(), task);
    }

}
