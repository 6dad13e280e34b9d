/*
 * Records error events into a locally stored JSON list and later reads that list back as an
 * aggregated summary. report builds a ReportEntry, entryToJson turns it into a four-field object,
 * and appendReport adds it to the array held under a resolved key and writes the whole object back
 * through ApiRequest. collectReports loads the same stored object and passes its array to
 * aggregate, which groups entries by outer key and type and encodes per-value tallies as delimited
 * strings. collectReports, appendReport and clear each reach storage inside a block synchronized
 * on an interned resolved string. The write path is gated by isAllowed(2600) and the read path by
 * isBlocked(2600).
 */
package cn.jiguang.report;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.dispatch.ApiRequest;
import cn.jiguang.internal.JConstants;
import cn.jiguang.log3.Logger2;
import cn.jiguang.model.ReportEntry;
import cn.jiguang.rule.RuleManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ErrorReporter {

    /**
     * 读取本地缓存的错误信息并聚合
     *
     * @param context 上下文
     * @return 返回聚合后的错误日志
     */
    public static JSONArray collectReports(Context context) {
        //类别 2600 被屏蔽时不获取数据
        if(RuleManager.getInstance().isBlocked(2600)){
            return new JSONArray();
        }
        String fileName = StringResolver.resolve("").intern();
        JSONObject errorReportJson;
        // Interned strings with equal contents are one object, so this block shares its monitor
        // with appendReport and clear whenever their resolved lock strings match.
        synchronized (StringResolver.resolve("").intern()) {
            errorReportJson = ApiRequest.load(context, StringResolver.resolve("").intern());
        }

        // A missing stored object is treated as empty, which leads to the empty-array return
        // below.
        if (errorReportJson == null) {
            errorReportJson = new JSONObject();
        }
        JSONArray errorReport = errorReportJson.optJSONArray(StringResolver.resolve("").intern());
        if (errorReport == null || errorReport.length() == 0) {
            Logger2.debug(fileName, StringResolver.resolve("").intern());
            return new JSONArray();
        } else {
            // aggregate returns null if anything inside it throws, so callers can get null here as
            // well as an empty array.
            return aggregate(context,errorReport);
        }
    }

    /**
     * 按外层键和内层键聚合 errorReport：记录每个外层键的首次和末次时间（秒），
     * 并统计每个计数值出现的次数
     *
     * @param errorReport 待聚合的错误记录
     */
    private static JSONArray aggregate(Context context,JSONArray errorReport) {
        String fileName = StringResolver.resolve("").intern();
        try {
            if (errorReport == null || errorReport.length() <= 0) {
                return new JSONArray();
            }
            Logger2.debug(fileName,StringResolver.resolve("").intern()+errorReport.toString());

            // Maps outer key to type key to a map from each continuous value to the number of
            // entries that carried it; two entries with value 0 and one with -1 under the same
            // keys give {0=2, -1=1}.
            Map<String,Map<String,Map<Object,Integer>>> aggregatedState = new HashMap<String, Map<String, Map<Object,Integer>>>();//外层键 —— 内层键 —— 计数值出现次数
            // These hold the earliest and latest raw timestamps for each outer key, in the
            // milliseconds that report stores.
            Map<String,Long> timeMinMap = new HashMap<String, Long>();
            Map<String,Long> timeMaxMap = new HashMap<String, Long>();
            final String SPECIAL_DATA_FLAG = StringResolver.resolve("").intern();
            final String IDPKGNAME_KEY = StringResolver.resolve("").intern();
            final String ROOT_KEY = StringResolver.resolve("").intern();
            final String CONTINUOUS_KEY = StringResolver.resolve("").intern();
            final String TYPE_KEY = StringResolver.resolve("").intern();
            final String TIME_KEY = StringResolver.resolve("").intern();

            for(int i=0,len=errorReport.length();i<len;i++) {
                JSONObject errorItem = errorReport.getJSONObject(i);
                String idPkgName = errorItem.optString(IDPKGNAME_KEY);
                String key = errorItem.optString(TYPE_KEY);
                // When the outer value equals the type value, SPECIAL_DATA_FLAG is prepended so
                // the entry groups apart from others with the same outer value; its first
                // character is stripped again before output.
                if (TextUtils.equals(idPkgName,key)){
                    idPkgName = SPECIAL_DATA_FLAG + idPkgName;
                }
                // optInt and optLong return 0 for a missing or non-numeric field, so such entries
                // are tallied under value 0 and timestamp 0.
                int count = errorItem.optInt(CONTINUOUS_KEY);
                long timestamp = errorItem.optLong(TIME_KEY);

                //保存聚合时间戳
                if(aggregatedState.containsKey(idPkgName)) {
                    long timeMin = (timeMinMap.get(idPkgName)!=null) ?timeMinMap.get(idPkgName) :timestamp;
                    long timeMax = (timeMaxMap.get(idPkgName)!=null) ?timeMaxMap.get(idPkgName) :timestamp;
                    if(timestamp <= timeMin){
                        timeMinMap.put(idPkgName,timestamp);
                    }
                    if(timestamp >= timeMax){
                        timeMaxMap.put(idPkgName,timestamp);
                    }
                } else {
                    timeMinMap.put(idPkgName,timestamp);
                    timeMaxMap.put(idPkgName,timestamp);
                }

                //保存聚合数据
                Map<String,Map<Object,Integer>> rawData;
                // Nested maps are changed in place; the put calls re-store the same objects or
                // store new ones made for unseen keys.
                if (aggregatedState.containsKey(idPkgName)) {
                    rawData = aggregatedState.get(idPkgName);
                    Map<Object,Integer> dataCount;
                    if(rawData.containsKey(key)){
                        dataCount = rawData.get(key);
                        //累计计数值出现次数
                        if (dataCount.containsKey(count)) {
                            dataCount.put(count,dataCount.get(count)+1);
                        }else{
                            dataCount.put(count,1);
                        }
                    }else{
                        dataCount = new HashMap<Object, Integer>();
                        dataCount.put(count,1);
                    }
                    rawData.put(key,dataCount);
                } else{
                    rawData = new HashMap<String, Map<Object, Integer>>();
                    Map<Object,Integer> dataCount = new HashMap<Object, Integer>();
                    dataCount.put(count,1);
                    rawData.put(key,dataCount);
                }
                aggregatedState.put(idPkgName,rawData);
            }

            JSONArray data = new JSONArray();
            Iterator iterator = aggregatedState.entrySet().iterator();
            String splitChar = StringResolver.resolve("").intern();
            while (iterator.hasNext()) {
                Map.Entry<String, Map<String, Map<Object,Integer>>> entryData = (Map.Entry<String, Map<String, Map<Object,Integer>>>) iterator.next();
                JSONObject entryItem = new JSONObject();
                String pkgId = entryData.getKey();
                // Neither lookup is null, because every outer key in aggregatedState had both time
                // maps set in the same loop pass.
                long timeMin = timeMinMap.get(pkgId);
                long timeMax = timeMaxMap.get(pkgId);
                JSONArray timeSpan = new JSONArray();
                // Dividing by 1000 turns milliseconds into whole seconds, so min 3000 and max 9000
                // become [3, 9].
                timeSpan.put(timeMin/1000);
                timeSpan.put(timeMax/1000);
                entryItem.put(ROOT_KEY, timeSpan);

                // Drops the first character to undo the prefix added while grouping.
                if(pkgId.startsWith(SPECIAL_DATA_FLAG)){
                    pkgId = pkgId.substring(1);
                }

                JSONArray dataArray = new JSONArray();
                Iterator dataIterator = entryData.getValue().entrySet().iterator();
                while(dataIterator.hasNext()){
                    Map.Entry<String, Map<Object,Integer>> entryDataItem = (Map.Entry<String, Map<Object,Integer>>) dataIterator.next();
                    JSONObject itemObject = new JSONObject();
                    String dataKey = entryDataItem.getKey();
                    Map<Object,Integer>dataValue = entryDataItem.getValue();
                    // Map keys are Integers boxed from int values, and these literals also box to
                    // Integer, so the lookups match; values outside the listed range stay in the
                    // map but are never reported.
                    final int _cc0 = dataValue.containsKey(0) ? dataValue.get(0).intValue() : 0;
                    final int _cc_1 = dataValue.containsKey(-1) ? dataValue.get(-1).intValue() : 0;
                    final int _cc_2 = dataValue.containsKey(-2) ? dataValue.get(-2).intValue() : 0;
                    final int _cc_3 = dataValue.containsKey(-3) ? dataValue.get(-3).intValue() : 0;
                    final int _cc_4 = dataValue.containsKey(-4) ? dataValue.get(-4).intValue() : 0;
                    final int _cc_5 = dataValue.containsKey(-5) ? dataValue.get(-5).intValue() : 0;
                    final int _cc_6 = dataValue.containsKey(-6) ? dataValue.get(-6).intValue() : 0;
                    int ctnAddTotal = _cc0+_cc_1+_cc_2+_cc_3+_cc_4+_cc_5+_cc_6;
                    //部分外层键额外统计正计数值
                    String extra;
                    // For the first matched key, the tallies of values 1 and 2 join the total and
                    // are appended; for the second, values 1 to 5.
                    if (pkgId.equals(StringResolver.resolve("").intern())) {
                        final int _cc1 = dataValue.containsKey(1) ? dataValue.get(1).intValue() : 0;
                        final int _cc2 = dataValue.containsKey(2) ? dataValue.get(2).intValue() : 0;

                        ctnAddTotal = ctnAddTotal+_cc1+_cc2;
                        extra = splitChar+_cc1+splitChar+_cc2;
                    } else if (pkgId.equals(StringResolver.resolve("").intern())) {
                        final int _cc1 = dataValue.containsKey(1) ? dataValue.get(1).intValue() : 0;
                        final int _cc2 = dataValue.containsKey(2) ? dataValue.get(2).intValue() : 0;
                        final int _cc3 = dataValue.containsKey(3) ? dataValue.get(3).intValue() : 0;
                        final int _cc4 = dataValue.containsKey(4) ? dataValue.get(4).intValue() : 0;
                        final int _cc5 = dataValue.containsKey(5) ? dataValue.get(5).intValue() : 0;

                        ctnAddTotal = ctnAddTotal+_cc1+_cc2+_cc3+_cc4+_cc5;
                        extra = splitChar+_cc1+splitChar+_cc2+splitChar+_cc3+splitChar+_cc4+splitChar+_cc5;
                    } else {
                        extra = "";
                    }
                    // With no extra, tallies {0=2, -1=1} give 3, 2, 1, 0, 0, 0, 0, 0 joined by
                    // splitChar.
                    String si = ctnAddTotal+splitChar+_cc0+splitChar+_cc_1+splitChar+_cc_2+splitChar+_cc_3+splitChar+_cc_4+splitChar+_cc_5+splitChar+_cc_6
                            +extra;
                    itemObject.put(CONTINUOUS_KEY,si);
                    itemObject.put(TYPE_KEY, dataKey);
                    dataArray.put(itemObject);
                }

                entryItem.put(IDPKGNAME_KEY, pkgId);
                // Per-type items sit under a resolved key beside the time span and the outer key.
                entryItem.put(StringResolver.resolve("").intern(),dataArray);
                Logger2.info(fileName,StringResolver.resolve("").intern()+entryItem.toString());
                data.put(entryItem);
            }

            if (data.length()>0) {
                return data;
            } else {
                return new JSONArray();
            }
        } catch (Throwable e) {
            // Any failure, such as a non-object element making getJSONObject throw, is logged and
            // ends in the null return.
            Logger2.warnPlain(fileName, StringResolver.resolve("").intern()+e.getMessage());
        }
        return null;
    }


    /**
     * Puts the entry's name, value, count and timestamp under resolved keys; returns null for a
     * null entry or when a put throws.
     */
    private static JSONObject entryToJson(ReportEntry entry) {
        String fileName = StringResolver.resolve("").intern();
        if (entry == null) {
            Logger2.debug(fileName, "");
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(StringResolver.resolve("").intern(), entry.getName());
            jsonObject.put(StringResolver.resolve("").intern(), entry.getValue());
            jsonObject.put(StringResolver.resolve("").intern(), entry.getCount());
            jsonObject.put(StringResolver.resolve("").intern(), entry.getTimestamp());
            return jsonObject;
        } catch (Throwable e) {
            Logger2.error(fileName, StringResolver.resolve("").intern()+e);
        }
        return null;
    }

    private static void saveEntry(Context context, ReportEntry entry) {
        String fileName = StringResolver.resolve("").intern();
        JSONObject jsonObject = entryToJson(entry);
        // Concatenation prints a null jsonObject as the text null; only a non-null object goes on
        // to appendReport.
        String temp = StringResolver.resolve("").intern() + jsonObject;
        Logger2.debug(fileName, temp);
        if (jsonObject != null) {
            appendReport(context, jsonObject);
        }
    }

    /**
     * SDK内去上报错误信息
     *
     * @param context
     * @param name
     */
    public static void report(Context context, String name, int code) {
        // The name is also used as the text value.
        report(context, name, name, code);
    }

    /**
     * Returns without recording unless rule 2600 is allowed; the code becomes the entry's count.
     */
    public static void report(Context context, String name, String text, int code) {
        if(! RuleManager.getInstance().isAllowed(2600)){
            return;
        }
        
        if (context == null) {
            // A null context falls back to whatever JConstants.getAppContext returns.
            context = JConstants.getAppContext(context);
        }
        // 通过 ReportEntry 封装错误信息
        saveEntry(context, new ReportEntry().setName(name).setValue(text).setCount(code).setTimestamp(System.currentTimeMillis()));
    }

    /**
     * 1.将错误信息添加到本地缓存的集合中
     * 2.将集合持久化到本地缓存中
     *
     * @param context
     * @param jsonObject
     */
    private static void appendReport(Context context, JSONObject jsonObject) {
        String fileName = StringResolver.resolve("").intern();
        if (jsonObject == null) {
            Logger2.debug(fileName, StringResolver.resolve("").intern());
            return;
        }
        Logger2.debug(fileName, StringResolver.resolve("").intern()+jsonObject.toString());

        try {
            // Load, append and write-back run under one lock, so two concurrent appends cannot
            // both read the old list and overwrite each other's entry.
            synchronized (StringResolver.resolve("").intern()) {
                String fileKey = StringResolver.resolve("").intern();
                // One resolved key names both the stored object and the array inside it.
                JSONObject errorReport = ApiRequest.load(context, fileKey);
                if (errorReport == null) {
                    errorReport = new JSONObject();
                }
                JSONArray reportList = errorReport.optJSONArray(fileKey);
                if (reportList == null) {
                    reportList = new JSONArray();
                }
                reportList.put(jsonObject);

                errorReport.put(fileKey, reportList);

                ApiRequest.submitJson(context, fileKey, errorReport);
            }
        } catch (Throwable e) {
            // Storage or JSON failures are logged and the entry is dropped.
            Logger2.warn(fileName,StringResolver.resolve("").intern()+e.getMessage());
        }
    }

    public static void clear(Context context) {
        // Holding the storage lock keeps ApiRequest.cancel from interleaving with an append or
        // read that locks the same string.
        synchronized (StringResolver.resolve("").intern()) {
            ApiRequest.cancel(context, StringResolver.resolve("").intern());
        }
    }
}
