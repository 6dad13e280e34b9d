package cn.jiguang.cache3;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.log2.Logger2;
import cn.jiguang.report.core.ReportEntry;
import cn.jiguang.report.metrics.ConnectionMetric;
import cn.jiguang.report.metrics.DelayMetric;
import cn.jiguang.report.metrics.ErrorMetric;
import cn.jiguang.report.metrics.FullMetric;
import cn.jiguang.report.metrics.HttpMetric;
import cn.jiguang.report.metrics.ResponseMetric;
import cn.jiguang.report.metrics.RetryMetric;
import cn.jiguang.executor.ExecutorManager;
import cn.jiguang.executor.TaskCallback;
import cn.jiguang.core2.ReportHelper;
import cn.jiguang.prefs.ActionDispatcher;
import cn.jiguang.prefs.PrefEntry;
import cn.jiguang.appinfo3.PackageHelper;
import cn.jiguang.net.HttpRequest;
import cn.jiguang.net.HttpResponse;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class CacheManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private volatile static CacheManager instance;
    /**
     * Application context, set once by setEnabled(Context); while it is null, any call through
     * isEnabled triggers initialisation.
     */
    private Context context;
    private AtomicBoolean enabled = new AtomicBoolean(false);
    /**
     * Base file name; setEnabled(Context) appends the process suffix exactly once, during first
     * initialisation.
     */
    private String cacheFileName = StringResolver._se_v1("").intern();
    /**
     * Pending entries keyed by event id, created only when enabled and set to null on disable; an
     * entry whose completion call never comes stays here until the map is replaced.
     */
    private ConcurrentHashMap<String, ReportEntry> cache;

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    // 初始化
    public void setEnabled(Context context) {
        if (this.context == null) {  // 并发调用时代码块同步
            synchronized (CacheManager.class) {
                // Holds the application context, which lives as long as the process, rather than
                // whatever context the caller passed.
                this.context = context.getApplicationContext();
                // Restores the flag stored by setEnabled(Context, boolean), then appends the
                // process name minus the package name to the file name: process com.example:push
                // with package com.example adds :push, while the main process adds an empty
                // suffix, so each process writes its own file.
                enabled.set((Boolean) ActionDispatcher.get(context, PrefEntry.createFalseFlagValueAlt()));
                // 缓存文件名后追加进程名
                cacheFileName += PackageHelper.getProcessName(this.context).replace(this.context.getPackageName(), "");
                Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + enabled.get());
                // Enabled: fresh map plus an upload of whatever earlier runs left in the file.
                // Disabled: the leftover file is deleted so those entries are never sent later.
                if (enabled.get()) {
                    cache = new ConcurrentHashMap<>();
                    uploadCache();
                } else {
                    this.context.deleteFile(cacheFileName);
                }
            }
        }
    }

    /**
     * Unlike the other cache* methods this goes through isEnabled, so it may be the first call and
     * still initialise. Returns the id for completeRequest, or an empty string when disabled or on
     * any error, which completeRequest then ignores.
     */
    public String cacheHttpRequest(final Context context, HttpRequest request, boolean logDel) {
        String eventId = "";
        try {
            if (isEnabled(context)) {
                HttpMetric httpMetric = new HttpMetric(this.context);
                httpMetric.recordRequest(request, logDel);
                eventId = httpMetric.getEventId();
                cache.put(eventId, httpMetric);
            }
        } catch (final Throwable e) {
            String emg = StringResolver._se_v1("").intern() + e.getMessage();
            Logger2.debug(StringResolver._se_v1("").intern(), emg);
        }
        return eventId;
    }

    /**
     * Pairs with reportStatus; it checks only the flag, so before setEnabled(Context) has run it
     * records nothing and returns an empty string.
     */
    public String cacheData(String data) {
        String eventId = "";
        if (enabled.get()) {
            try {
                ConnectionMetric statusMetric = new ConnectionMetric(context);
                statusMetric.recordRequest(data);
                eventId = statusMetric.getEventId();
                cache.put(eventId, statusMetric);
            } catch (final Throwable e) {
                String emg = StringResolver._se_v1("").intern() + e.getMessage();
                Logger2.debug(StringResolver._se_v1("").intern(), emg);
            }
        }
        return eventId;
    }

    /**
     * Pairs with reportSuccess; the retry count is recorded as its decimal string.
     */
    public String cacheWithParams(String traceId,int ackId, int retryCount){
        String eventId="";
        if (enabled.get()){
            try {
                RetryMetric retryMetric=new RetryMetric(context);
                retryMetric.recordRequest(traceId,ackId, String.valueOf(retryCount));
                eventId =retryMetric.getEventId();
                cache.put(eventId,retryMetric);
            }catch (final Throwable e){
                String emg = StringResolver._se_v1("").intern() + e.getMessage();
                Logger2.debug(StringResolver._se_v1("").intern(), emg);
            }

        }
        return eventId;
    }

    /**
     * Pairs with reportError, which expects a DelayMetric under the returned id.
     */
    public String cacheByCount(String traceId,int ackId){
        String eventId="";
        if (enabled.get()){
            try {
             DelayMetric delayMetric=new DelayMetric(context);
             delayMetric.recordRequest(traceId,ackId);
             eventId=delayMetric.getEventId();
             cache.put(eventId,delayMetric);
            }catch (final Throwable e){
                String emg = StringResolver._se_v1("").intern() + e.getMessage();
                Logger2.debug(StringResolver._se_v1("").intern(), emg);
            }

        }
        return eventId;

    }

    /**
     * Pairs with reportFailure, which expects a ResponseMetric under the returned id.
     */
    public String cacheByRange(String traceId,int ackId, int retryCount){
        String eventId="";
        if (enabled.get()){
            try {
                ResponseMetric delayMetric=new ResponseMetric(context);
                delayMetric.recordRequest(traceId,ackId, String.valueOf(retryCount));
                eventId=delayMetric.getEventId();
                cache.put(eventId,delayMetric);

            }catch (final Throwable e){
                String emg = StringResolver._se_v1("").intern() + e.getMessage();
                Logger2.debug(StringResolver._se_v1("").intern(), emg);
            }
        }
        return eventId;
    }

    /**
     * Pairs with reportCancel; the code is recorded as its decimal string.
     */
    public String cacheByWindow(String traceId,int ackId,int code){
        String eventId="";

        if (enabled.get()){
            try{
                ErrorMetric errorMetric=new ErrorMetric(context);
                errorMetric.recordRequest(traceId,ackId, String.valueOf(code));
                eventId=errorMetric.getEventId();
                cache.put(eventId,errorMetric);
            }catch (final Throwable e){
                String emg = StringResolver._se_v1("").intern() + e.getMessage();
                Logger2.debug(StringResolver._se_v1("").intern(), emg);
            }
        }
        return eventId;
    }

    /**
     * Records both sides at once and persists immediately, so nothing enters the map and the
     * returned id is always empty.
     */
    public String cacheWithRetry(String traceId,int ackId, int retryCount, int code){
        if (enabled.get()){
            try{
                FullMetric fullMetric=new FullMetric(context);
                fullMetric.recordMetrics(traceId,ackId,String.valueOf(retryCount),code);
                persist(fullMetric);
            }catch (final Throwable e){
                String emg = StringResolver._se_v1("").intern() + e.getMessage();
                Logger2.debug(StringResolver._se_v1("").intern(), emg);
            }
        }
        return "";
    }

    /**
     * Initialises first so context and stored flag are loaded, then acts only when the requested
     * state differs: it stores the new flag and swaps the map for an empty one or null, dropping
     * every pending entry. Uploading and deleting the file happen only in the first
     * initialisation, not here.
     */
    public void setEnabled(Context context, boolean enabled) {
        setEnabled(context);
        synchronized (CacheManager.class) {
            if (this.enabled.get() != enabled) {
                this.enabled.set(enabled);
                ActionDispatcher.set(this.context, new PrefEntry[]{PrefEntry.createFalseFlagValueAlt().setValue(this.enabled.get())});
                Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + this.enabled.get());
                if (this.enabled.get()) {
                    cache = new ConcurrentHashMap<>();
                } else {
                    cache = null;
                }
            }
        }
    }

    /**
     * The entry is removed even when it is not an HttpMetric, so a mismatched id discards it
     * without persisting; an empty id does nothing.
     */
    public void completeRequest(final Context context, String eventId, HttpResponse response) {
        try {
            if (isEnabled(context)) {
                if (!TextUtils.isEmpty(eventId)) {
                    ReportEntry request = cache.remove(eventId);
                    if (request != null && request instanceof HttpMetric) {
                        ((HttpMetric) request).recordResponse(response);
                        persist(request);
                    }
                }
            }
        } catch (final Throwable e) {
            String emg = StringResolver._se_v1("").intern() + e.getMessage();
            Logger2.debug(StringResolver._se_v1("").intern(), emg);
        }
    }

    /**
     * Completes an entry from cacheWithParams; an entry of another type under this id is removed
     * and dropped.
     */
    public void reportSuccess(String eventId, int code){
        if (enabled.get()){
            try{
                if (!TextUtils.isEmpty(eventId)){
                    ReportEntry reportEntry=cache.remove(eventId);
                    if (reportEntry!=null&&reportEntry instanceof RetryMetric){
                        ((RetryMetric)reportEntry).recordResponse(code);
                        persist(reportEntry);
                    }
                }
            }catch (final Throwable e){
                String emg = StringResolver._se_v1("").intern() + e.getMessage();
                Logger2.debug(StringResolver._se_v1("").intern(), emg);
            }
        }


    }

    /**
     * Completes an entry from cacheByRange; other entry types are removed without being persisted.
     */
    public void reportFailure(String eventId, int code){
        if (enabled.get()){
            try{
                if (!TextUtils.isEmpty(eventId)){
                    ReportEntry entry =cache.remove(eventId);
                    if (entry !=null &&entry instanceof ResponseMetric){
                        ((ResponseMetric)entry).recordResponse(code);
                        persist(entry);
                    }
                }
            }catch (final Throwable e){
             String emg = StringResolver._se_v1("").intern() + e.getMessage();
             Logger2.debug(StringResolver._se_v1("").intern(), emg);
            }
        }
    }

    /**
     * Completes an entry from cacheByCount; other entry types are removed without being persisted.
     */
    public void reportError(String eventId, int code){
        if (enabled.get()){
            try{
                if (!TextUtils.isEmpty(eventId)){
                    ReportEntry entry=cache.remove(eventId);
                    if (entry !=null &&entry instanceof DelayMetric){
                        ((DelayMetric)entry).recordResponse(code);
                        persist(entry);
                    }
                }
            }catch (final Throwable e){
                String emg = StringResolver._se_v1("").intern() + e.getMessage();
                Logger2.debug(StringResolver._se_v1("").intern(), emg);
            }
        }

    }

    /**
     * Completes an entry from cacheByWindow; other entry types are removed without being
     * persisted.
     */
    public void reportCancel(String eventId, int code){
        if (enabled.get()){
            try{
                if (!TextUtils.isEmpty(eventId)){
                    ReportEntry entry=cache.remove(eventId);
                    if (entry !=null &&entry instanceof ErrorMetric){
                      ((ErrorMetric)entry).recordResponse(code);
                      persist(entry);
                    }
                }
            }catch (Throwable e){
                String emg = StringResolver._se_v1("").intern() + e.getMessage();
                Logger2.debug(StringResolver._se_v1("").intern(), emg);
            }
        }
    }

    /**
     * Completes an entry from cacheData; other entry types are removed without being persisted.
     */
    public void reportStatus(String eventId, int code){
        if (enabled.get()){
            try{
                if (!TextUtils.isEmpty(eventId)){
                    ReportEntry reportEntry=cache.remove(eventId);
                    if (reportEntry !=null &&reportEntry instanceof ConnectionMetric){
                        ((ConnectionMetric)reportEntry).recordResponse(code);
                        persist(reportEntry);
                    }
                }
            }catch (final Throwable e){
                String emg = StringResolver._se_v1("").intern() + e.getMessage();
                Logger2.debug(StringResolver._se_v1("").intern(), emg);
            }
        }
    }

    /**
     * Calls setEnabled every time; after the first call its null check on context makes this just
     * a flag read.
     */
    private boolean isEnabled(Context context) {
        setEnabled(context);
        return enabled.get();
    }

    // 缓存写入文件
    private void persist(final ReportEntry reportEntry) {
        // Runs on the executor so callers never wait on file I/O. The class lock makes each
        // read-append-write cycle atomic against other persists and uploadCache; without it, two
        // appends could read the same array and one entry would be lost.
        TaskCallback task = new TaskCallback() {
            @Override
            public void runTask() {
                try {
                    synchronized (CacheManager.class) {
                        JSONObject content = reportEntry.toJson();
                        Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + content);
                        JSONObject cacheContent = readCache();
                        JSONArray cacheArr;
                        // Reuses the stored array when present; otherwise, when readCache returns
                        // null or the array key is absent, starts a new object with one header
                        // field and an empty array.
                        if (cacheContent != null && cacheContent.has(StringResolver._se_v1("").intern())) {
                            cacheArr = cacheContent.optJSONArray(StringResolver._se_v1("").intern());
                        } else {
                            cacheContent = new JSONObject();
                            cacheContent.put(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
                            cacheArr = new JSONArray();
                        }
                        // The whole object is rewritten each time, so the file grows by one entry
                        // per persisted metric until an upload clears it.
                        cacheArr.put(content);
                        cacheContent.put(StringResolver._se_v1("").intern(), cacheArr);
                        writeCache(cacheContent);
                    }
                } catch (Throwable e) {
                    Logger2.warn(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + e.getMessage());
                }
            }
        };
        ExecutorManager.execute(StringResolver._se_v1("").intern(), task);
    }

    // 直接上传
    private void uploadCache() {
        TaskCallback task = new TaskCallback() {
            @Override
            public void runTask() {
                try {
                    synchronized (CacheManager.class) {
                        // Same lock as persist, so no entry can be appended between reading the
                        // file and clearing it.
                        JSONObject content = readCache();
                        if (content != null && content.has(StringResolver._se_v1("").intern())) {
                            Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
                            // Adds the shared report fields to the loaded content before passing
                            // it on through JCoreManager.onEvent.
                            content = ReportHelper.putCommonFields(context, content, StringResolver._se_v1("").intern());
                            JCoreManager.onEvent(context, StringResolver._se_v1("").intern(), 39, null, null, content);
                            // Clears the file by writing null; if that write is not reported as
                            // successful the file is deleted instead, so the sent entries are not
                            // sent again on the next start.
                            if (!writeCache(null)) {
                                context.deleteFile(cacheFileName);
                            }
                        }
                    }
                } catch (Throwable e) {
                    Logger2.warn(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + e.getMessage());
                }
            }
        };
        ExecutorManager.execute(StringResolver._se_v1("").intern(), task);
    }

    /**
     * Any result other than a JSONObject, and any exception, yields null, which persist treats as
     * no existing data and uploadCache as nothing to send.
     */
    private JSONObject readCache() {
        try {
            Object content = JCoreManager.onEvent(context, StringResolver._se_v1("").intern(), 42, null, null, cacheFileName);
            if (content instanceof JSONObject) {
                return (JSONObject) content;
            }
        } catch (Throwable e) {
            String emg = StringResolver._se_v1("").intern() + e.getMessage();
            Logger2.warn(StringResolver._se_v1("").intern(), emg);
        }
        return null;
    }

    /**
     * True only when the call returns Boolean true; a non-Boolean result or an exception counts as
     * a failed write.
     */
    private boolean writeCache(JSONObject cacheContent) {
        boolean state = false;
        try {
            Object result = JCoreManager.onEvent(context, StringResolver._se_v1("").intern(), 41, null, null, cacheFileName, cacheContent);
            if (result instanceof Boolean) {
                state = (Boolean) result;
            }
        } catch (Throwable e) {
            String emg = StringResolver._se_v1("").intern() + e.getMessage();
            Logger2.warn(StringResolver._se_v1("").intern(), emg);
        }
        return state;
    }
}
