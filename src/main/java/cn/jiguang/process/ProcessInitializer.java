package cn.jiguang.process;

import android.content.Context;

import cn.jiguang.core2.ReportHelper;
import cn.jiguang.screen.ScreenStateReporter;

// What the app's own process runs at start-up: page lifecycle tracking and the screen-state report.
public class ProcessInitializer {
    public static void init(Context context) {
        ReportHelper.hookActivityLifecycle(context);
        ScreenStateReporter.registerScreenReceiver(context);
    }
}
