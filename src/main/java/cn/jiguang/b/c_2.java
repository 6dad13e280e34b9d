package cn.jiguang.b;

import android.content.Context;

import cn.jiguang.scheduler.DataReporter;

// Code 10: after an action went to the core, send the data tasks it queued
public class c_2 {
    public static void a(Context context) {
        DataReporter.getInstance().flushTasks(context);
    }
}
