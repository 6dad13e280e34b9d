// Stand-in for the second vendor id SDK that deviceinfo.DeviceInfoProvider tries when the first is missing; that SDK
// can't be had here, so the task finds no id and returns "".
package cn.jiguang.fallbackid;

import android.content.Context;

import java.util.concurrent.Callable;

public class FallbackIdTask implements Callable<String> {

    public FallbackIdTask(Context context) {
    }

    @Override
    public String call() {
        return "";
    }
}
