/*
 * Routes a named action to one static call on BundleDispatcher and returns its result. The action
 * ID is first mapped to an index from 0 to 18 by a switch on its hash code, confirmed with equals.
 * A second switch on that index picks the call and unpacks its inputs from extras or args. Actions
 * with no result, unknown IDs and any Throwable raised on the way all yield null, so the return
 * value does not tell these cases apart.
 */
package cn.jiguang.dispatch2;

import android.content.Context;
import android.os.Bundle;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log2.Logger2;

import org.json.JSONObject;

/**
 * 按Action ID将调用分发到BundleDispatcher的对应方法
 *
 */
public class ActionRouter {

    /**
     * Action调用统一入口
     *
     * @param context  上下文
     * @param actionId Action ID
     * @param extras   额外参数
     * @param args     其他参数
     * @return 返回调用结果，无返回值的Action返回null
     */
    public static Object dispatch(Context context, String actionId, Bundle extras, Object... args) {
        // The log tag is resolved before the try block, so an exception from StringResolver here
        // is not caught and reaches the caller.
        String SOURCE = StringResolver._se_v1("").intern();
        try {
            // A null actionId still gets logged here, then hashCode throws NullPointerException,
            // which the catch below turns into a null result.
            Logger2.debug(SOURCE, StringResolver._se_v1("").intern() + actionId);
            // 先按hashCode定位，再用equals确认Action ID
            int index;
            // Different strings can share a hash code, so each case also checks equals; for
            // example an ID whose hashCode is 383192179 but which does not equal the resolved
            // string gets index -1 and ends in the default branch.
            switch (actionId.hashCode()) {
                case -2013563336:
                    index = actionId.equals(StringResolver._se_v1("").intern()) ? 16 : -1;
                    break;
                case -1927222506:
                    index = actionId.equals(StringResolver._se_v1("").intern()) ? 5 : -1;
                    break;
                case -1070001513:
                    index = actionId.equals(StringResolver._se_v1("").intern()) ? 0 : -1;
                    break;
                case -1055370707:
                    index = actionId.equals(StringResolver._se_v1("").intern()) ? 1 : -1;
                    break;
                case -896248204:
                    index = actionId.equals(StringResolver._se_v1("").intern()) ? 14 : -1;
                    break;
                case -896236672:
                    index = actionId.equals(StringResolver._se_v1("").intern()) ? 12 : -1;
                    break;
                case -641851682:
                    index = actionId.equals(StringResolver._se_v1("").intern()) ? 4 : -1;
                    break;
                case -291103231:
                    index = actionId.equals(StringResolver._se_v1("").intern()) ? 15 : -1;
                    break;
                case 378894569:
                    index = actionId.equals(StringResolver._se_v1("").intern()) ? 18 : -1;
                    break;
                case 383192179:
                    index = actionId.equals(StringResolver._se_v1("").intern()) ? 6 : -1;
                    break;
                case 386432111:
                    index = actionId.equals(StringResolver._se_v1("").intern()) ? 3 : -1;
                    break;
                case 422259680:
                    index = actionId.equals(StringResolver._se_v1("").intern()) ? 2 : -1;
                    break;
                case 826647026:
                    index = actionId.equals(StringResolver._se_v1("").intern()) ? 10 : -1;
                    break;
                case 881933408:
                    index = actionId.equals(StringResolver._se_v1("").intern()) ? 13 : -1;
                    break;
                case 931175290:
                    index = actionId.equals(StringResolver._se_v1("").intern()) ? 11 : -1;
                    break;
                case 1186364269:
                    index = actionId.equals(StringResolver._se_v1("").intern()) ? 9 : -1;
                    break;
                case 1374456824:
                    index = actionId.equals(StringResolver._se_v1("").intern()) ? 8 : -1;
                    break;
                case 1990405611:
                    index = actionId.equals(StringResolver._se_v1("").intern()) ? 17 : -1;
                    break;
                case 2046458677:
                    index = actionId.equals(StringResolver._se_v1("").intern()) ? 7 : -1;
                    break;
                default:
                    index = -1;
                    break;
            }
            // Each index from 0 to 18 has exactly one case here; index -1 from a failed lookup
            // matches none and falls through to return null.
            switch (index) {
                case 1:
                    return BundleDispatcher.isEnabled(); // 是否可用

                case 2:
                    return BundleDispatcher.isAllowed(); // 是否允许

                case 3:
                    return BundleDispatcher.getCacheTimeout(); // 获取缓存超时时间

                case 4:
                    // A null extras makes getInt throw NullPointerException, which is caught below
                    // and yields null, as in every case that reads extras; an absent key gives 0
                    // instead.
                    return BundleDispatcher.describeCode(extras.getInt(StringResolver._se_v1("").intern()));

                case 5:
                    return BundleDispatcher.getState(context);

                case 6:
                    return BundleDispatcher.getChannelInfo(context);

                case 9:
                    return BundleDispatcher.getDeviceId(context);

                case 14:
                    return BundleDispatcher.fetchEntity(context, extras, args);

                case 15:
                    return BundleDispatcher.sendHttpRequest(context, extras, args);

                case 7:
                    // Missing keys give null from getString and 0 from getInt rather than an
                    // error.
                    return BundleDispatcher.getValue(context,
                            extras.getString(StringResolver._se_v1("").intern()),
                            extras.getInt(StringResolver._se_v1("").intern()));

                case 12:
                    // Batch and other void actions return null after the call, as do cases 13, 16,
                    // 17, 11, 0 and 10.
                    BundleDispatcher.submitBatch(context, args);
                    return null;

                case 18:
                    return BundleDispatcher.loadEntity(context, extras, args);

                case 13:
                    BundleDispatcher.submitBatchUpdate(context, args);
                    return null;

                case 8:
                    return BundleDispatcher.getCachedBundles(); // 获取已缓存的Bundles

                case 17:
                    BundleDispatcher.removeByKey(context, extras);
                    return null;

                case 16:
                    BundleDispatcher.submitBatchDelete(context, args);
                    return null;

                case 11:
                    // args must hold a Thread at index 0 and a Throwable at index 1; a shorter
                    // array or wrong types throw ArrayIndexOutOfBoundsException or
                    // ClassCastException, both caught below.
                    BundleDispatcher.handleUncaught((Thread) args[0], (Throwable) args[1]); // 处理异常
                    return null;

                case 0:
                    // args[0] must be a JSONObject; a null element passes through, since casting
                    // null does not throw.
                    BundleDispatcher.applyToggle(context, (JSONObject) args[0]);
                    return null;

                case 10:
                    BundleDispatcher.processRemoteConfig(context, (JSONObject) args[0]);
                    return null;

                default:
                    break;
            }
        } catch (Throwable e) {
            // Catching Throwable also covers Errors, so no failure from a routed call escapes; the
            // exception's text is logged and the method returns null.
            Logger2.warn(SOURCE, StringResolver._se_v1("").intern() + e);
        }
        return null;
    }
}
