package cn.jiguang.component;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.config.ReportPolicy;
import cn.jiguang.dispatch.ApiRequest;
import cn.jiguang.log3.Logger2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// The report policy, kept as JSON (keys = ReportPolicy's field names) in the core's string store; what the JSON
// lacks keeps ReportPolicy's default. Its "encrypted" switch is the one that report2.ReportService uses for the
// wake records, so recording them (WakeReportManager) follows it too.
public class ConfigStore {
    static final String POLICY_KEY = "report_policy";
    private static volatile ConfigStore instance;
    public boolean wakeReportEnabled;

    public static ConfigStore getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigStore.class) {
                if (instance == null) {
                    instance = new ConfigStore();
                }
            }
        }
        instance.wakeReportEnabled = loadPolicy(context).encrypted;
        return instance;
    }

    public static ReportPolicy loadPolicy(Context context) {
        ReportPolicy policy = new ReportPolicy();
        String stored = ApiRequest.getString(context, POLICY_KEY);
        if (TextUtils.isEmpty(stored)) {
            return policy;
        }
        try {
            JSONObject json = new JSONObject(stored);
            for (Field field : ReportPolicy.class.getFields()) {
                String name = field.getName();
                if (!json.has(name)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == boolean.class) {
                    field.setBoolean(policy, json.getBoolean(name));
                } else if (type == int.class) {
                    field.setInt(policy, json.getInt(name));
                } else if (type == long.class) {
                    field.setLong(policy, json.getLong(name));
                } else if (type == String.class) {
                    field.set(policy, json.getString(name));
                } else if (type == List.class) {
                    JSONArray array = json.getJSONArray(name);
                    List<String> list = new ArrayList<String>();
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.getString(i));
                    }
                    field.set(policy, list);
                }
            }
        } catch (Throwable e) {
            Logger2.warn("ConfigStore", "bad report policy: " + e);
        }
        return policy;
    }
}
