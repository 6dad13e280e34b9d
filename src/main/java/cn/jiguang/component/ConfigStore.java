package cn.jiguang.component;

import android.content.Context;

import cn.jiguang.config.ReportPolicy;

// The report policy. Nothing in the program stores one, so each reader gets ReportPolicy's defaults; the wake switch
// is the policy's "encrypted" switch, the one that report2.ReportService uses for the wake records.
public class ConfigStore {
    private static final ConfigStore instance = new ConfigStore();
    public boolean wakeReportEnabled = new ReportPolicy().encrypted;

    public static ConfigStore getInstance(Context context) {
        return instance;
    }

    public static ReportPolicy loadPolicy(Context context) {
        return new ReportPolicy();
    }
}
