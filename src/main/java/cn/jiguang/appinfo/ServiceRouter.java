/*
 * Works out which service class in the app's own package should receive internal actions and which
 * process that service runs in. Both results are cached in static fields after the first lookup.
 * getServiceName first resolves an action-based intent limited to this package and accepts the
 * result only if it is a JCommonService type. If that fails, it searches the package's components
 * for JCommonService. getProcessName builds on that name and falls back to the package name.
 * sendAction routes through MessageDispatcher when a service exists and otherwise submits the
 * action locally through CoreBootstrap.
 */
package cn.jiguang.appinfo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.startup.CoreBootstrap;
import cn.jiguang.internal.JConstants;
import cn.jiguang.log2.Logger2;
import cn.jiguang.appinfo3.PackageHelper;
import cn.jpush.android.service.JCommonService;

/**
 * 专门处理内部服务间通信
 */
public class ServiceRouter {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile ServiceRouter instance;
    private static final Object lock = new Object();

    /**
     * Null means no lookup has been done yet, and an empty string means a lookup ran and found
     * nothing.
     */
    private static String serviceName;
    /**
     * Once set, this value is returned as is on every later call and is never recomputed.
     */
    private static String processName;


    public static ServiceRouter getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ServiceRouter();
                }
            }
        }
        return instance;
    }

    /**
     * 获取Service所处进程名称，未找到Service时使用包名
     */
    public static String getProcessName(Context context) {
        if (null != processName) {
            return processName;
        }
        String serviceName = getServiceName(context);
        String tag = StringResolver._se_v1("").intern();
        if (TextUtils.isEmpty(serviceName)) {
            processName = context.getPackageName();
            Logger2.debug(tag, StringResolver._se_v1("").intern() + processName);
        } else {
            // Asks PackageHelper for the process declared for the component named by the resolved
            // service.
            processName = PackageHelper.getReceiverProcessName(context, serviceName);
            Logger2.debug(tag, StringResolver._se_v1("").intern() + processName);
        }
        return processName;
    }

    /**
     * 检测Service所处进程是否是本进程
     */
    public static boolean isCurrentProcess(Context context) {
        String currentProcessName = getProcessName(context);
        String myProcessName = PackageHelper.getProcessName(context);
        // True only when this process's name equals the service's process name, or the package
        // name when no service was found.
        return myProcessName.equals(currentProcessName);
    }


    /**
     * 获取JCommonService服务名
     */
    public static String getServiceName(Context context) {
        String logPrefix = StringResolver._se_v1("").intern();
        String loggerTag = StringResolver._se_v1("").intern();
        // 先尝试通过SDK提供的action查找
        try {
            // The cache check tests only for null, so an empty result stored below is also
            // returned here without a new lookup.
            if (null != serviceName) {
                return serviceName;
            }

            Intent intent = new Intent();
            intent.setAction(StringResolver._se_v1("").intern());
            intent.setPackage(context.getPackageName());

            String tmpService = PackageHelper.getServiceName(context, intent, "");

            if (!TextUtils.isEmpty(tmpService)) {
                // If the class cannot be loaded, the exception is logged by the catch below and
                // the component search runs instead.
                Class<?> serviceClass = Class.forName(tmpService);
                // A class that is not a JCommonService type is ignored, which leaves serviceName
                // unset so the fallback search runs.
                if (JCommonService.class.isAssignableFrom(serviceClass)) {
                    serviceName = tmpService;
                    Logger2.infoFilePrefixed(loggerTag, logPrefix + serviceName + StringResolver._se_v1("").intern());
                }
            }
        } catch (Throwable e) {
            Logger2.debug(loggerTag, StringResolver._se_v1("").intern() + e);
        }

        if (TextUtils.isEmpty(serviceName)) {
            ComponentInfo componentInfo = PackageHelper.findComponentInfo(context, context.getPackageName(),
                    JCommonService.class);
            if (null != componentInfo) {
                serviceName = componentInfo.name;
                Logger2.infoFilePrefixed(loggerTag, logPrefix + serviceName + StringResolver._se_v1("").intern());
            }
        }

        if (TextUtils.isEmpty(serviceName)) {
            // Storing an empty string marks the lookup as finished even when both searches failed.
            serviceName = "";
        }

        return serviceName;
    }

    /**
     * 根据Service名称投递动作，未找到Service时交给本地处理
     */
    public void sendAction(Context context, String action, Bundle extras) {
        String TAG = StringResolver._se_v1("").intern();
        try {
            Logger2.debug(TAG, StringResolver._se_v1("").intern() + action + StringResolver._se_v1("").intern() + (extras == null ? StringResolver._se_v1("").intern() : extras.toString()));
            String serviceName = getServiceName(context);
            // With no service found, the action is handled by CoreBootstrap in the calling process
            // instead of being delivered to a service.
            if (TextUtils.isEmpty(serviceName)) {
                CoreBootstrap.submitTask(context, action, extras);
            } else {
                MessageDispatcher.getInstance().sendAction(context, serviceName, action, extras);
            }
        } catch (Throwable e) {
            // Failures are only logged, so the caller gets no sign that the action was not
            // delivered.
            Logger2.logErrorTrace(TAG, StringResolver._se_v1("").intern(), e);
        }
    }


    /**
     * 使用应用上下文分发动作
     */
    public void forwardAction(Context context, String action, Bundle extras) {
        String TAG = StringResolver._se_v1("").intern();
        try {
            Logger2.info(TAG, StringResolver._se_v1("").intern() + action + StringResolver._se_v1("").intern() + (extras == null ? StringResolver._se_v1("").intern() : extras.toString()));
            // This path skips service lookup and always dispatches through CoreBootstrap with the
            // context returned by JConstants.getAppContext.
            CoreBootstrap.dispatchAction(JConstants.getAppContext(context), action, extras);
        } catch (Throwable e) {
            Logger2.logErrorTrace(TAG, StringResolver._se_v1("").intern(), e);
        }
    }
}
