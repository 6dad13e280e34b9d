/*
 * Routes numbered events from JCoreHelperAction callers to the SDK's reporting, scheduling,
 * preference, time-sync and messaging helpers. onEvent is the hub: it checks two global switches,
 * swaps in the context from JConstants.getAppContext, then switches on the code. Each case either
 * returns a value at once or forwards a Bundle through CoreBootstrap.dispatchAction, SafeInvoker
 * or MessageDispatcher, and any throwable becomes a warning log and a null result. Intents arrive
 * through code 31 and are handled on a worker thread by IntentMessageTask, which calls
 * ActionManager and then handleIntent in that order. Code 55 rewrites static settings in
 * JConstants and ReportCacheManager, and code 66 drives applyEnabled, which keeps the instance's
 * enabled state.
 */
package cn.jiguang.c;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.analytics.page.PushSA;
import cn.jiguang.android.IDataShare;
import cn.jiguang.api.JCoreManager;
import cn.jiguang.api.ReportCallBack;
import cn.jiguang.log2.Logger2;
import cn.jiguang.action4.ActionDispatcher;
import cn.jiguang.appinfo.AppInfoHelper;
import cn.jiguang.appinfo.KeyValueStore;
import cn.jiguang.appinfo.MessageDispatcher;
import cn.jiguang.appinfo.ServiceRouter;
import cn.jiguang.appinfo.SwitchManager;
import cn.jiguang.appinfo3.PackageHelper;
import cn.jiguang.appinfo3.StringUtils;
import cn.jiguang.by.StateCache;
import cn.jiguang.core2.ReportHelper;
import cn.jiguang.core2.ServerTimeSync;
import cn.jiguang.device.ErrorCodes;
import cn.jiguang.dispatch2.ActionRouter;
import cn.jiguang.executor.ExecutorManager;
import cn.jiguang.executor.TaskCallback;
import cn.jiguang.log2.LogPrinter;
import cn.jiguang.prefs.PrefEntry;
import cn.jiguang.report6.ReportCacheManager;
import cn.jiguang.report7.CrashHandler;
import cn.jiguang.report8.EventReporter;
import cn.jiguang.scheduler.ChannelManager;
import cn.jiguang.scheduler.SafeInvoker;
import cn.jiguang.scheduler.SessionManager;
import cn.jiguang.scheduler2.MessageScheduler;
import cn.jiguang.startup.CoreBootstrap;
import cn.jiguang.internal.ActionManager;
import cn.jiguang.internal.JConstants;
import cn.jiguang.internal.JCoreHelperAction;
import cn.jpush.android.service.DataShare;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * Implements the JCoreHelperAction callbacks. The only per-instance state is the pair of flags
 * below, written by applyEnabled; every other helper is static and keeps no state of its own.
 */
public class JCoreEventHandler extends JCoreHelperAction {
    // Values that make event 11 run on a fixed thread instead of one named after the value
    private static final String[] ignoredActions = new String[]{
            StringResolver._se_v1("").intern(),
            StringResolver._se_v1("").intern(),
            StringResolver._se_v1("").intern(),
            StringResolver._se_v1("").intern(),
            StringResolver._se_v1("").intern(),
            StringResolver._se_v1("").intern()
    };
    /**
     * Becomes true whenever applyEnabled is called with false; nothing in this class sets it back
     * to false.
     */
    private boolean stopRequested = false;
    /**
     * Holds the last value passed to applyEnabled. Because it is public, other code can read it or
     * overwrite it without going through that method.
     */
    public boolean enabled = false;

    /**
     * Backs onEvent code 99 and reads args by shape. A single String gives a package name with
     * flags 0, a single Integer gives flags for the current package, and a String followed by an
     * Integer gives both. Any other shape falls back to the current package with flags 0; for
     * example, args ("", 1) also targets the current package with flag 1, because the name is
     * empty. A null context or null args returns null.
     */
    private static PackageInfo getPackageInfo(Context context, Object... args) {
        if (context != null && args != null) {
            String packageName = "";
            int flags = 0;
            if (args.length == 1 && args[0] instanceof String) {
                packageName = (String) args[0];
            } else if (args.length == 1 && args[0] instanceof Integer) {
                flags = (Integer) args[0];
            } else if (args.length > 1 && args[0] instanceof String && args[1] instanceof Integer) {
                packageName = (String) args[0];
                flags = (Integer) args[1];
            }

            // An empty or unmatched name picks PackageHelper.getCurrentPackageInfo, so a caller
            // never has to know its own package name.
            return !TextUtils.isEmpty(packageName) ? PackageHelper.getPackageInfo4(context, packageName, flags) : PackageHelper.getCurrentPackageInfo(context, flags);
        } else {
            return null;
        }
    }

    /**
     * Backs onEvent code 30. The first two commands return an empty Bundle as an acknowledgement.
     * The last two break out of the switch and, like unknown commands and failures, reach the
     * final return of null. Any throwable is logged here and never reaches the caller.
     */
    private static Bundle dispatchCommand(Context context, int command, Bundle bundle) {
        try {
            Bundle result = new Bundle();
            switch (command) {
                case 4096:
                    // A null bundle skips the save but still returns the empty acknowledgement
                    // Bundle.
                    if (bundle != null) {
                        String value = AppInfoHelper.getMetaDataString(bundle, StringResolver._se_v1("").intern());
                        saveString(context, value);
                    }
                    return result;
                case 4098:
                    JCoreManager.init(context);
                    return result;
                case 36864:
                    acceptBundle(bundle);
                    break;
                case 36865:
                    // The Android Q test hook runs only when JCoreManager reports an internal
                    // build; otherwise the command has no effect.
                    if (JCoreManager.isInternal()) {
                        JConstants.testAndroidQ();
                    }
                    break;
            }
        } catch (Throwable e) {
            String message = StringResolver._se_v1("").intern() + e;
            Logger2.error(StringResolver._se_v1("").intern(), message);
        }

        return null;
    }

    /**
     * Public entry that asks SafeInvoker for a named value with a null argument; whatever the
     * invoker returns, including null, is passed straight back.
     */
    public static Object queryInfo(Context context) {
        return SafeInvoker.invoke(context, StringResolver._se_v1("").intern(), null);
    }

    /**
     * Backs onEvent code 94. The result Bundle always starts with a boolean saying whether
     * ServiceRouter.isCurrentProcess is true for this context. In that process the data is fetched
     * locally. Elsewhere the request goes through DataShare to the named process.
     */
    private Object queryData(Context context, String type, int code) throws RemoteException {
        boolean isCoreProcess = ServiceRouter.isCurrentProcess(context);
        Bundle result = new Bundle();
        result.putBoolean(StringResolver._se_v1("").intern(), isCoreProcess);
        String message = StringResolver._se_v1("").intern() + isCoreProcess;
        String tag = StringResolver._se_v1("").intern();
        Logger2.debug(tag, message);
        if (isCoreProcess) {
            Object data = SafeInvoker.invoke(context, StringResolver._se_v1("").intern(), null);
            Logger2.debug(tag, StringResolver._se_v1("").intern() + data);
            // Only a JSONObject answer is copied, and it is stored as its string form. Any other
            // return type leaves the Bundle holding just the process flag.
            if (data instanceof JSONObject) {
                result.putString(StringResolver._se_v1("").intern(), data.toString());
            }
        } else {
            // A null DataShare leaves the result as the local Bundle, whose process flag is false.
            IDataShare dataShare = DataShare.getInstance(ServiceRouter.getProcessName(context));
            if (dataShare != null) {
                Bundle request = new Bundle();
                request.putInt(StringResolver._se_v1("").intern(), code);
                if (type != null) {
                    request.putString(StringResolver._se_v1("").intern(), type);
                }

                // The remote Bundle replaces the local one entirely, so the process flag set above
                // survives only if the remote side adds it again. The request carries the event
                // code and, when it is non-null, the type.
                result = dataShare.execute(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), request);
            }
        }

        Logger2.debug(tag, StringResolver._se_v1("").intern() + result);
        return result;
    }

    /**
     * Runs on a worker thread through IntentMessageTask, after ActionManager has seen the same
     * intent. It first forwards the intent through SafeInvoker and then branches on the action
     * string. The branches cover two status actions, a network-change action matched without case,
     * a pair of actions checked through PowerManager, and an action that can show a toast.
     */
    private void handleIntent(Context context, Intent intent) {
        String message = StringResolver._se_v1("").intern() + intent.getAction();
        String tag = StringResolver._se_v1("").intern();
        Logger2.debug(tag, message);
        // The SafeInvoker call comes before the null-action check, so it receives every intent,
        // including one without an action.
        SafeInvoker.invoke(context, StringResolver._se_v1("").intern(), intent);
        String action = intent.getAction();
        if (action == null) {
            Logger2.warn(tag, StringResolver._se_v1("").intern());
        } else if (action.equals(StringResolver._se_v1("").intern())) {
            Logger2.info(tag, StringResolver._se_v1("").intern());
            // This action reports status true with a zero argument. It then sends a targeted
            // action, whose bundle sendTargetedAction creates because null is passed.
            CoreBootstrap.dispatchStatus(context, true, 0L);
            String targetAction = StringResolver._se_v1("").intern();
            sendTargetedAction(context, StringResolver._se_v1("").intern(), targetAction, null);
        } else if (action.equals(StringResolver._se_v1("").intern())) {
            CoreBootstrap.dispatchStatus(context, false, 0L);
        } else if (action.equalsIgnoreCase(StringResolver._se_v1("").intern())) {
            // A missing NetworkInfo extra ends handling here, so nothing is dispatched for that
            // intent.
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(StringResolver._se_v1("").intern());
            if (networkInfo == null) {
                Logger2.warn(tag, StringResolver._se_v1("").intern());
                return;
            }

            Logger2.debug(tag, StringResolver._se_v1("").intern() + networkInfo.toString());
            // Network types 2 and 3 are dropped before any connectivity state is worked out or
            // dispatched.
            if (2 == networkInfo.getType() || 3 == networkInfo.getType()) {
                Logger2.debug(tag, StringResolver._se_v1("").intern());
                return;
            }

            // An explicit no-connectivity flag wins over the NetworkInfo state and is reported as
            // not connected.
            boolean noConnectivity = intent.getBooleanExtra(StringResolver._se_v1("").intern(), false);
            // The intent's own extras are reused as the outgoing payload and the connectivity
            // boolean is added to them. A new Bundle is used only when the intent has no extras.
            Bundle extras = intent.getExtras();
            if (extras == null) {
                extras = new Bundle();
            }

            String connectedKey = StringResolver._se_v1("").intern();
            if (noConnectivity) {
                Logger2.debug(tag, StringResolver._se_v1("").intern());
                extras.putBoolean(connectedKey, false);
            } else {
                try {
                    // Only the CONNECTED and DISCONNECTED states set the key. Other states, such
                    // as CONNECTING, are just logged, and the key stays absent from the dispatched
                    // Bundle.
                    if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
                        Logger2.debug(tag, StringResolver._se_v1("").intern());
                        extras.putBoolean(connectedKey, true);
                    } else if (NetworkInfo.State.DISCONNECTED == networkInfo.getState()) {
                        Logger2.debug(tag, StringResolver._se_v1("").intern());
                        extras.putBoolean(connectedKey, false);
                    } else {
                        Logger2.debug(tag, StringResolver._se_v1("").intern() + networkInfo.getState() + StringResolver._se_v1("").intern());
                    }
                } catch (Throwable throwable) {
                    // If reading the state throws, the key falls back to
                    // PackageHelper.isNetworkConnected.
                    extras.putBoolean(connectedKey, PackageHelper.isNetworkConnected(context));
                }
            }

            // The dispatch happens in every branch above, even when the connected key was never
            // set.
            CoreBootstrap.dispatchAction(context, StringResolver._se_v1("").intern(), extras);
        } else if (action.equals(StringResolver._se_v1("").intern()) || action.equals(StringResolver._se_v1("").intern())) {
            // Both power-related actions share this lookup. The service comes from
            // getSystemService with a resolved name, and a null manager skips the branch silently.
            PowerManager powerManager = (PowerManager) context.getSystemService(StringResolver._se_v1("").intern());
            if (powerManager != null) {
                // Starts as true so that any failure to read the real state leaves status
                // unchanged. Only a confirmed false triggers the dispatch below.
                boolean state = true;

                try {
                    Class powerManagerClass = Class.forName(StringResolver._se_v1("").intern());
                    // Query the power state reflectively; a missing method counts as true
                    if (action.equals(StringResolver._se_v1("").intern())) {
                        Method stateMethod = powerManagerClass.getDeclaredMethod(StringResolver._se_v1("").intern());
                        if (stateMethod == null) {
                            state = true;
                        } else {
                            // The reflective result is unboxed directly. A non-Boolean or null
                            // return throws, and the catch below logs it.
                            state = (Boolean) stateMethod.invoke(powerManager);
                        }
                    } else if (action.equals(StringResolver._se_v1("").intern())) {
                        Method stateMethod = powerManagerClass.getDeclaredMethod(StringResolver._se_v1("").intern());
                        if (stateMethod == null) {
                            state = true;
                        } else {
                            state = (Boolean) stateMethod.invoke(powerManager);
                        }
                    }

                    if (!state) {
                        Logger2.debug(tag, StringResolver._se_v1("").intern());
                        CoreBootstrap.dispatchStatus(context, true, 0L);
                    }
                } catch (Throwable throwable) {
                    Logger2.error(tag, StringResolver._se_v1("").intern() + throwable);
                }
            }
        } else if (action.equals(StringResolver._se_v1("").intern())) {
            // A toast appears only when the boolean extra is true and the text extra is non-empty.
            boolean showToast = intent.getBooleanExtra(StringResolver._se_v1("").intern(), false);
            if (showToast) {
                String text = intent.getStringExtra(StringResolver._se_v1("").intern());
                if (!TextUtils.isEmpty(text)) {
                    // The duration argument 0 is Toast.LENGTH_SHORT.
                    Toast toast = Toast.makeText(context, text, 0);

                    // Restyling expects the toast view to be a LinearLayout whose first child is a
                    // TextView, which it sets to 13sp. When getView returns null or another
                    // layout, the instanceof checks skip the restyling. Exceptions are swallowed,
                    // so the toast is still shown.
                    try {
                        View toastView = toast.getView();
                        if (toastView instanceof LinearLayout) {
                            LinearLayout layout = (LinearLayout) toastView;
                            View child = layout.getChildAt(0);
                            if (child instanceof TextView) {
                                TextView textView = (TextView) child;
                                if (!StringUtils.isBlank(text)) {
                                    textView.setText(text);
                                }

                                textView.setTextSize(13.0F);
                            }
                        }
                    } catch (Exception e) {
                    }

                    toast.show();
                }
            }
        }

    }

    /**
     * Backs onEvent code 55 and applies a server-sent configuration Bundle to static fields and
     * shared preferences. The heartbeat and alarm values each have their own try, so a bad value
     * for one does not stop the other. The outer catch discards any failure in the later steps,
     * leaving earlier assignments in place. A null or empty Bundle changes nothing.
     */
    private static void applyRemoteConfig(Context context, Bundle config) {
        String statusFlagKey = StringResolver._se_v1("").intern();
        String secondPrefKey = StringResolver._se_v1("").intern();
        String firstPrefKey = StringResolver._se_v1("").intern();
        String tag = StringResolver._se_v1("").intern();
        if (config != null && !config.isEmpty()) {
            try {
                Logger2.debug(tag, StringResolver._se_v1("").intern());

                int value;
                // Heartbeat interval is clamped to 30..86400
                try {
                    // A missing key yields the current interval, which the clamp then keeps.
                    // Examples: 10 becomes 30, 100000 becomes 86400, and 600 stays 600.
                    value = config.getInt(StringResolver._se_v1("").intern(), JConstants.DEFAULT_HEARTBEAT_INTERVAL);
                    if (value < 30) {
                        value = 30;
                    } else if (value > 86400) {
                        value = 86400;
                    }

                    // The interval is stored before the alarm delay is read, because the alarm's
                    // lower bound uses the new interval.
                    JConstants.DEFAULT_HEARTBEAT_INTERVAL = value;
                    Logger2.debug(tag, StringResolver._se_v1("").intern() + value);
                } catch (Throwable ignored) {
                }

                // Alarm delay is at most 86400 and at least the heartbeat interval plus 5
                try {
                    value = config.getInt(StringResolver._se_v1("").intern(), JConstants.DEFAULT_ALARM_DELAY);
                    if (value > 86400) {
                        value = 86400;
                    }

                    // Example: with the interval now 60, an alarm value of 40 becomes 65. If the
                    // interval is 86400, the floor of 86405 overrides the cap of 86400 applied
                    // just above.
                    if (value < JConstants.DEFAULT_HEARTBEAT_INTERVAL + 5) {
                        value = JConstants.DEFAULT_HEARTBEAT_INTERVAL + 5;
                    }

                    JConstants.DEFAULT_ALARM_DELAY = value;
                    Logger2.debug(tag, StringResolver._se_v1("").intern() + value);
                } catch (Throwable ignored) {
                }

                // The int is narrowed to a byte before the sign check. A missing key gives -1 and
                // is skipped, 300 becomes 44 and is stored, and 200 becomes -56 and is skipped.
                byte algorithm = (byte) config.getInt(StringResolver._se_v1("").intern(), -1);
                if (algorithm >= 0) {
                    JConstants.tcpAlgorithm = algorithm;
                    Logger2.debug(tag, StringResolver._se_v1("").intern() + algorithm);
                }

                // Bundle.getBoolean returns false when the key maps to a non-boolean, so a wrongly
                // typed value turns the flag off rather than leaving it unchanged.
                if (config.containsKey(statusFlagKey)) {
                    ReportCacheManager.enabled = config.getBoolean(statusFlagKey);
                }

                String prefsName;
                if (config.containsKey(firstPrefKey)) {
                    boolean firstValue = config.getBoolean(firstPrefKey);
                    prefsName = StringResolver._se_v1("").intern();
                    // Each preference is written under its own key to a named preferences file.
                    // apply() writes in the background, so the values may not be on disk yet when
                    // this method returns.
                    context.getSharedPreferences(prefsName, 0).edit().putBoolean(firstPrefKey, firstValue).apply();
                }

                if (config.containsKey(secondPrefKey)) {
                    boolean secondValue = config.getBoolean(secondPrefKey);
                    prefsName = StringResolver._se_v1("").intern();
                    context.getSharedPreferences(prefsName, 0).edit().putBoolean(secondPrefKey, secondValue).apply();
                }

                // StateCache.setLevel is called even when the key is missing, in which case it
                // receives -1. For preferFlag, 2 or 3 clear it, 0 or 1 set it, and any other
                // value, -1 included, leaves it as it was.
                value = config.getInt(StringResolver._se_v1("").intern(), -1);
                StateCache.setLevel(value);
                if (value == 2 || value == 3) {
                    ReportCacheManager.preferFlag = false;
                } else if (value == 0 || value == 1) {
                    ReportCacheManager.preferFlag = true;
                }

            } catch (Throwable e) {
            }
        }
    }

    /**
     * Shared by dispatchCommand and onEvent code 9, which both pass their string through
     * unchanged.
     */
    private static void saveString(Context context, String value) {
        cn.jiguang.bm.a_2.a(context, value);
    }

    /**
     * Packs a name and three integers under fixed keys and sends them through SafeInvoker. onEvent
     * code 72 calls it, while code 54 builds a similar Bundle with only two integers.
     */
    public static void reportStats(Context context, String name, int first, int second, int third) {
        Bundle bundle = new Bundle();
        bundle.putString(StringResolver._se_v1("").intern(), name);
        bundle.putInt(StringResolver._se_v1("").intern(), first);
        bundle.putInt(StringResolver._se_v1("").intern(), second);
        bundle.putInt(StringResolver._se_v1("").intern(), third);
        SafeInvoker.invoke(context, StringResolver._se_v1("").intern(), bundle);
    }

    /**
     * Public wrapper over CoreBootstrap.dispatchAction, used by onEvent code 10 and by
     * sendBooleanAction.
     */
    public static void dispatchAction(Context context, String action, Bundle bundle) {
        CoreBootstrap.dispatchAction(context, action, bundle);
    }

    /**
     * Adds the name to the caller's Bundle, changing it in place, and then dispatches it. A null
     * Bundle means nothing is sent at all, which is how onEvent codes 16, 17, 50 and 59 behave
     * without a payload.
     */
    private static void sendActionWithName(Context context, String name, Bundle bundle, String action) {
        if (bundle != null) {
            bundle.putString(StringResolver._se_v1("").intern(), name);
            CoreBootstrap.dispatchAction(context, action, bundle);
        }
    }

    /**
     * Stores both the target and the requested action inside the Bundle and dispatches the whole
     * Bundle under one fixed action, so the receiver routes by those two fields. The caller's
     * Bundle is changed in place, and a null one is replaced with a new Bundle.
     */
    public static void sendTargetedAction(Context context, String target, String action, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }

        String message = StringResolver._se_v1("").intern() + action;
        Logger2.debugFile(StringResolver._se_v1("").intern(), message);
        bundle.putString(StringResolver._se_v1("").intern(), target);
        bundle.putString(StringResolver._se_v1("").intern(), action);
        CoreBootstrap.dispatchAction(context, StringResolver._se_v1("").intern(), bundle);
    }

    /**
     * Wraps the flag in a Bundle and dispatches it. Onevent code 96 calls this after updating its
     * own flag; failures are logged to the file log and never thrown.
     */
    public static void sendBooleanAction(Context context, boolean value) {
        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean(StringResolver._se_v1("").intern(), value);
            dispatchAction(context, StringResolver._se_v1("").intern(), bundle);
        } catch (Throwable e) {
            String message = StringResolver._se_v1("").intern() + e;
            Logger2.warnFile(StringResolver._se_v1("").intern(), message);
        }
    }

    public static void acceptBundle(Bundle bundle) {
    }

    /**
     * Thin bridge for onEvent code 18. It passes the six values to LogPrinter in the same order it
     * receives them.
     */
    private static void printEvent(String type, String action, boolean flag, int level, String message, Throwable error) {
        LogPrinter.print(type, action, flag, level, message, error);
    }

    /**
     * Backs onEvent code 91 and has the same process split as queryData. The difference is that a
     * local Bundle answer replaces the result outright, and the process flag is then set again to
     * true. A non-Bundle answer leaves the result holding only the flag.
     */
    private Object queryBundle(Context context, String type, int code) throws RemoteException {
        boolean isCoreProcess = ServiceRouter.isCurrentProcess(context);
        Bundle result = new Bundle();
        String processKey = StringResolver._se_v1("").intern();
        result.putBoolean(processKey, isCoreProcess);
        String message = StringResolver._se_v1("").intern() + isCoreProcess;
        String tag = StringResolver._se_v1("").intern();
        Logger2.debug(tag, message);
        if (isCoreProcess) {
            Object data = SafeInvoker.invoke(context, StringResolver._se_v1("").intern(), null);
            if (data instanceof Bundle) {
                result = (Bundle) data;
                result.putBoolean(processKey, true);
            }
        } else {
            IDataShare dataShare = DataShare.getInstance(ServiceRouter.getProcessName(context));
            if (dataShare != null) {
                Bundle request = new Bundle();
                request.putInt(StringResolver._se_v1("").intern(), code);
                if (type != null) {
                    request.putString(StringResolver._se_v1("").intern(), type);
                }

                // As in queryData, the remote Bundle replaces the local one, flag included, and a
                // null DataShare leaves the flag set to false.
                result = dataShare.execute(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), request);
            }
        }

        Logger2.debug(tag, StringResolver._se_v1("").intern() + result);
        return result;
    }

    /**
     * Puts the type into a new Bundle and dispatches it. It is used by onEvent code 0 and by
     * handleBooleanAction when the flag is true.
     */
    private static void sendSimpleAction(Context context, String type) {
        Bundle bundle = new Bundle();
        bundle.putString(StringResolver._se_v1("").intern(), type);
        CoreBootstrap.dispatchAction(context, StringResolver._se_v1("").intern(), bundle);
    }

    public static Pair<String, Long> getCachedPair(Context context) {
        return cn.jiguang.bm.a_2.d(context);
    }

    /**
     * Has the same shape as sendSimpleAction but different key and action strings. It is used by
     * onEvent code 1 and by handleBooleanAction when the flag is false.
     */
    private static void sendEmptyAction(Context context, String type) {
        Bundle bundle = new Bundle();
        bundle.putString(StringResolver._se_v1("").intern(), type);
        CoreBootstrap.dispatchAction(context, StringResolver._se_v1("").intern(), bundle);
    }

    /**
     * Backs onEvent code 81. A null Bundle does nothing. Since getBoolean defaults to false, a
     * missing key takes the false path.
     */
    private static void handleBooleanAction(Context context, String type, Bundle bundle) {
        String tag = StringResolver._se_v1("").intern();
        if (bundle != null) {
            try {
                boolean value = bundle.getBoolean(StringResolver._se_v1("").intern());
                Logger2.debug(tag, StringResolver._se_v1("").intern() + value);
                if (value) {
                    sendSimpleAction(context, type);
                    // Only the true path cancels scheduled message 8000 in MessageScheduler, and
                    // it does so after sending the simple action.
                    MessageScheduler.getInstance().cancel(8000);
                } else {
                    sendEmptyAction(context, type);
                }
            } catch (Throwable e) {
                String message = StringResolver._se_v1("").intern() + e.getMessage();
                Logger2.warn(tag, message);
            }

        }
    }

    /**
     * Backs onEvent code 80. It resets ErrorCodes, builds an intent carrying the active
     * NetworkInfo when there is one, and hands the intent to ActionManager. It then dispatches the
     * original Bundle, which may be null. The Bundle's boolean is only logged.
     */
    private static void sendConnectivityState(Context context, String type, Bundle bundle) {
        String tag = StringResolver._se_v1("").intern();

        try {
            if (bundle != null) {
                boolean value = bundle.getBoolean(StringResolver._se_v1("").intern());
                Logger2.debug(tag, StringResolver._se_v1("").intern() + value);
            }

            ErrorCodes.reset();
            Intent intent = new Intent();
            intent.setAction(StringResolver._se_v1("").intern());
            if (context != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(StringResolver._se_v1("").intern());
                if (connectivityManager != null) {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    // With no active network the intent is still sent, just without the
                    // NetworkInfo extra.
                    if (activeNetworkInfo != null) {
                        intent.putExtra(StringResolver._se_v1("").intern(), activeNetworkInfo);
                        Logger2.debug(tag, StringResolver._se_v1("").intern() + activeNetworkInfo.isAvailable() + StringResolver._se_v1("").intern() + activeNetworkInfo.getType());
                    }
                }
            }

            ActionManager.getInstance().handleMessage(context, type, intent);
            CoreBootstrap.dispatchAction(context, StringResolver._se_v1("").intern(), bundle);
        } catch (Throwable e) {
            String message = StringResolver._se_v1("").intern() + e.getMessage();
            Logger2.warn(tag, message);
        }

    }

    /**
     * Stores the flag on this instance and on a static field, then dispatches the flag and mode in
     * a Bundle. Only after that does it take one of two follow-up calls, depending on the flag.
     * onEvent code 66 passes mode -1 on SDK versions below 250 and the caller's integer otherwise.
     */
    public void applyEnabled(Context context, boolean enabled, int mode) {
        String message = StringResolver._se_v1("").intern() + enabled + StringResolver._se_v1("").intern() + mode;
        Logger2.debug(StringResolver._se_v1("").intern(), message);
        this.enabled = enabled;
        cn.jiguang.bt.b_2.a = enabled;
        Bundle bundle = new Bundle();
        bundle.putBoolean(StringResolver._se_v1("").intern(), this.enabled);
        bundle.putInt(StringResolver._se_v1("").intern(), mode);
        CoreBootstrap.dispatchAction(context, StringResolver._se_v1("").intern(), bundle);
        if (this.enabled) {
            cn.jiguang.bo.b_2.a(context, 3);
        } else {
            this.stopRequested = true;
            cn.jiguang.bo.b_2.a(context);
        }

    }

    /**
     * Uses CoreBootstrap.submitTask instead of dispatchAction; onEvent code 2 is its caller in
     * this class.
     */
    public void sendDirectAction(Context context, String action, Bundle bundle) {
        CoreBootstrap.submitTask(context, action, bundle);
    }

    /**
     * Asks MessageDispatcher, in the current process, for a Bundle with the answer. If the Bundle
     * lacks the result key or is null, it falls back to SessionManager.isStarted. Any throwable
     * yields false.
     */
    public boolean isSdkEnabled(Context context) {
        String resultKey = StringResolver._se_v1("").intern();

        try {
            String processName = ServiceRouter.getProcessName(context);
            Bundle result = MessageDispatcher.getInstance().dispatch(context, StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), null, processName);
            return result != null && result.containsKey(resultKey) ? result.getBoolean(resultKey) : SessionManager.getInstance().isStarted();
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public Bundle directHandle(Context ctx, String action, String target, Bundle payload) {
        // Passes the request straight to MessageDispatcher.handleLocalAction and returns its
        // Bundle unchanged.
        return MessageDispatcher.getInstance().handleLocalAction(ctx, action, target, payload);
    }

    @Override
    public Object onCommonMethod(Context context, String method, Object arg) {
        // Generic pass-through: the method name and argument go to SafeInvoker as given.
        return SafeInvoker.invoke(context, method, arg);
    }

    // Dispatches a core event by its numeric code
    @Override
    public Object onEvent(Context context, String type, int code, String value, Bundle bundle, Object... args) {
        // Each case returns its own value, or breaks to the shared null at the end. Arguments come
        // positionally in args and are mostly type-checked, so a wrong shape is usually ignored
        // and yields null.
        String countryKey = StringResolver._se_v1("").intern();
        String tag = StringResolver._se_v1("").intern();

        try {
            // While this gate is on, every code returns null except 82, which returns
            // Boolean.TRUE.
            if (KeyValueStore.isEnabled()) {
                return code == 82 ? Boolean.TRUE : null;
            }

            // While this switch is on, only codes 18 and 13 get past it; every other code returns
            // null at once.
            if (code != 18 && code != 13 && SwitchManager.isEnabled()) {
                return null;
            }

            // Every case below uses the context returned here, never the one the caller passed in.
            context = JConstants.getAppContext(context);
            // These strings are resolved on every call and shared by several cases. For example,
            // stateAction and stateKey serve both code 29 and code 66, and coreTarget addresses
            // every targeted action.
            String stateAction = StringResolver._se_v1("").intern();
            String stateKey = StringResolver._se_v1("").intern();
            String coreType = StringResolver._se_v1("").intern();
            String mappedThread = StringResolver._se_v1("").intern();
            String queryThread = StringResolver._se_v1("").intern();
            String secondaryThread = StringResolver._se_v1("").intern();
            String statEnableKey = StringResolver._se_v1("").intern();
            String defaultThread = StringResolver._se_v1("").intern();
            String coreTarget = StringResolver._se_v1("").intern();
            switch (code) {
                case 0:
                    sendSimpleAction(context, type);
                    break;
                case 1:
                    sendEmptyAction(context, type);
                    break;
                case 2:
                    sendDirectAction(context, value, bundle);
                    break;
                case 3:
                    sendTargetedAction(context, type, value, bundle);
                    break;
                case 4:
                    return ReportHelper.getRegId(context);
                case 5:
                    return ReportHelper.getSdkVersion(context);
                case 6:
                    return ReportHelper.getNetworkType(context);
                case 7:
                    return ReportHelper.getMacAddress(context);
                case 8:
                    return ReportHelper.getRegIdOrDefault(context);
                case 9:
                    saveString(context, value);
                    break;
                case 10:
                    dispatchAction(context, value, bundle);
                    cn.jiguang.b.c_2.a(context);
                    break;
                case 11:
                    // The Runnable must be args[0]; anything else is ignored.
                    if (args != null && args.length > 0 && args[0] instanceof Runnable) {
                        String threadName = defaultThread;
                        // The thread name depends on type and value. If type, lowercased, equals
                        // coreType, the Runnable goes to defaultThread. Otherwise a value listed
                        // in ignoredActions picks mappedThread, and any other value becomes the
                        // thread name itself. A null or empty type takes the second path.
                        if (TextUtils.isEmpty(type) || !type.toLowerCase().equals(coreType)) {
                            threadName = Arrays.asList(ignoredActions).contains(value) ? mappedThread : value;
                        }

                        ExecutorManager.execute(threadName, (Runnable) args[0]);
                    }
                    break;
                case 12:
                    if (args != null && args.length > 0 && args[0] instanceof Runnable) {
                        String threadName = secondaryThread;
                        // Here the rule is reversed: secondaryThread is the default, and only a
                        // type matching coreType after lowercasing moves the Runnable to
                        // defaultThread.
                        if (!TextUtils.isEmpty(type) && type.toLowerCase().equals(coreType)) {
                            threadName = defaultThread;
                        }

                        ExecutorManager.execute(threadName, (Runnable) args[0]);
                    }
                    break;
                case 14:
                    Object eventArg = null;
                    if (args != null && args.length > 0) {
                        eventArg = args[0];
                    }

                    ReportCacheManager.logEvent(context, type, eventArg);
                    break;
                case 15:
                    // args[0] is cast to JSONObject without a check. A wrong type throws, and the
                    // outer catch logs it.
                    if (args != null && args.length > 1 && args[1] instanceof ReportCallBack) {
                        ReportCacheManager.report(context, (JSONObject) args[0], (ReportCallBack) args[1]);
                    }
                    break;
                case 16:
                    sendActionWithName(context, type, bundle, StringResolver._se_v1("").intern());
                    break;
                case 17:
                    sendActionWithName(context, type, bundle, StringResolver._se_v1("").intern());
                    break;
                case 18:
                    // args[0] must be the Integer level, args[1] the Boolean flag and args[2] the
                    // String message, with an optional Throwable as args[3]. These casts are
                    // unchecked, so a wrong type is caught below and nothing is printed.
                    if (args != null && args.length > 2) {
                        Throwable error = null;
                        if (args.length > 3 && args[3] instanceof Throwable) {
                            error = (Throwable) args[3];
                        }

                        printEvent(type, value, (Boolean) args[1], (Integer) args[0], (String) args[2], error);
                    }
                    break;
                case 19:
                    // With a Long argument the value is converted to server seconds; with none,
                    // the current server time is returned.
                    if (args != null && args.length > 0 && args[0] instanceof Long) {
                        return ServerTimeSync.toServerSeconds(context, (Long) args[0]);
                    }

                    return ServerTimeSync.getCurrentServerTime(context);
                case 20:
                    return ReportHelper.getUid(context);
                case 21:
                    return ServerTimeSync.isRegistered(context);
                case 22:
                    cn.jiguang.prefs.ActionDispatcher.save(context, new PrefEntry[]{PrefEntry.o().setValue(value)});
                    break;
                case 23:
                    // The static test country is set before the targeted action is sent. A failure
                    // while sending is swallowed, so the static value stays set.
                    JConstants.testCountry = value;

                    try {
                        Bundle countryBundle = new Bundle();
                        countryBundle.putString(countryKey, value);
                        sendTargetedAction(context, coreTarget, countryKey, countryBundle);
                    } catch (Throwable ignored) {
                    }
                    break;
                case 24:
                    if (args != null && args.length > 0 && args[0] instanceof Integer) {
                        Bundle levelBundle = new Bundle();
                        levelBundle.putInt(StringResolver._se_v1("").intern(), (Integer) args[0]);
                        sendTargetedAction(context, coreTarget, StringResolver._se_v1("").intern(), levelBundle);
                    }
                    break;
                case 25:
                    return CoreBootstrap.initResult;
                case 26:
                    // args[1] may be null or a String. If the arguments don't match, control runs
                    // into code 27's Boolean check, which a JSONObject in args[0] never passes.
                    if (args != null && args.length > 1 && args[0] instanceof JSONObject && (args[1] == null || args[1] instanceof String)) {
                        return ReportHelper.putCommonFields(context, (JSONObject) args[0], (String) args[1]);
                    }
                    // falls through
                case 27:
                    if (args != null && args.length > 0 && args[0] instanceof Boolean) {
                        Bundle enableBundle = new Bundle();
                        enableBundle.putBoolean(statEnableKey, (Boolean) args[0]);
                        sendTargetedAction(context, coreTarget, StringResolver._se_v1("").intern(), enableBundle);
                    }
                    break;
                case 28:
                    if (args != null && args.length > 0 && args[0] instanceof Long) {
                        Bundle longBundle = new Bundle();
                        longBundle.putLong(StringResolver._se_v1("").intern(), (Long) args[0]);
                        sendTargetedAction(context, coreTarget, StringResolver._se_v1("").intern(), longBundle);
                    }
                    break;
                case 29:
                    if (args != null && args.length > 0 && args[0] instanceof Integer) {
                        Bundle stateBundle = new Bundle();
                        stateBundle.putInt(stateKey, (Integer) args[0]);
                        sendTargetedAction(context, coreTarget, stateAction, stateBundle);
                    }
                    break;
                case 30:
                    if (args != null && args.length > 0 && args[0] instanceof Integer) {
                        // The integer in args[0] selects the command, and the Bundle is the
                        // command's input; the result is whatever dispatchCommand returns.
                        return dispatchCommand(context, (Integer) args[0], bundle);
                    }
                    break;
                case 31:
                    if (args != null && args.length > 0 && args[0] instanceof Intent) {
                        // The Intent is handed to IntentMessageTask on defaultThread and handled
                        // in the background, so this call returns null before the handling runs.
                        ExecutorManager.execute(defaultThread, new JCoreEventHandler.IntentMessageTask(context, (Intent) args[0], type));
                    }
                    break;
                case 34:
                    return ReportHelper.getPushToken(context);
                case 35:
                    // All three typed arguments must be present. The fourth entry stores the
                    // current wall-clock time in milliseconds, and saveSync writes all four
                    // entries together.
                    if (args != null && args.length > 2 && args[0] instanceof Long && args[1] instanceof String && args[2] instanceof String) {
                        cn.jiguang.prefs.ActionDispatcher.saveSync(context,
                                PrefEntry.c().setValue((Long) args[0]),
                                PrefEntry.f().setValue((String) args[1]),
                                PrefEntry.d().setValue((String) args[2]),
                                PrefEntry.e().setValue(Long.valueOf(System.currentTimeMillis())));
                    }
                    break;
                case 36:
                    if (args != null && args.length > 0 && args[0] instanceof String) {
                        cn.jiguang.cm.c_2.a(context, (String) args[0]);
                    }
                    break;
                case 37:
                    if (args != null && args.length > 0 && args[0] instanceof Long) {
                        ServerTimeSync.saveServerTime(context, (Long) args[0]);
                    }
                    break;
                case 38:
                    cn.jiguang.prefs.ActionDispatcher.clearPrefs(context, StringResolver._se_v1("").intern());
                    break;
                case 39:
                    // args[0], or null when there are no args, is passed through unchecked.
                    ReportCacheManager.scheduleReport(context, args != null && args.length > 0 ? args[0] : null);
                    break;
                case 40:
                    if (args != null && args.length > 1 && args[0] instanceof Boolean && args[1] instanceof Long) {
                        CoreBootstrap.dispatchStatus(context, (Boolean) args[0], (Long) args[1]);
                    }
                    break;
                case 41:
                    // Returns null at once unless args[0] is a String and args[1] is a JSONObject.
                    if (args == null || args.length <= 1 || !(args[0] instanceof String) || !(args[1] instanceof JSONObject)) {
                        return null;
                    }

                    return ReportCacheManager.writeCacheFile(context, (String) args[0], (JSONObject) args[1]);
                case 42:
                    if (args != null && args.length > 0 && args[0] instanceof String) {
                        return ReportHelper.readJsonFromFile(context, (String) args[0]);
                    }
                    break;
                case 43:
                    return ReportHelper.getActionMap();
                case 44:
                    if (args != null && args.length > 1 && args[0] instanceof String && args[1] instanceof Long) {
                        cn.jiguang.prefs.ActionDispatcher.save(context,
                                PrefEntry.k().setValue((String) args[0]),
                                PrefEntry.l().setValue((Long) args[1]));
                    }
                    break;
                case 45:
                    return ReportHelper.getStatusSnapshot(context);
                case 46:
                    return ReportHelper.getPackageKey(context);
                case 47:
                    return ReportHelper.getStatus(context);
                case 48:
                    cn.jiguang.bs.d_2.a(context);
                    break;
                case 49:
                    return true;
                case 50:
                    sendActionWithName(context, type, bundle, StringResolver._se_v1("").intern());
                    break;
                case 51:
                    if (args != null && args.length == 1 && args[0] instanceof Integer) {
                        cn.jiguang.prefs.ActionDispatcher.save(context, new PrefEntry[]{PrefEntry.h().setValue((Integer) args[0])});
                    }
                    break;
                case 52:
                    acceptBundle(bundle);
                    break;
                case 53:
                    return cn.jiguang.bm.c_2.getInstance().isAvailable(context);
                case 54:
                    // The length is checked but the types are not; a cast failure is logged by the
                    // outer catch.
                    if (args != null && args.length > 2) {
                        String name = (String) args[0];
                        int first = (Integer) args[1];
                        int second = (Integer) args[2];
                        Bundle statsBundle = new Bundle();
                        statsBundle.putString(StringResolver._se_v1("").intern(), name);
                        statsBundle.putInt(StringResolver._se_v1("").intern(), first);
                        statsBundle.putInt(StringResolver._se_v1("").intern(), second);
                        SafeInvoker.invoke(context, StringResolver._se_v1("").intern(), statsBundle);
                    }
                    break;
                case 55:
                    applyRemoteConfig(context, bundle);
                    break;
                case 56:
                    // value picks the page-analytics call. The resume and pause calls run only
                    // when JConstants.isInstrumentationHookFailed is true. The calls that set the
                    // flag and interval need a typed args[0].
                    if (StringResolver._se_v1("").intern().equals(value)) {
                        if (JConstants.isInstrumentationHookFailed) {
                            PushSA.getInstance().onResume(context);
                        }
                    } else if (StringResolver._se_v1("").intern().equals(value)) {
                        if (JConstants.isInstrumentationHookFailed) {
                            PushSA.getInstance().onPause(context);
                        }
                    } else if (StringResolver._se_v1("").intern().equals(value)) {
                        PushSA.getInstance().onKillProcess(context);
                    } else if (statEnableKey.equals(value)) {
                        if (args != null && args.length > 0 && args[0] instanceof Boolean) {
                            PushSA.getInstance().setStatEnable((Boolean) args[0]);
                        }
                    } else if (StringResolver._se_v1("").intern().equals(value)) {
                        if (args != null && args.length > 0 && args[0] instanceof Long) {
                            PushSA.getInstance().setInterval((Long) args[0]);
                        }
                    } else if (StringResolver._se_v1("").intern().equals(value)) {
                        if (args != null && args.length > 0 && args[0] instanceof String) {
                            PushSA.getInstance().onFragmentResume(context, (String) args[0]);
                        }
                    } else if (StringResolver._se_v1("").intern().equals(value) && args != null && args.length > 0 && args[0] instanceof String) {
                        PushSA.getInstance().onFragmentPause(context, (String) args[0]);
                    }
                    break;
                case 57:
                    if (args != null && args.length > 0 && args[0] instanceof Integer) {
                        Logger2.debug(tag, StringResolver._se_v1("").intern() + args[0]);
                        cn.jiguang.prefs.ActionDispatcher.save(context, new PrefEntry[]{PrefEntry.m().setValue((Integer) args[0])});
                    }
                    break;
                case 58:
                    return ReportHelper.shouldUpload(context);
                case 59:
                    sendActionWithName(context, type, bundle, StringResolver._se_v1("").intern());
                    break;
                case 60:
                    // Without arguments the check uses false and a resolved default name; each
                    // argument overrides its default only when its type matches.
                    boolean checkFlag = false;
                    String checkName = StringResolver._se_v1("").intern();
                    if (args != null && args.length > 0 && args[0] instanceof Boolean) {
                        checkFlag = (Boolean) args[0];
                    }

                    if (args != null && args.length > 1 && args[1] instanceof String) {
                        checkName = (String) args[1];
                    }

                    return JConstants.isAndroidQ(context, checkFlag, checkName);
                case 61:
                    // All eight arguments are cast in a fixed order with no type checks, and a
                    // mismatch is caught and logged below.
                    if (args != null && args.length > 7) {
                        ReportCacheManager.onSendResult(context, (Integer) args[0], (JSONObject) args[1], (byte[]) args[2], (Integer) args[3], (File) args[4], (Set) args[5], (ReportCallBack) args[6], (String) args[7]);
                    }
                    break;
                case 62:
                    if (args != null && args.length > 0) {
                        // The target must be args[0]; value and the Bundle are forwarded with it.
                        String target = (String) args[0];
                        MessageDispatcher.getInstance().sendAction(context, target, value, bundle);
                    }
                    break;
                case 63:
                    if (args != null && args.length > 1) {
                        String target = (String) args[0];
                        String processName = (String) args[1];
                        return MessageDispatcher.getInstance().dispatch(context, target, value, bundle, processName);
                    }
                    break;
                case 64:
                    if (args != null && args.length == 1 && args[0] instanceof Integer) {
                        try {
                            // The map is built on queryThread while this thread waits at most two
                            // seconds. A timeout is logged and yields null. Other failures of get
                            // propagate to the outer catch.
                            FutureTask<Map<String, String>> task = new FutureTask<Map<String, String>>(new ConfigMapTask(context, (Integer) args[0]));
                            ExecutorManager.execute(queryThread, task);
                            return task.get(2L, TimeUnit.SECONDS);
                        } catch (TimeoutException exception) {
                            Logger2.debug(tag, StringResolver._se_v1("").intern());
                        }
                    }
                    break;
                case 65:
                    if (args != null && args.length == 1 && args[0] instanceof Integer) {
                        cn.jiguang.dy.b_2.a().a(context, (Integer) args[0], "");
                    }
                    break;
                case 66:
                    if (args != null && args.length > 0) {
                        boolean enable;
                        // Below SDK version 250 the argument must be a Boolean, and mode -1 is
                        // passed. From 250 on it must be an Integer, where 0 disables and any
                        // other value enables. For example, 2 calls applyEnabled with true and
                        // mode 2. A wrongly typed argument returns null without calling
                        // applyEnabled.
                        if (JConstants.SDK_VERSION_INT < 250 && args[0] instanceof Boolean) {
                            enable = (Boolean) args[0];
                            Logger2.debug(tag, StringResolver._se_v1("").intern() + enable);
                            this.applyEnabled(context, enable, -1);
                        } else {
                            if (JConstants.SDK_VERSION_INT < 250) {
                                Logger2.debug(tag, StringResolver._se_v1("").intern());
                                return null;
                            }

                            if (!(args[0] instanceof Integer)) {
                                Logger2.debug(tag, StringResolver._se_v1("").intern());
                                return null;
                            }

                            int mode = (Integer) args[0];
                            Logger2.debug(tag, StringResolver._se_v1("").intern() + mode);
                            enable = mode != 0;
                            this.applyEnabled(context, enable, mode);
                        }

                        // Enabling then reports status false and sends state 1 to the core target.
                        // Disabling schedules a report and logs an event, both with null payloads.
                        if (enable) {
                            CoreBootstrap.dispatchStatus(context, false, 0L);
                            Bundle stateBundle = new Bundle();
                            stateBundle.putInt(stateKey, 1);
                            sendTargetedAction(context, coreTarget, stateAction, stateBundle);
                        } else {
                            ReportCacheManager.scheduleReport(context, (Object) null);
                            ReportCacheManager.logEvent(context, type, (Object) null);
                        }
                    }
                    break;
                case 67:
                    return this.isSdkEnabled(context);
                case 68:
                    return SafeInvoker.invoke(context, StringResolver._se_v1("").intern(), null);
                case 69:
                    if (args != null && args.length == 1 && args[0] instanceof Integer) {
                        cn.jiguang.dy.b_2.a().a(context, (Integer) args[0]);
                    }
                    break;
                case 70:
                    cn.jiguang.b.a_2.a().a(context);
                    break;
                case 71:
                    cn.jiguang.b.a_2.a().b(context);
                    break;
                case 72:
                    if (args != null && args.length == 4 && args[0] instanceof String && args[1] instanceof Integer && args[2] instanceof Integer) {
                        reportStats(context, (String) args[0], (Integer) args[1], (Integer) args[2], (Integer) args[3]);
                    }
                    break;
                case 73:
                    if (args != null && args.length > 0 && args[0] instanceof Boolean) {
                        Bundle enableBundle = new Bundle();
                        enableBundle.putBoolean(statEnableKey, (Boolean) args[0]);
                        sendTargetedAction(context, coreTarget, StringResolver._se_v1("").intern(), enableBundle);
                    }
                    // falls through
                case 74:
                    if (bundle != null) {
                        SafeInvoker.invoke(context, StringResolver._se_v1("").intern(), bundle);
                    }
                    break;
                case 75:
                    if (args != null && args.length > 0 && args[0] instanceof Runnable) {
                        ExecutorManager.execute(defaultThread, (Runnable) args[0]);
                    }
                    break;
                case 76:
                    if (args != null && args.length > 0 && args[0] instanceof Runnable) {
                        ExecutorManager.execute(queryThread, (Runnable) args[0]);
                    }
                    break;
                case 77:
                    if (args != null && args.length > 0 && args[0] instanceof Runnable) {
                        ExecutorManager.execute(secondaryThread, (Runnable) args[0]);
                    }
                    break;
                case 78:
                    if (args != null && args.length > 0 && args[0] instanceof Runnable) {
                        ExecutorManager.execute(mappedThread, (Runnable) args[0]);
                    }
                    break;
                case 79:
                    if (args == null || args.length <= 1 || !(args[0] instanceof String) || !(args[1] instanceof String)) {
                        return null;
                    }

                    return ReportCacheManager.buildToken(context, (String) args[0], (String) args[1]);
                case 80:
                    sendConnectivityState(context, type, bundle);
                    break;
                case 81:
                    handleBooleanAction(context, type, bundle);
                    break;
                case 82:
                    // Outside the KeyValueStore gate this code answers false; with the gate on,
                    // the early return above answers Boolean.TRUE.
                    return false;
                case 83:
                    // Both a Runnable and an Integer are required; the Integer goes to
                    // ExecutorManager.execute as its third argument.
                    if (args == null || args.length <= 1 || !(args[0] instanceof Runnable) || !(args[1] instanceof Integer)) {
                        return null;
                    }

                    ExecutorManager.execute(StringResolver._se_v1("").intern(), (Runnable) args[0], (Integer) args[1]);
                    break;
                case 84:
                case 85:
                    return "";
                case 86:
                    return cn.jiguang.bm.b_2.a(context);
                case 88:
                    // Runs only on SDK versions above 284. args[0] is cast to String without a
                    // check.
                    if (args != null && args.length > 0 && JConstants.SDK_VERSION_INT > 284) {
                        ChannelManager.getInstance().onEvent(context, 20002, 0, (String) args[0]);
                    }
                    break;
                case 89:
                case 90:
                    // Codes 89 and 90 share one call and differ only in the value and Bundle the
                    // caller passes.
                    return cn.jiguang.bo.b_2.a(context, value, bundle);
                case 91:
                    return this.queryBundle(context, type, code);
                case 92:
                    return CoreBootstrap.sdkTag;
                case 93:
                    if (args == null || args.length < 2 || !(args[0] instanceof Thread) || !(args[1] instanceof Throwable)) {
                        return null;
                    }

                    // Thread and Throwable must both be present, and in that order.
                    CrashHandler.getInstance().handleCrash((Thread) args[0], (Throwable) args[1]);
                    break;
                case 94:
                    return this.queryData(context, type, code);
                case 95:
                    return PackageHelper.queryConfigBoolean(context);
                case 96:
                    if (args != null && args.length > 0 && args[0] instanceof Boolean) {
                        boolean enableValue = (Boolean) args[0];
                        Logger2.debugFile(tag, StringResolver._se_v1("").intern() + enableValue);
                        cn.jiguang.cm.a_2.a(enableValue);
                        sendBooleanAction(context, enableValue);
                    }
                    break;
                case 97:
                    // The list is filled in place by the SafeInvoker target and returned
                    // afterwards, empty if nothing was added.
                    ArrayList list = new ArrayList();
                    SafeInvoker.invoke(context, StringResolver._se_v1("").intern(), list);
                    return list;
                case 98:
                    return cn.jiguang.cm.a_2.a();
                case 99:
                    return getPackageInfo(context, args);
                case 100:
                    return ActionRouter.dispatch(context, value, bundle, args);
                case 101:
                    return ActionDispatcher.dispatch(context, StringResolver._se_v1("").intern(), null, null);
                case 102:
                    return cn.jiguang.cm.c_2.a;
                case 103:
                    // Passes args[0] as the extra argument, or null when args is empty.
                    return ActionDispatcher.dispatch(context, value, bundle, args != null && args.length > 0 ? args[0] : null);
                case 105:
                    sendTargetedAction(context, coreTarget, StringResolver._se_v1("").intern(), bundle);
                    break;
                case 106:
                    EventReporter.getInstance().saveEvent(context, bundle);
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
            // Any throwable from a case, including failed unchecked casts, ends here as a warning,
            // and the method then returns null.
            Logger2.warn(tag, StringResolver._se_v1("").intern() + e);
        }

        return null;
    }

    /**
     * Callable used only by onEvent code 64, where a FutureTask runs it on queryThread. The code
     * field is unboxed in fetchMap; that caller checks it is a non-null Integer.
     */
    private class ConfigMapTask implements Callable {
        private Context context;
        private Integer code;

        public ConfigMapTask(Context context, Integer code) {
            this.context = context;
            this.code = code;
        }

        public Map<String, String> fetchMap() {
            return cn.jiguang.dy.b_2.b(this.context, this.code.intValue());
        }

        @Override
        public Object call() {
            // Returns the map so that FutureTask.get in code 64 can hand it back to the caller.
            return this.fetchMap();
        }
    }

    /**
     * Worker task created by onEvent code 31. It is an inner class, so it can reach the enclosing
     * instance's handleIntent.
     */
    class IntentMessageTask extends TaskCallback {
        private Context context;
        private Intent intent;
        private String actionName;

        public IntentMessageTask(Context context, Intent intent, String actionName) {
            this.context = context;
            this.actionName = actionName;
            this.intent = intent;
            // Names the task for the executor's TaskCallback base; the name is the same resolved
            // string for every instance.
            this.taskName = StringResolver._se_v1("").intern();
        }

        @Override
        public void runTask() {
            try {
                // ActionManager sees the intent before handleIntent does, and a throwable from
                // either is logged, so it never reaches the executor.
                ActionManager.getInstance().handleMessage(this.context, this.actionName, this.intent);
                JCoreEventHandler.this.handleIntent(this.context, this.intent);
            } catch (Throwable throwable) {
                String message = StringResolver._se_v1("").intern() + throwable.getMessage();
                Logger2.error(StringResolver._se_v1("").intern(), message);
            }

        }
    }
}
