package cn.jiguang.report7;

import cn.jiguang.uuid.StackFrame;
import cn.jiguang.uuid.StackTraceInfo;
import cn.jiguang.uuid.ThreadReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// A dump of all live threads but the excluded ones, for the ANR report.
final class ThreadStackCollector {
    private final StackTraceConverter converter;

    ThreadStackCollector(StackTraceConverter converter) {
        this.converter = converter;
    }

    List<ThreadReport> collect(List<Long> excludedIds) {
        List<ThreadReport> reports = new ArrayList<>();
        Thread current = Thread.currentThread();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            if (excludedIds != null && excludedIds.contains(thread.getId())) {
                continue;
            }
            List<StackFrame> frames = converter.convertStack(entry.getValue());
            StackTraceInfo stack = frames != null ? new StackTraceInfo(frames) : null;
            reports.add(new ThreadReport(thread, false, thread == current, stack));
        }
        return reports;
    }
}
