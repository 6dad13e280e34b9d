// Stand-in for the vendor id SDK that deviceinfo.DeviceInfoProvider reaches by reflection (first choice); that SDK
// can't be had here, so the task finds no id and returns "".
package cn.jiguang.reflectid;

import android.content.Context;

import java.util.concurrent.Callable;

public class ReflectIdTask implements Callable<String> {

    public ReflectIdTask(Context context) {
    }

    @Override
    public String call() {
        return "";
    }
}
