package cn.jiguang.analytics.page;

import android.app.Activity;
import android.content.Context;

import cn.jiguang.action2.CoreBridge;
import cn.jiguang.appinfo3.PackageHelper;

import org.json.JSONArray;
import org.json.JSONObject;

// Page statistics (code 56): time spent on each activity or fragment, reported per session
public class PushSA {
    private static final PushSA instance = new PushSA();
    private boolean statEnable = true;
    private long intervalSeconds = 30L;
    private String page;
    private long resumeTime;
    private long pauseTime;
    private JSONArray pages = new JSONArray();

    public static PushSA getInstance() {
        return instance;
    }

    public synchronized void setStatEnable(boolean enable) {
        statEnable = enable;
    }

    // A pause longer than the interval ends the session
    public synchronized void setInterval(long seconds) {
        intervalSeconds = seconds;
    }

    public void onResume(Context context) {
        Activity activity = PackageHelper.getForegroundActivity(context);
        onPageStart(context, activity != null ? activity.getClass().getName() : context.getClass().getName());
    }

    public void onPause(Context context) {
        onPageEnd(context, page);
    }

    public void onFragmentResume(Context context, String name) {
        onPageStart(context, name);
    }

    public void onFragmentPause(Context context, String name) {
        onPageEnd(context, name);
    }

    public synchronized void onKillProcess(Context context) {
        onPageEnd(context, page);
        report(context);
    }

    private synchronized void onPageStart(Context context, String name) {
        if (!statEnable || name == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (pauseTime > 0 && now - pauseTime > intervalSeconds * 1000L) {
            report(context);
        }
        page = name;
        resumeTime = now;
    }

    private synchronized void onPageEnd(Context context, String name) {
        if (page == null || !page.equals(name)) {
            return;
        }
        long now = System.currentTimeMillis();
        try {
            JSONObject item = new JSONObject();
            item.put("page", page);
            item.put("start", resumeTime);
            item.put("duration", (now - resumeTime) / 1000L);
            pages.put(item);
        } catch (Throwable ignored) {
        }
        page = null;
        pauseTime = now;
    }

    private void report(Context context) {
        if (pages.length() == 0) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("type", "page_stats");
            json.put("time", System.currentTimeMillis());
            json.put("pages", pages);
            CoreBridge.reportObject(context, json);
        } catch (Throwable ignored) {
        }
        pages = new JSONArray();
    }
}
