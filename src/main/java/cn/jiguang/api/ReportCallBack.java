package cn.jiguang.api;

// Told the outcome of a finished report (0 = sent).
public interface ReportCallBack {
    void onFinish(int status);
}
