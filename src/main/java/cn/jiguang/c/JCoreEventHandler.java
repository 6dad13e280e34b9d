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
import cn.jiguang.log2.d_2;
import cn.jiguang.report6.f_2;
import cn.jiguang.scheduler.e_2;
import cn.jiguang.by.c_2;
import cn.jiguang.appinfo3.g_2;
import cn.jiguang.appinfo3.h_2;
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
    private boolean stopRequested = false;
    public boolean enabled = false;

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

            return !TextUtils.isEmpty(packageName) ? cn.jiguang.f.a_2.b(context, packageName, flags) : cn.jiguang.f.a_2.a(context, flags);
        } else {
            return null;
        }
    }

    private static Bundle dispatchCommand(Context context, int command, Bundle bundle) {
        try {
            Bundle result = new Bundle();
            switch (command) {
                case 4096:
                    if (bundle != null) {
                        String value = cn.jiguang.bm.a_2.a(bundle, StringResolver._se_v1("").intern());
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
                    if (JCoreManager.isInternal()) {
                        JConstants.testAndroidQ();
                    }
                    break;
            }
        } catch (Throwable e) {
            String message = StringResolver._se_v1("").intern() + e;
            d_2.l(StringResolver._se_v1("").intern(), message);
        }

        return null;
    }

    public static Object queryInfo(Context context) {
        return e_2.a(context, StringResolver._se_v1("").intern(), null);
    }

    private Object queryData(Context context, String type, int code) throws RemoteException {
        boolean isCoreProcess = cn.jiguang.bm.d_2.b(context);
        Bundle result = new Bundle();
        result.putBoolean(StringResolver._se_v1("").intern(), isCoreProcess);
        String message = StringResolver._se_v1("").intern() + isCoreProcess;
        String tag = StringResolver._se_v1("").intern();
        d_2.c(tag, message);
        if (isCoreProcess) {
            Object data = e_2.a(context, StringResolver._se_v1("").intern(), null);
            d_2.c(tag, StringResolver._se_v1("").intern() + data);
            if (data instanceof JSONObject) {
                result.putString(StringResolver._se_v1("").intern(), data.toString());
            }
        } else {
            IDataShare dataShare = DataShare.getInstance(cn.jiguang.bm.d_2.a(context));
            if (dataShare != null) {
                Bundle request = new Bundle();
                request.putInt(StringResolver._se_v1("").intern(), code);
                if (type != null) {
                    request.putString(StringResolver._se_v1("").intern(), type);
                }

                result = dataShare.execute(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), request);
            }
        }

        d_2.c(tag, StringResolver._se_v1("").intern() + result);
        return result;
    }

    private void handleIntent(Context context, Intent intent) {
        String message = StringResolver._se_v1("").intern() + intent.getAction();
        String tag = StringResolver._se_v1("").intern();
        d_2.c(tag, message);
        e_2.a(context, StringResolver._se_v1("").intern(), intent);
        String action = intent.getAction();
        if (action == null) {
            d_2.i(tag, StringResolver._se_v1("").intern());
        } else if (action.equals(StringResolver._se_v1("").intern())) {
            d_2.f(tag, StringResolver._se_v1("").intern());
            cn.jiguang.a.a_2.a(context, true, 0L);
            String targetAction = StringResolver._se_v1("").intern();
            sendTargetedAction(context, StringResolver._se_v1("").intern(), targetAction, null);
        } else if (action.equals(StringResolver._se_v1("").intern())) {
            cn.jiguang.a.a_2.a(context, false, 0L);
        } else if (action.equalsIgnoreCase(StringResolver._se_v1("").intern())) {
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(StringResolver._se_v1("").intern());
            if (networkInfo == null) {
                d_2.i(tag, StringResolver._se_v1("").intern());
                return;
            }

            d_2.c(tag, StringResolver._se_v1("").intern() + networkInfo.toString());
            if (2 == networkInfo.getType() || 3 == networkInfo.getType()) {
                d_2.c(tag, StringResolver._se_v1("").intern());
                return;
            }

            boolean noConnectivity = intent.getBooleanExtra(StringResolver._se_v1("").intern(), false);
            Bundle extras = intent.getExtras();
            if (extras == null) {
                extras = new Bundle();
            }

            String connectedKey = StringResolver._se_v1("").intern();
            if (noConnectivity) {
                d_2.c(tag, StringResolver._se_v1("").intern());
                extras.putBoolean(connectedKey, false);
            } else {
                try {
                    if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
                        d_2.c(tag, StringResolver._se_v1("").intern());
                        extras.putBoolean(connectedKey, true);
                    } else if (NetworkInfo.State.DISCONNECTED == networkInfo.getState()) {
                        d_2.c(tag, StringResolver._se_v1("").intern());
                        extras.putBoolean(connectedKey, false);
                    } else {
                        d_2.c(tag, StringResolver._se_v1("").intern() + networkInfo.getState() + StringResolver._se_v1("").intern());
                    }
                } catch (Throwable throwable) {
                    extras.putBoolean(connectedKey, cn.jiguang.f.a_2.d(context));
                }
            }

            cn.jiguang.a.a_2.a(context, StringResolver._se_v1("").intern(), extras);
        } else if (action.equals(StringResolver._se_v1("").intern()) || action.equals(StringResolver._se_v1("").intern())) {
            PowerManager powerManager = (PowerManager) context.getSystemService(StringResolver._se_v1("").intern());
            if (powerManager != null) {
                boolean state = true;

                try {
                    Class powerManagerClass = Class.forName(StringResolver._se_v1("").intern());
                    // Query the power state reflectively; a missing method counts as true
                    if (action.equals(StringResolver._se_v1("").intern())) {
                        Method stateMethod = powerManagerClass.getDeclaredMethod(StringResolver._se_v1("").intern());
                        if (stateMethod == null) {
                            state = true;
                        } else {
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
                        d_2.c(tag, StringResolver._se_v1("").intern());
                        cn.jiguang.a.a_2.a(context, true, 0L);
                    }
                } catch (Throwable throwable) {
                    d_2.l(tag, StringResolver._se_v1("").intern() + throwable);
                }
            }
        } else if (action.equals(StringResolver._se_v1("").intern())) {
            boolean showToast = intent.getBooleanExtra(StringResolver._se_v1("").intern(), false);
            if (showToast) {
                String text = intent.getStringExtra(StringResolver._se_v1("").intern());
                if (!TextUtils.isEmpty(text)) {
                    Toast toast = Toast.makeText(context, text, 0);

                    try {
                        View toastView = toast.getView();
                        if (toastView instanceof LinearLayout) {
                            LinearLayout layout = (LinearLayout) toastView;
                            View child = layout.getChildAt(0);
                            if (child instanceof TextView) {
                                TextView textView = (TextView) child;
                                if (!g_2.a(text)) {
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

    private static void applyRemoteConfig(Context context, Bundle config) {
        String statusFlagKey = StringResolver._se_v1("").intern();
        String secondPrefKey = StringResolver._se_v1("").intern();
        String firstPrefKey = StringResolver._se_v1("").intern();
        String tag = StringResolver._se_v1("").intern();
        if (config != null && !config.isEmpty()) {
            try {
                d_2.c(tag, StringResolver._se_v1("").intern());

                int value;
                // Heartbeat interval is clamped to 30..86400
                try {
                    value = config.getInt(StringResolver._se_v1("").intern(), JConstants.DEFAULT_HEARTBEAT_INTERVAL);
                    if (value < 30) {
                        value = 30;
                    } else if (value > 86400) {
                        value = 86400;
                    }

                    JConstants.DEFAULT_HEARTBEAT_INTERVAL = value;
                    d_2.c(tag, StringResolver._se_v1("").intern() + value);
                } catch (Throwable ignored) {
                }

                // Alarm delay is at most 86400 and at least the heartbeat interval plus 5
                try {
                    value = config.getInt(StringResolver._se_v1("").intern(), JConstants.DEFAULT_ALARM_DELAY);
                    if (value > 86400) {
                        value = 86400;
                    }

                    if (value < JConstants.DEFAULT_HEARTBEAT_INTERVAL + 5) {
                        value = JConstants.DEFAULT_HEARTBEAT_INTERVAL + 5;
                    }

                    JConstants.DEFAULT_ALARM_DELAY = value;
                    d_2.c(tag, StringResolver._se_v1("").intern() + value);
                } catch (Throwable ignored) {
                }

                byte algorithm = (byte) config.getInt(StringResolver._se_v1("").intern(), -1);
                if (algorithm >= 0) {
                    JConstants.tcpAlgorithm = algorithm;
                    d_2.c(tag, StringResolver._se_v1("").intern() + algorithm);
                }

                if (config.containsKey(statusFlagKey)) {
                    f_2.d = config.getBoolean(statusFlagKey);
                }

                String prefsName;
                if (config.containsKey(firstPrefKey)) {
                    boolean firstValue = config.getBoolean(firstPrefKey);
                    prefsName = StringResolver._se_v1("").intern();
                    context.getSharedPreferences(prefsName, 0).edit().putBoolean(firstPrefKey, firstValue).apply();
                }

                if (config.containsKey(secondPrefKey)) {
                    boolean secondValue = config.getBoolean(secondPrefKey);
                    prefsName = StringResolver._se_v1("").intern();
                    context.getSharedPreferences(prefsName, 0).edit().putBoolean(secondPrefKey, secondValue).apply();
                }

                value = config.getInt(StringResolver._se_v1("").intern(), -1);
                c_2.a(value);
                if (value == 2 || value == 3) {
                    f_2.f = false;
                } else if (value == 0 || value == 1) {
                    f_2.f = true;
                }

            } catch (Throwable e) {
            }
        }
    }

    private static void saveString(Context context, String value) {
        cn.jiguang.bm.a_2.a(context, value);
    }

    public static void reportStats(Context context, String name, int first, int second, int third) {
        Bundle bundle = new Bundle();
        bundle.putString(StringResolver._se_v1("").intern(), name);
        bundle.putInt(StringResolver._se_v1("").intern(), first);
        bundle.putInt(StringResolver._se_v1("").intern(), second);
        bundle.putInt(StringResolver._se_v1("").intern(), third);
        e_2.a(context, StringResolver._se_v1("").intern(), bundle);
    }

    public static void dispatchAction(Context context, String action, Bundle bundle) {
        cn.jiguang.a.a_2.a(context, action, bundle);
    }

    private static void sendActionWithName(Context context, String name, Bundle bundle, String action) {
        if (bundle != null) {
            bundle.putString(StringResolver._se_v1("").intern(), name);
            cn.jiguang.a.a_2.a(context, action, bundle);
        }
    }

    public static void sendTargetedAction(Context context, String target, String action, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }

        String message = StringResolver._se_v1("").intern() + action;
        d_2.d(StringResolver._se_v1("").intern(), message);
        bundle.putString(StringResolver._se_v1("").intern(), target);
        bundle.putString(StringResolver._se_v1("").intern(), action);
        cn.jiguang.a.a_2.a(context, StringResolver._se_v1("").intern(), bundle);
    }

    public static void sendBooleanAction(Context context, boolean value) {
        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean(StringResolver._se_v1("").intern(), value);
            dispatchAction(context, StringResolver._se_v1("").intern(), bundle);
        } catch (Throwable e) {
            String message = StringResolver._se_v1("").intern() + e;
            d_2.j(StringResolver._se_v1("").intern(), message);
        }
    }

    public static void acceptBundle(Bundle bundle) {
    }

    private static void printEvent(String type, String action, boolean flag, int level, String message, Throwable error) {
        cn.jiguang.bq.b_2.a(type, action, flag, level, message, error);
    }

    private Object queryBundle(Context context, String type, int code) throws RemoteException {
        boolean isCoreProcess = cn.jiguang.bm.d_2.b(context);
        Bundle result = new Bundle();
        String processKey = StringResolver._se_v1("").intern();
        result.putBoolean(processKey, isCoreProcess);
        String message = StringResolver._se_v1("").intern() + isCoreProcess;
        String tag = StringResolver._se_v1("").intern();
        d_2.c(tag, message);
        if (isCoreProcess) {
            Object data = e_2.a(context, StringResolver._se_v1("").intern(), null);
            if (data instanceof Bundle) {
                result = (Bundle) data;
                result.putBoolean(processKey, true);
            }
        } else {
            IDataShare dataShare = DataShare.getInstance(cn.jiguang.bm.d_2.a(context));
            if (dataShare != null) {
                Bundle request = new Bundle();
                request.putInt(StringResolver._se_v1("").intern(), code);
                if (type != null) {
                    request.putString(StringResolver._se_v1("").intern(), type);
                }

                result = dataShare.execute(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), request);
            }
        }

        d_2.c(tag, StringResolver._se_v1("").intern() + result);
        return result;
    }

    private static void sendSimpleAction(Context context, String type) {
        Bundle bundle = new Bundle();
        bundle.putString(StringResolver._se_v1("").intern(), type);
        cn.jiguang.a.a_2.a(context, StringResolver._se_v1("").intern(), bundle);
    }

    public static Pair<String, Long> getCachedPair(Context context) {
        return cn.jiguang.bm.a_2.d(context);
    }

    private static void sendEmptyAction(Context context, String type) {
        Bundle bundle = new Bundle();
        bundle.putString(StringResolver._se_v1("").intern(), type);
        cn.jiguang.a.a_2.a(context, StringResolver._se_v1("").intern(), bundle);
    }

    private static void handleBooleanAction(Context context, String type, Bundle bundle) {
        String tag = StringResolver._se_v1("").intern();
        if (bundle != null) {
            try {
                boolean value = bundle.getBoolean(StringResolver._se_v1("").intern());
                d_2.c(tag, StringResolver._se_v1("").intern() + value);
                if (value) {
                    sendSimpleAction(context, type);
                    cn.jiguang.cb.b_2.a().b(8000);
                } else {
                    sendEmptyAction(context, type);
                }
            } catch (Throwable e) {
                String message = StringResolver._se_v1("").intern() + e.getMessage();
                d_2.i(tag, message);
            }

        }
    }

    private static void sendConnectivityState(Context context, String type, Bundle bundle) {
        String tag = StringResolver._se_v1("").intern();

        try {
            if (bundle != null) {
                boolean value = bundle.getBoolean(StringResolver._se_v1("").intern());
                d_2.c(tag, StringResolver._se_v1("").intern() + value);
            }

            h_2.a();
            Intent intent = new Intent();
            intent.setAction(StringResolver._se_v1("").intern());
            if (context != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(StringResolver._se_v1("").intern());
                if (connectivityManager != null) {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo != null) {
                        intent.putExtra(StringResolver._se_v1("").intern(), activeNetworkInfo);
                        d_2.c(tag, StringResolver._se_v1("").intern() + activeNetworkInfo.isAvailable() + StringResolver._se_v1("").intern() + activeNetworkInfo.getType());
                    }
                }
            }

            ActionManager.getInstance().handleMessage(context, type, intent);
            cn.jiguang.a.a_2.a(context, StringResolver._se_v1("").intern(), bundle);
        } catch (Throwable e) {
            String message = StringResolver._se_v1("").intern() + e.getMessage();
            d_2.i(tag, message);
        }

    }

    public void applyEnabled(Context context, boolean enabled, int mode) {
        String message = StringResolver._se_v1("").intern() + enabled + StringResolver._se_v1("").intern() + mode;
        d_2.c(StringResolver._se_v1("").intern(), message);
        this.enabled = enabled;
        cn.jiguang.bt.b_2.a = enabled;
        Bundle bundle = new Bundle();
        bundle.putBoolean(StringResolver._se_v1("").intern(), this.enabled);
        bundle.putInt(StringResolver._se_v1("").intern(), mode);
        cn.jiguang.a.a_2.a(context, StringResolver._se_v1("").intern(), bundle);
        if (this.enabled) {
            cn.jiguang.bo.b_2.a(context, 3);
        } else {
            this.stopRequested = true;
            cn.jiguang.bo.b_2.a(context);
        }

    }

    public void sendDirectAction(Context context, String action, Bundle bundle) {
        cn.jiguang.a.a_2.b(context, action, bundle);
    }

    public boolean isSdkEnabled(Context context) {
        String resultKey = StringResolver._se_v1("").intern();

        try {
            String processName = cn.jiguang.bm.d_2.a(context);
            Bundle result = cn.jiguang.bm.e_2.a().a(context, StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), null, processName);
            return result != null && result.containsKey(resultKey) ? result.getBoolean(resultKey) : cn.jiguang.bx.h_2.a().d();
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public Bundle directHandle(Context ctx, String action, String target, Bundle payload) {
        return cn.jiguang.bm.e_2.a().b(ctx, action, target, payload);
    }

    @Override
    public Object onCommonMethod(Context context, String method, Object arg) {
        return e_2.a(context, method, arg);
    }

    // Dispatches a core event by its numeric code
    @Override
    public Object onEvent(Context context, String type, int code, String value, Bundle bundle, Object... args) {
        String countryKey = StringResolver._se_v1("").intern();
        String tag = StringResolver._se_v1("").intern();

        try {
            if (cn.jiguang.bm.f_2.a()) {
                return code == 82 ? Boolean.TRUE : null;
            }

            if (code != 18 && code != 13 && cn.jiguang.bm.g_2.a()) {
                return null;
            }

            context = JConstants.getAppContext(context);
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
                    return cn.jiguang.d.a_2.b(context);
                case 5:
                    return cn.jiguang.d.a_2.d(context);
                case 6:
                    return cn.jiguang.d.a_2.g(context);
                case 7:
                    return cn.jiguang.d.a_2.e(context);
                case 8:
                    return cn.jiguang.d.a_2.h(context);
                case 9:
                    saveString(context, value);
                    break;
                case 10:
                    dispatchAction(context, value, bundle);
                    cn.jiguang.b.c_2.a(context);
                    break;
                case 11:
                    if (args != null && args.length > 0 && args[0] instanceof Runnable) {
                        String threadName = defaultThread;
                        if (TextUtils.isEmpty(type) || !type.toLowerCase().equals(coreType)) {
                            threadName = Arrays.asList(ignoredActions).contains(value) ? mappedThread : value;
                        }

                        cn.jiguang.cl.d_2.a(threadName, (Runnable) args[0]);
                    }
                    break;
                case 12:
                    if (args != null && args.length > 0 && args[0] instanceof Runnable) {
                        String threadName = secondaryThread;
                        if (!TextUtils.isEmpty(type) && type.toLowerCase().equals(coreType)) {
                            threadName = defaultThread;
                        }

                        cn.jiguang.cl.d_2.a(threadName, (Runnable) args[0]);
                    }
                    break;
                case 14:
                    Object eventArg = null;
                    if (args != null && args.length > 0) {
                        eventArg = args[0];
                    }

                    f_2.a(context, type, eventArg);
                    break;
                case 15:
                    if (args != null && args.length > 1 && args[1] instanceof ReportCallBack) {
                        f_2.a(context, (JSONObject) args[0], (ReportCallBack) args[1]);
                    }
                    break;
                case 16:
                    sendActionWithName(context, type, bundle, StringResolver._se_v1("").intern());
                    break;
                case 17:
                    sendActionWithName(context, type, bundle, StringResolver._se_v1("").intern());
                    break;
                case 18:
                    if (args != null && args.length > 2) {
                        Throwable error = null;
                        if (args.length > 3 && args[3] instanceof Throwable) {
                            error = (Throwable) args[3];
                        }

                        printEvent(type, value, (Boolean) args[1], (Integer) args[0], (String) args[2], error);
                    }
                    break;
                case 19:
                    if (args != null && args.length > 0 && args[0] instanceof Long) {
                        return cn.jiguang.d.b_2.a(context, (Long) args[0]);
                    }

                    return cn.jiguang.d.b_2.b(context);
                case 20:
                    return cn.jiguang.d.a_2.f(context);
                case 21:
                    return cn.jiguang.d.b_2.a(context);
                case 22:
                    cn.jiguang.g.b_2.a(context, new cn.jiguang.g.a_2[]{((cn.jiguang.g.a_2) cn.jiguang.g.a_2.o()).a(value)});
                    break;
                case 23:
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
                        sendTargetedAction(context, coreTarget, StringResolver._se_v1("").intern(), null);
                    }
                    break;
                case 25:
                    return cn.jiguang.a.a_2.c;
                case 26:
                    if (args != null && args.length > 1 && args[0] instanceof JSONObject && (args[1] == null || args[1] instanceof String)) {
                        return cn.jiguang.d.a_2.a(context, (JSONObject) args[0], (String) args[1]);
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
                        return dispatchCommand(context, (Integer) args[0], bundle);
                    }
                    break;
                case 31:
                    if (args != null && args.length > 0 && args[0] instanceof Intent) {
                        cn.jiguang.cl.d_2.a(defaultThread, new JCoreEventHandler.IntentMessageTask(context, (Intent) args[0], type));
                    }
                    break;
                case 34:
                    return cn.jiguang.d.a_2.i(context);
                case 35:
                    if (args != null && args.length > 2 && args[0] instanceof Long && args[1] instanceof String && args[2] instanceof String) {
                        cn.jiguang.g.b_2.b(context,
                                cn.jiguang.g.a_2.c().a((Long) args[0]),
                                ((cn.jiguang.g.a_2) cn.jiguang.g.a_2.f()).a((String) args[1]),
                                ((cn.jiguang.g.a_2) cn.jiguang.g.a_2.d()).a((String) args[2]),
                                cn.jiguang.g.a_2.e().a(Long.valueOf(System.currentTimeMillis())));
                    }
                    break;
                case 36:
                    if (args != null && args.length > 0 && args[0] instanceof String) {
                        cn.jiguang.cm.c_2.a(context, (String) args[0]);
                    }
                    break;
                case 37:
                    if (args != null && args.length > 0 && args[0] instanceof Long) {
                        cn.jiguang.d.b_2.b(context, (Long) args[0]);
                    }
                    break;
                case 38:
                    cn.jiguang.g.b_2.a(context, StringResolver._se_v1("").intern());
                    break;
                case 39:
                    f_2.a(context, args != null ? args[0] : null);
                    break;
                case 40:
                    if (args != null && args.length > 1 && args[0] instanceof Boolean && args[1] instanceof Long) {
                        cn.jiguang.a.a_2.a(context, (Boolean) args[0], (Long) args[1]);
                    }
                    break;
                case 41:
                    if (args == null || args.length <= 1 || !(args[0] instanceof String) || !(args[1] instanceof JSONObject)) {
                        return null;
                    }

                    return f_2.a(context, (String) args[0], (JSONObject) args[1]);
                case 42:
                    if (args != null && args.length > 0 && args[0] instanceof String) {
                        return cn.jiguang.d.a_2.a(context, (String) args[0]);
                    }
                    break;
                case 43:
                    return cn.jiguang.d.a_2.a();
                case 44:
                    if (args != null && args.length > 1 && args[0] instanceof String && args[1] instanceof Long) {
                        cn.jiguang.g.b_2.a(context,
                                ((cn.jiguang.g.a_2) cn.jiguang.g.a_2.k()).a((String) args[0]),
                                cn.jiguang.g.a_2.l().a((Long) args[1]));
                    }
                    break;
                case 45:
                    return cn.jiguang.d.a_2.j(context);
                case 46:
                    return cn.jiguang.d.a_2.k(context);
                case 47:
                    return cn.jiguang.d.a_2.m(context);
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
                        cn.jiguang.g.b_2.a(context, new cn.jiguang.g.a_2[]{cn.jiguang.g.a_2.h().a((Integer) args[0])});
                    }
                    break;
                case 52:
                    acceptBundle(bundle);
                    break;
                case 53:
                    return cn.jiguang.bm.c_2.a().a(context);
                case 54:
                    if (args != null && args.length > 2) {
                        String name = (String) args[0];
                        int first = (Integer) args[1];
                        int second = (Integer) args[2];
                        Bundle statsBundle = new Bundle();
                        statsBundle.putString(StringResolver._se_v1("").intern(), name);
                        statsBundle.putInt(StringResolver._se_v1("").intern(), first);
                        statsBundle.putInt(StringResolver._se_v1("").intern(), second);
                        e_2.a(context, StringResolver._se_v1("").intern(), statsBundle);
                    }
                    break;
                case 55:
                    applyRemoteConfig(context, bundle);
                    break;
                case 56:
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
                        d_2.c(tag, StringResolver._se_v1("").intern() + args[0]);
                        cn.jiguang.g.b_2.a(context, new cn.jiguang.g.a_2[]{cn.jiguang.g.a_2.m().a((Integer) args[0])});
                    }
                    break;
                case 58:
                    return cn.jiguang.d.a_2.l(context);
                case 59:
                    sendActionWithName(context, type, bundle, StringResolver._se_v1("").intern());
                    break;
                case 60:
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
                    if (args != null && args.length > 7) {
                        f_2.a(context, (Integer) args[0], (JSONObject) args[1], (byte[]) args[2], (Integer) args[3], (File) args[4], (Set) args[5], (ReportCallBack) args[6], (String) args[7]);
                    }
                    break;
                case 62:
                    if (args != null && args.length > 0) {
                        String target = (String) args[0];
                        cn.jiguang.bm.e_2.a().a(context, target, value, bundle);
                    }
                    break;
                case 63:
                    if (args != null && args.length > 1) {
                        String target = (String) args[0];
                        String processName = (String) args[1];
                        return cn.jiguang.bm.e_2.a().a(context, target, value, bundle, processName);
                    }
                    break;
                case 64:
                    if (args != null && args.length == 1 && args[0] instanceof Integer) {
                        try {
                            FutureTask<Map<String, String>> task = new FutureTask<Map<String, String>>(new ConfigMapTask(context, (Integer) args[0]));
                            cn.jiguang.cl.d_2.a(queryThread, task);
                            return task.get(2L, TimeUnit.SECONDS);
                        } catch (TimeoutException exception) {
                            d_2.c(tag, StringResolver._se_v1("").intern());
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
                        if (JConstants.SDK_VERSION_INT < 250 && args[0] instanceof Boolean) {
                            enable = (Boolean) args[0];
                            d_2.c(tag, StringResolver._se_v1("").intern() + enable);
                            this.applyEnabled(context, enable, -1);
                        } else {
                            if (JConstants.SDK_VERSION_INT < 250) {
                                d_2.c(tag, StringResolver._se_v1("").intern());
                                return null;
                            }

                            if (!(args[0] instanceof Integer)) {
                                d_2.c(tag, StringResolver._se_v1("").intern());
                                return null;
                            }

                            int mode = (Integer) args[0];
                            d_2.c(tag, StringResolver._se_v1("").intern() + mode);
                            enable = mode != 0;
                            this.applyEnabled(context, enable, mode);
                        }

                        if (enable) {
                            cn.jiguang.a.a_2.a(context, false, 0L);
                            Bundle stateBundle = new Bundle();
                            stateBundle.putInt(stateKey, 1);
                            sendTargetedAction(context, coreTarget, stateAction, stateBundle);
                        } else {
                            f_2.a(context, (Object) null);
                            f_2.a(context, type, (Object) null);
                        }
                    }
                    break;
                case 67:
                    return this.isSdkEnabled(context);
                case 68:
                    return e_2.a(context, StringResolver._se_v1("").intern(), null);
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
                        e_2.a(context, StringResolver._se_v1("").intern(), bundle);
                    }
                    break;
                case 75:
                    if (args != null && args.length > 0 && args[0] instanceof Runnable) {
                        cn.jiguang.cl.d_2.a(defaultThread, (Runnable) args[0]);
                    }
                    break;
                case 76:
                    if (args != null && args.length > 0 && args[0] instanceof Runnable) {
                        cn.jiguang.cl.d_2.a(queryThread, (Runnable) args[0]);
                    }
                    break;
                case 77:
                    if (args != null && args.length > 0 && args[0] instanceof Runnable) {
                        cn.jiguang.cl.d_2.a(secondaryThread, (Runnable) args[0]);
                    }
                    break;
                case 78:
                    if (args != null && args.length > 0 && args[0] instanceof Runnable) {
                        cn.jiguang.cl.d_2.a(mappedThread, (Runnable) args[0]);
                    }
                    break;
                case 79:
                    if (args == null || args.length <= 1 || !(args[0] instanceof String) || !(args[1] instanceof String)) {
                        return null;
                    }

                    return cn.jiguang.f.c_2.a(context, (String) args[0], (String) args[1]);
                case 80:
                    sendConnectivityState(context, type, bundle);
                    break;
                case 81:
                    handleBooleanAction(context, type, bundle);
                    break;
                case 82:
                    return false;
                case 83:
                    if (args == null || args.length <= 1 || !(args[0] instanceof Runnable) || !(args[1] instanceof Integer)) {
                        return null;
                    }

                    cn.jiguang.cl.d_2.a(StringResolver._se_v1("").intern(), (Runnable) args[0], (Integer) args[1]);
                    break;
                case 84:
                case 85:
                    return "";
                case 86:
                    return cn.jiguang.bm.b_2.a(context);
                case 88:
                    if (args != null && args.length > 0 && JConstants.SDK_VERSION_INT > 284) {
                        cn.jiguang.bx.b_2.a().a(context, 20002, 0, (String) args[0]);
                    }
                    break;
                case 89:
                case 90:
                    return cn.jiguang.bo.b_2.a(context, value, bundle);
                case 91:
                    return this.queryBundle(context, type, code);
                case 92:
                    return cn.jiguang.a.a_2.b;
                case 93:
                    if (args == null || args.length < 2 || !(args[0] instanceof Thread) || !(args[1] instanceof Throwable)) {
                        return null;
                    }

                    cn.jiguang.cd.h_2.a().a((Thread) args[0], (Throwable) args[1]);
                    break;
                case 94:
                    return this.queryData(context, type, code);
                case 95:
                    return cn.jiguang.f.a_2.k(context);
                case 96:
                    if (args != null && args.length > 0 && args[0] instanceof Boolean) {
                        boolean enableValue = (Boolean) args[0];
                        d_2.d(tag, StringResolver._se_v1("").intern() + enableValue);
                        cn.jiguang.cm.a_2.a(enableValue);
                        sendBooleanAction(context, enableValue);
                    }
                    break;
                case 97:
                    ArrayList list = new ArrayList();
                    e_2.a(context, StringResolver._se_v1("").intern(), list);
                    return list;
                case 98:
                    return cn.jiguang.cm.a_2.a();
                case 99:
                    return getPackageInfo(context, args);
                case 100:
                    return cn.jiguang.bn.b_2.a(context, value, bundle, args);
                case 101:
                    return cn.jiguang.bn.a_2.a(context, StringResolver._se_v1("").intern(), null, null);
                case 102:
                    return cn.jiguang.cm.c_2.a;
                case 103:
                    return cn.jiguang.bn.a_2.a(context, value, bundle, args != null && args.length > 0 ? args[0] : null);
                case 105:
                    sendTargetedAction(context, coreTarget, StringResolver._se_v1("").intern(), bundle);
                    break;
                case 106:
                    cn.jiguang.cj.a_2.a().a(context, bundle);
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
            d_2.i(tag, StringResolver._se_v1("").intern() + e);
        }

        return null;
    }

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
            return this.fetchMap();
        }
    }

    class IntentMessageTask extends cn.jiguang.cl.b_2 {
        private Context context;
        private Intent intent;
        private String actionName;

        public IntentMessageTask(Context context, Intent intent, String actionName) {
            this.context = context;
            this.actionName = actionName;
            this.intent = intent;
            this.h = StringResolver._se_v1("").intern();
        }

        @Override
        public void a() {
            try {
                ActionManager.getInstance().handleMessage(this.context, this.actionName, this.intent);
                JCoreEventHandler.this.handleIntent(this.context, this.intent);
            } catch (Throwable throwable) {
                String message = StringResolver._se_v1("").intern() + throwable.getMessage();
                d_2.l(StringResolver._se_v1("").intern(), message);
            }

        }
    }
}
