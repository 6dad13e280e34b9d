package cn.jiguang.report7;

import cn.jiguang.util.ProcessHelper;
import cn.jiguang.uuid.ReportInfo;
import cn.jiguang.uuid.UuidWrapper;

import java.util.Date;

// The current session of the crash reporter: its id and start, and how many reports it has made.
final class ReportCollector {
    private UuidWrapper sessionId = new UuidWrapper();
    private Date start = new Date();
    private int count;

    synchronized ReportInfo collect() {
        count++;
        return new ReportInfo(sessionId, ProcessHelper.getCurrentProcessName(), start, count);
    }

    synchronized void reset() {
        sessionId = new UuidWrapper();
        start = new Date();
        count = 0;
    }
}
