package cn.jiguang.dy;

// Present when the SDK's report part is linked in: startup.CoreBootstrap.hasDependency touches count to see that.
public class ReportCallbacks {
    public static int count = 0;
}
