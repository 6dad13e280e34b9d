package cn.jiguang.report;

import java.io.File;

public class CacheCallbacks {
    // Told the plugin file a request ended with (null when none); true marks the request done
    public interface FileCallback {
        boolean onResult(File file);
    }
}
