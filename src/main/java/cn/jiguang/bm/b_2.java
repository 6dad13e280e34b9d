package cn.jiguang.bm;

import android.content.Context;

import cn.jiguang.appinfo3.PackageHelper;

// Code 86: the name of the process the core runs the call in
public class b_2 {
    public static Object a(Context context) {
        return PackageHelper.getProcessName(context);
    }
}
