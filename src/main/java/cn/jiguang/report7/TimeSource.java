package cn.jiguang.report7;

import cn.jiguang.executor.TaskCallback;

// The watched thread of the ANR monitor: tasks are posted to it, and now() names it.
interface TimeSource {
    void post(TaskCallback task);

    Thread now();
}
