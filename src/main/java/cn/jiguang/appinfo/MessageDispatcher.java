/*
 * Routes a named action with a Bundle to a Service or BroadcastReceiver class of this app, which
 * may run in another process. sendAction looks up the process that the class is declared in, then
 * dispatch either handles the action directly when that process is the current one, or tries the
 * DataShare for that process and then a ContentProvider call whose authority is cached per process
 * name. If no route returns a Bundle, sendAction falls back to starting the component through the
 * system with an Intent. At each stage a non-null Bundle means the action was handled, and null
 * means that route failed.
 */
package cn.jiguang.appinfo;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.android.IDataShare;
import cn.jiguang.api.JCoreManager;
import cn.jiguang.appinfo3.PackageHelper;
import cn.jiguang.internal.ActionManager;
import cn.jiguang.internal.JCoreInternalHelper;
import cn.jiguang.log2.Logger2;
import cn.jiguang.scheduler.SessionManager;
import cn.jpush.android.service.DataShare;
import cn.jpush.android.service.JCommonService;
import cn.jpush.android.service.PushReceiver;

import java.util.HashMap;
import java.util.Map;

public class MessageDispatcher {

    private MessageDispatcher() {
    }

    /**
     * Returns a Bundle when the DataShare for targetProcess accepts the call. For one resolved
     * class name the call goes through execute and its result is passed back as is, so it may be
     * null. Every other name goes through onAction, and an empty Bundle marks success. Null comes
     * back when no DataShare exists for the process or the call throws, which makes dispatch fall
     * through to the provider route.
     */
    private Bundle invokeDataShare(String clsName, String action, Bundle bundle, String targetProcess) {
        String prefix = StringResolver._se_v1("").intern();
        String logTag = StringResolver._se_v1("").intern();
        String message = clsName + StringResolver._se_v1("").intern() + action;
        try {
            IDataShare dataShare = DataShare.getInstance(targetProcess);
            if (dataShare != null) {
                Logger2.debug(logTag, prefix + message);
                if (StringResolver._se_v1("").intern().equals(clsName)) {
                    return dataShare.execute(clsName, action, bundle);
                } else {
                    dataShare.onAction(clsName, action, bundle);
                    return new Bundle();
                }
            } else {
                Logger2.debug(logTag, targetProcess + StringResolver._se_v1("").intern() + message);
            }
        } catch (Throwable t) {
            Logger2.warn(logTag, prefix + message + StringResolver._se_v1("").intern() + t);
        }

        return null;
    }

    private static MessageDispatcher instance;

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two racing
     * threads from both constructing one.
     */
    public static MessageDispatcher getInstance() {
        if (instance == null) {
            synchronized (MessageDispatcher.class) {
                if (instance == null) {
                    instance = new MessageDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Passes the class name as the provider method and the action as its argument to
     * ContentResolver.call. An empty authority means no provider of this package was found in the
     * target process, so nothing is called and null is returned. Any exception is logged and also
     * gives null.
     */
    private Bundle callProvider(Context context, String clsName, String action, Bundle bundle, String targetProcess) {
        String prefix = StringResolver._se_v1("").intern();
        String message = clsName + StringResolver._se_v1("").intern() + action;
        try {
            String authority = getAuthority(context, targetProcess);
            if (!TextUtils.isEmpty(authority)) {
                Uri uri = Uri.parse(authority);
                Logger2.debug(prefix, StringResolver._se_v1("").intern() + authority + StringResolver._se_v1("").intern() + message);
                return context.getContentResolver().call(uri, clsName, action, bundle);
            } else {
                Logger2.debug(prefix, StringResolver._se_v1("").intern());
            }
        } catch (Throwable th) {
            Logger2.warn(prefix, StringResolver._se_v1("").intern() + th);
        }

        return null;
    }

    public Bundle dispatch(Context context, String clsName, String action, Bundle data, String targetProcess) {
        // A null or empty target process, as when sendAction could not resolve the class, skips
        // every route and returns null.
        if (!TextUtils.isEmpty(targetProcess)) {
            String processName = PackageHelper.getProcessName(context);
            if (!TextUtils.isEmpty(processName)) {
                // 同进程直接处理，否则先走DataShare，再走ContentProvider
                if (processName.equals(targetProcess)) {
                    // The same process needs no IPC, so the action runs in-process.
                    return handleLocalAction(context, clsName, action, data);
                } else {
                    Bundle bundle = invokeDataShare(clsName, action, data, targetProcess);
                    if (bundle != null) {
                        return bundle;
                    }

                    // Only reached when DataShare returned null.
                    Bundle ret = callProvider(context, clsName, action, data, targetProcess);
                    if (ret != null) {
                        return ret;
                    }
                }

            }
        }

        return null;
    }

    /**
     * Returns true as soon as dispatch yields a non-null Bundle or startComponent succeeds.
     * Otherwise it logs an error and returns false. Exceptions never reach the caller.
     */
    public boolean sendAction(Context context, String clsName, String action, Bundle data) {
        String logTag = StringResolver._se_v1("").intern();
        String logTag2 = StringResolver._se_v1("").intern();
        String message = clsName + StringResolver._se_v1("").intern() + action;
        String targetProcess = null;
        Class<?> srcCls = null;
        try {
            // If loading fails, srcCls and targetProcess stay null, so dispatch returns null,
            // startComponent returns false, and the result is false. A class that is neither a
            // Service nor a receiver keeps srcCls but has no target process.
            srcCls = Class.forName(clsName);
            if (Service.class.isAssignableFrom(srcCls)) {
                targetProcess = PackageHelper.getReceiverProcessName(context, clsName);
            } else if (BroadcastReceiver.class.isAssignableFrom(srcCls)) {
                targetProcess = PackageHelper.getReceiverProcessNameByClass(context, clsName);
            }
        } catch (Throwable t) {
            Logger2.debug(logTag2, message + logTag + t);
        }
        try {
            Bundle bundle = dispatch(context, clsName, action, data, targetProcess);
            if (bundle != null) {
                return true;
            } else {
                // 处理自身
                if (startComponent(context, srcCls, action, data)) {
                    return true;
                }
            }
        } catch (Throwable t) {
            Logger2.warn(logTag2, StringResolver._se_v1("").intern() + message + logTag + t);
        }
        Logger2.error(logTag2, StringResolver._se_v1("").intern() + message);
        return false;
    }

    /**
     * A class name equal to one resolved constant stands for built-in actions handled here. Any
     * other name is loaded by reflection and must be a BroadcastReceiver or a Service. Returns
     * null for unsupported input or on any exception.
     */
    public Bundle handleLocalAction(Context context, String clsName, String action, Bundle data) {
        String logTag = StringResolver._se_v1("").intern();
        String logTag2 = StringResolver._se_v1("").intern();
        try {
            Logger2.debug(logTag2, StringResolver._se_v1("").intern() + clsName + logTag + action);
            boolean isOwnAction = StringResolver._se_v1("").intern().equals(clsName);
            String unsupportedPrefix = StringResolver._se_v1("").intern();
            if (isOwnAction) {
                // Reports whether the SessionManager has started, as a boolean under a resolved
                // key in a new Bundle.
                if (action.equals(StringResolver._se_v1("").intern())) {
                    boolean started = SessionManager.getInstance().isStarted();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(StringResolver._se_v1("").intern(), started);
                    return bundle;
                } else if (StringResolver._se_v1("").intern().equals(action)) {
                    // data must be non-null here. A null data throws inside the try, and the catch
                    // below turns it into null.
                    int ptype = data.getInt(StringResolver._se_v1("").intern());
                    String pname = data.getString(StringResolver._se_v1("").intern());
                    String appKey = data.getString(StringResolver._se_v1("").intern());
                    Bundle extra = data.getBundle(StringResolver._se_v1("").intern());
                    Logger2.debug(logTag2, StringResolver._se_v1("").intern() + ptype + StringResolver._se_v1("").intern() + pname + StringResolver._se_v1("").intern() + appKey + StringResolver._se_v1("").intern() + extra);
                    // Only a Bundle result is passed back. Any other object, or null, gives null.
                    Object o = JCoreManager.onEvent(context, appKey, ptype, pname, extra);
                    if (o instanceof Bundle) {
                        return (Bundle) o;
                    }
                    return null;
                } else {
                    Logger2.error(logTag2, unsupportedPrefix + clsName + logTag + action);
                    return null;
                }
            } else {
                Class<BroadcastReceiver> broadcastReceiver = BroadcastReceiver.class;
                Class c = Class.forName(clsName);
                if ((broadcastReceiver.isAssignableFrom(c) || Service.class.isAssignableFrom(c))) {
                    // JCommonService subclasses are never instantiated. The action and data go to
                    // JCoreInternalHelper.onEvent instead.
                    if (JCommonService.class.isAssignableFrom(c)) {
                        Logger2.debug(logTag2, StringResolver._se_v1("").intern() + clsName + logTag + action);
                        JCoreInternalHelper.getInstance().onEvent(context, StringResolver._se_v1("").intern(), 2, true, action, data);
                        return new Bundle();
                    }
                    final Intent intent = new Intent(action);
                    intent.setClass(context, c);
                    if (data != null) {
                        intent.putExtras(data);
                    }
                    // Limits the intent to this package and adds the package name as a category.
                    intent.setPackage(context.getPackageName());
                    intent.addCategory(context.getPackageName());
                    // This check must come before the general receiver branch, because
                    // PushReceiver subclasses are receivers too. The message id is read from data
                    // when data is present.
                    if (PushReceiver.class.isAssignableFrom(c)) {
                        Logger2.debug(logTag2, StringResolver._se_v1("").intern() + clsName + logTag + action);
                        String msgId = data != null ? data.getString(StringResolver._se_v1("").intern()) : null;
                        ActionManager.getInstance().handleMessage(context, msgId, intent);
                    } else if (BroadcastReceiver.class.isAssignableFrom(c)) {
                        Logger2.debug(logTag2, StringResolver._se_v1("").intern() + clsName + logTag + action);
                        // Creates a fresh instance through the no-arg constructor and calls
                        // onReceive directly on this thread, without a system broadcast. If there
                        // is no accessible constructor, newInstance throws and the method returns
                        // null.
                        BroadcastReceiver obj = (BroadcastReceiver) c.newInstance();
                        obj.onReceive(context, intent);
                    } else {
                        Logger2.debug(logTag2, StringResolver._se_v1("").intern() + clsName + logTag + action);
                        // The service object is created directly and onStartCommand is called with
                        // zero flags and start id. The system never starts or binds it.
                        Service obj = (Service) c.newInstance();
                        obj.onStartCommand(intent, 0, 0);
                    }

                    // An empty Bundle tells dispatch the action was handled.
                    return new Bundle();
                }
            }

            // Reached for built-in names that are not matched, and for classes that are neither
            // receivers nor services.
            Logger2.error(logTag2, unsupportedPrefix + clsName + logTag + action);
        } catch (Throwable t) {
            Logger2.error(logTag2, StringResolver._se_v1("").intern() + t);
        }
        return null;
    }

    /**
     * Maps a process name to its full provider authority. Only successful lookups are stored, so a
     * miss is looked up again on every call.
     */
    private static Map<String, String> authorityCache = new HashMap<String, String>();

    /**
     * Tries two candidate authorities in order, each the package name plus a resolved suffix. It
     * keeps the first one whose provider's processName equals targetProcess, wraps it in a
     * resolved prefix and suffix for Uri.parse, and caches it. For example, if the first provider
     * runs elsewhere and the second runs in targetProcess, the second is wrapped and returned.
     * targetProcess must be non-null, which dispatch guarantees.
     */
    private static String getAuthority(Context context, String targetProcess) {
        String authority = authorityCache.get(targetProcess);
        if (!TextUtils.isEmpty(authority)) {
            return authority;
        }
        authority = context.getPackageName() + StringResolver._se_v1("").intern();
        ProviderInfo info = PackageHelper.findProviderInfo(context, context.getPackageName(), authority);
        // A provider that is not found gives a null info, and comparing a non-null name with null
        // is false, so the next candidate is tried.
        if (targetProcess.equals(info == null ? null : info.processName)) {
            authority = StringResolver._se_v1("").intern() + authority + StringResolver._se_v1("").intern();
            authorityCache.put(targetProcess, authority);
            return authority;
        } else {
            authority = context.getPackageName() + StringResolver._se_v1("").intern();
            info = PackageHelper.findProviderInfo(context, context.getPackageName(), authority);
            if (targetProcess.equals(info == null ? null : info.processName)) {
                authority = StringResolver._se_v1("").intern() + authority + StringResolver._se_v1("").intern();
                authorityCache.put(targetProcess, authority);
                return authority;
            }
        }

        // An empty result makes callProvider skip the call.
        return "";
    }

    /**
     * Fallback through the system that works for any process. A null class returns false right
     * away. Classes that are neither receivers nor services also end at false.
     */
    private boolean startComponent(Context context, Class c, String action, Bundle bundle) {
        String logTag = StringResolver._se_v1("").intern();
        if (c == null) {
            return false;
        }
        String message = c.getName() + StringResolver._se_v1("").intern() + action;
        try {
            final Intent intent = new Intent();
            intent.setClass(context, c);
            intent.setAction(action);
            intent.setPackage(context.getPackageName());
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            if (BroadcastReceiver.class.isAssignableFrom(c)) {
                // The broadcast counts as success once it is sent, whether or not any receiver
                // runs.
                context.sendBroadcast(intent);
                Logger2.debug(logTag, StringResolver._se_v1("").intern() + message);
                return true;
            } else if (Service.class.isAssignableFrom(c)) {
                // A null ComponentName means the service could not be found, so the method goes on
                // to return false.
                ComponentName componentName = context.startService(intent);
                if (componentName != null) {
                    Logger2.debug(logTag, StringResolver._se_v1("").intern() + message);
                    return true;
                } else {
                    Logger2.warn(logTag, StringResolver._se_v1("").intern() + message + StringResolver._se_v1("").intern());
                }
            }
        } catch (Throwable t) {
            Logger2.warn(logTag, StringResolver._se_v1("").intern() + message + StringResolver._se_v1("").intern() + t);
        }
        return false;
    }
}
