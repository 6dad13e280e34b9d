/*
 * Looks up data for an action ID through one shared JDispatchAction, chosen once on first use: the
 * implementation ActionManager returns, or a DefaultDispatchAction if it returns null. Both
 * getData overloads log the ID and forward it with a resolved string and the default value; only
 * the second passes a Bundle.
 */
package cn.jiguang.dispatch2;

import android.content.Context;
import android.os.Bundle;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.api.JDispatchAction;
import cn.jiguang.dispatch.DefaultDispatchAction;
import cn.jiguang.internal.ActionManager;
import cn.jiguang.log2.Logger2;

/**
 * 按Action ID查询数据
 * 内部通过延迟初始化的JDispatchAction实例完成查询
 *
 */
public class DataDispatcher {

    /**
     * 单例持有者，延迟初始化JDispatchAction
     * <p>
     * 首次访问时优先从ActionManager获取外部提供的实现，
     * 若无则使用内置DefaultDispatcher
     * </p>
     */
    private static class Holder {
        /**
         * Set once in the static initializer below; the JVM runs it on first access to Holder
         * under class-initialization locking, so every caller sees the same instance.
         */
        private static JDispatchAction dispatcher;

        static {
            // 尝试从ActionManager获取外部实现
            JDispatchAction loaded = ActionManager.getInstance()
                    .getJDispatchAction(StringResolver._se_v1("").intern());
            if (loaded != null) {
                dispatcher = loaded;
                Logger2.debug(StringResolver._se_v1("").intern(),
                        StringResolver._se_v1("").intern());
            } else {
                dispatcher = new DefaultDispatchAction();
                Logger2.debug(StringResolver._se_v1("").intern(),
                        StringResolver._se_v1("").intern());
            }
        }
    }

    /**
     * 获取单例调度器
     */
    private static JDispatchAction getDispatcher() {
        // The first call triggers Holder's initialization; if that initializer throws, this fails
        // with ExceptionInInitializerError and later calls with NoClassDefFoundError.
        return Holder.dispatcher;
    }

    /**
     * 按Action ID查询数据（不带Bundle参数）
     *
     * @param context  Context实例
     * @param actionId Action ID
     * @param defVal   默认值
     * @return 查询结果
     */
    public static Object getData(Context context, String actionId, Object defVal) {
        Logger2.debug(StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern() + actionId);
        // No exception is caught here, so failures in getDataByAction reach the caller.
        return getDispatcher().getDataByAction(context, StringResolver._se_v1("").intern(),
                actionId, null, defVal);
    }

    /**
     * 按Action ID查询数据
     *
     * @param context  Context实例
     * @param actionId Action ID
     * @param bundle   查询参数
     * @param defVal   默认值
     * @return 查询结果
     */
    public static Object getData(Context context, String actionId, Bundle bundle, Object defVal) {
        Logger2.debug(StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern() + actionId);
        return getDispatcher().getDataByAction(context, StringResolver._se_v1("").intern(),
                actionId, bundle, defVal);
    }
}
