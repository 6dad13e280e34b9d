/*
 * Bootstraps the SDK core for the app: dispatchAction checks the current process against a
 * configured service and queues an InitTask on an executor. The task applies a push on/off flag
 * from its extras, then either runs the full initCore sequence and forwards the action, or calls
 * initialize and sends the action on. initialize and initCore cache their outcome in static fields
 * under the class lock, so repeated calls reuse the cached value instead of re-running. initialize
 * also starts and binds a data-sharing service whose connection hands the binder to DataShare.
 * refreshSwitches turns stored log switches off once their shared expiry time has passed.
 */
package cn.jiguang.startup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.android.IDataShare;
import cn.jiguang.api.JCoreManager;
import cn.jiguang.appinfo.AppInfoHelper;
import cn.jiguang.appinfo.KeyValueStore;
import cn.jiguang.bm.c_2;
import cn.jiguang.appinfo.ServiceRouter;
import cn.jiguang.scheduler.ChannelManager;
import cn.jiguang.scheduler.SafeInvoker;
import cn.jiguang.scheduler.StoredValueChecker;
import cn.jiguang.codec.StringDecoder;
import cn.jiguang.report7.CrashHandler;
import cn.jiguang.report7.RemoteConfig;
import cn.jiguang.device5.ErrorMessages;
import cn.jiguang.report8.EventReporter;
import cn.jiguang.internal.JConstants;
import cn.jiguang.internal.JCoreInternalHelper;
import cn.jiguang.log.LogCleaner;
import cn.jiguang.log2.LogFile;
import cn.jiguang.log2.Logger2;
import cn.jiguang.by.NetworkChangeListener;
import cn.jiguang.dy.ReportCallbacks;
import cn.jiguang.prefs.PrefEntry;
import cn.jiguang.prefs.ActionDispatcher;
import cn.jiguang.process.ProcessInitializer;
import cn.jiguang.push.PushSwitch;
import cn.jiguang.receiver.ReceiverHelper;
import cn.jiguang.core2.ReportHelper;
import cn.jiguang.service.ServiceManager;
import cn.jiguang.executor.ExecutorManager;
import cn.jiguang.executor.TaskCallback;
import cn.jiguang.appinfo3.DateUtils;
import cn.jiguang.appinfo3.PackageHelper;
import cn.jpush.android.service.DataShare;
import cn.jpush.android.service.JCommonService;
import cn.jpush.android.service.PushReceiver;

import java.util.Date;

public class CoreBootstrap {
    /**
     * Suffix appended to the package name in registerReceivers; the combined string is passed with
     * both intent filters to ReceiverHelper.registerReceiver.
     */
    public static String channelName = "";
    /**
     * Only concatenated into the startup log lines written by initialize and initCore.
     */
    public static String sdkTag = "";
    public static int defaultCode = 400;
    public static String defaultTag = "";
    /**
     * Tri-state cache: null until initialize gets past its null-context check, then TRUE or FALSE,
     * returned unchanged by every later call.
     */
    public static Boolean initialized;
    /**
     * Null until initCore passes its checks; 0 after a full run, -1 after a requirements failure.
     * App key failures and a null context leave it null, so those calls are retried next time.
     */
    public static Integer initResult;
    /**
     * Set true by refreshSwitches while the file log switch is on and unexpired; nothing here sets
     * it back to false.
     */
    public static boolean debugLogEnabled;
    public static final Date startDate = DateUtils.currentDate();
    public static final String emptyDecoded = StringDecoder.decode(new byte[]{});
    /**
     * Connection passed to bindService in bindDataService; it is static, so every bind in the
     * process shares this single callback object.
     */
    private static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            String message = StringResolver._se_v1("").intern() + name;
            String tag = StringResolver._se_v1("").intern();
            Logger2.debug(tag, message);
            Logger2.info(tag, StringResolver._se_v1("").intern());
            try {
                // Wraps the binder as IDataShare and registers it with the current process name;
                // any failure is logged rather than thrown out of the platform callback.
                DataShare.init(IDataShare.Stub.asInterface(service), ServiceRouter.getProcessName(JConstants.getAppContext(null)));
                Context appContext = JConstants.mApplicationContext;
                // The application context is stored by initialize or initCore; if the connection
                // arrives before either has run, JCoreManager.init is skipped for this connection.
                if (appContext != null) {
                    JCoreManager.init(appContext);
                }
            } catch (Throwable th) {
                Logger2.error(tag, StringResolver._se_v1("").intern() + th);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            String message = StringResolver._se_v1("").intern() + name;
            Logger2.debug(StringResolver._se_v1("").intern(), message);
        }
    };

    /**
     * Executor job carrying one dispatched action. Its fields are mutable because runTask may
     * replace the action and rebuild the extras before passing them on.
     */
    static class InitTask extends TaskCallback {
        Context context;
        /**
         * True when queued by submitTask, which takes the full initCore path; false when
         * dispatchAction queues it from the main package process, which only initializes and
         * sends.
         */
        boolean immediatelyInit;
        String action;
        Bundle extras;

        InitTask(Context context, boolean immediatelyInit, String str, Bundle bundle) {
            this.context = context;
            this.immediatelyInit = immediatelyInit;
            this.action = str;
            this.extras = bundle;
            this.taskName = StringResolver._se_v1("").intern();
        }

        /**
         * Changes the global push switch only when the bundle actually contains the key, so a null
         * bundle or one without the key leaves the current state alone.
         */
        private void applyPushState(Bundle bundle) {
            if (bundle != null) {
                String key = StringResolver._se_v1("").intern();
                if (bundle.containsKey(key)) {
                    boolean state = bundle.getBoolean(key, true);
                    String message = StringResolver._se_v1("").intern() + state;
                    Logger2.debug(StringResolver._se_v1("").intern(), message);
                    PushSwitch.setEnabled(state);
                }
            }
        }

        /**
         * Inverse of applyPushState: stamps the current switch into the outgoing extras, creating
         * a bundle if none was given, so the receiving side sees the same state.
         */
        private Bundle withPushState(Bundle bundle) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putBoolean(StringResolver._se_v1("").intern(), PushSwitch.isEnabled());
            return bundle;
        }

        @Override
        public void runTask() {
            String tag = StringResolver._se_v1("").intern();
            try {
                Logger2.debug(tag, StringResolver._se_v1("").intern() + this.action);
                Logger2.debug(tag, StringResolver._se_v1("").intern() + this.immediatelyInit);
                // Applied before the check below, so extras that turn push on or off take effect
                // for this same task.
                applyPushState(this.extras);
                Logger2.debug(tag, StringResolver._se_v1("").intern() + PushSwitch.isEnabled());
                // With push disabled the task only logs and ends; no initialization or forwarding
                // happens.
                if (!PushSwitch.isEnabled()) {
                    Logger2.error(tag, StringResolver._se_v1("").intern());
                } else if (this.immediatelyInit) {
                    // Init-request branch: reports event 2001 with status 1, records that init was
                    // called, then validates the app key carried in the extras before any core
                    // setup.
                    if (this.action.equals(StringResolver._se_v1("").intern())) {
                        ChannelManager.getInstance().onEvent(this.context, 2001, 1, "");
                        ActionDispatcher.write(this.context, new PrefEntry[]{PrefEntry.initCalled().setValue(Boolean.TRUE)});
                        String string = this.extras.getString(StringResolver._se_v1("").intern());
                        // A missing key reports 10003 and stops. A key that differs from a
                        // non-empty stored one reports 10002: stored "A", extras "B" fails, while
                        // an empty stored key accepts "B".
                        if (TextUtils.isEmpty(string)) {
                            ChannelManager.getInstance().onEvent(this.context, 0, 10003, ErrorMessages.getErrorMessage(10003));
                            return;
                        }
                        String initAppKey = AppInfoHelper.initAppKey(this.context);
                        if (!TextUtils.isEmpty(initAppKey) && !initAppKey.equals(string)) {
                            ChannelManager.getInstance().onEvent(this.context, 0, 10002, ErrorMessages.getErrorMessage(10002));
                            return;
                        }
                        PackageHelper.cancelNotification(this.context);
                        // The global app key is set only after both checks pass.
                        JConstants.APP_KEY = string;
                        String nextAction;
                        // The stored-value check picks the follow-up action that replaces the
                        // original one. When it returns false and a registration id already
                        // exists, that id is reported with event 2001, status 0, first.
                        if (StoredValueChecker.checkAndStore(this.context)) {
                            nextAction = StringResolver._se_v1("").intern();
                        } else {
                            String regId = ReportHelper.getRegId(this.context);
                            if (!TextUtils.isEmpty(regId)) {
                                ChannelManager.getInstance().onEvent(this.context, 2001, 0, regId);
                            }
                            nextAction = StringResolver._se_v1("").intern();
                        }
                        this.action = nextAction;
                    } else if (this.action.equals(StringResolver._se_v1("").intern())) {
                        ChannelManager.getInstance().onEvent(this.context, 2000, 0, StringResolver._se_v1("").intern());
                    } else if (this.action.equals(StringResolver._se_v1("").intern())) {
                        KeyValueStore.initialize(this.context);
                    }
                    // Outcome handling: 0 forwards the (possibly replaced) action; a positive code
                    // is reported as event 2002 with its message; a negative value such as the
                    // cached -1 does nothing.
                    int initCore = CoreBootstrap.initCore(this.context);
                    if (initCore == 0) {
                        ServiceRouter.getInstance().forwardAction(this.context, this.action, this.extras);
                    } else if (initCore > 0) {
                        ChannelManager.getInstance().onEvent(this.context, 2002, initCore, ErrorMessages.getErrorMessage(initCore));
                    }
                } else if (CoreBootstrap.initialize(this.context)) {
                    this.extras = withPushState(this.extras);
                    ServiceRouter.getInstance().sendAction(this.context, this.action, this.extras);
                }
            } catch (Throwable th) {
                Logger2.error(tag, StringResolver._se_v1("").intern() + th.getMessage());
            }
        }
    }

    /**
     * Routing depends on the configured service name and process. With package "p" and a service
     * in process "p:remote": the "p" process queues a non-immediate task, "p:remote" calls
     * submitTask, and any other process drops the action. With no service configured, only the
     * main package process proceeds.
     */
    public static void dispatchAction(Context context, String str, Bundle bundle) {
        String prefix = StringResolver._se_v1("").intern();
        String tag = StringResolver._se_v1("").intern();
        try {
            String serviceName = ServiceRouter.getServiceName(context);
            Logger2.debug(tag, StringResolver._se_v1("").intern() + serviceName);
            // When any of the three feature flags is set, a service declaration is mandatory;
            // without one the action is dropped with an error naming the required service class.
            if ((c_2.getInstance().getFeatureAvailable2() || c_2.getInstance().getFeatureAvailable1() || c_2.getInstance().getFeatureAvailable5()) && TextUtils.isEmpty(serviceName)) {
                Logger2.errorFilePrefixed(tag, StringResolver._se_v1("").intern() + JCommonService.class.getCanonicalName() + StringResolver._se_v1("").intern());
                return;
            }
            String processName = PackageHelper.getProcessName(context);
            Logger2.debug(tag, prefix + processName);
            if (TextUtils.isEmpty(serviceName)) {
                if (!context.getPackageName().equals(processName)) {
                    return;
                }
            } else {
                // Class.forName throws if the named service class is absent; that ends in the
                // catch below as a warning, and the action is dropped.
                String serviceProcessName = PackageHelper.getServiceProcessName(context, Class.forName(serviceName));
                Logger2.debug(tag, prefix + processName + StringResolver._se_v1("").intern() + serviceProcessName);
                if (!TextUtils.isEmpty(serviceName) && context.getPackageName().equals(processName)) {
                    ExecutorManager.execute(StringResolver._se_v1("").intern(), new InitTask(context, false, str, bundle));
                    return;
                } else if (TextUtils.isEmpty(processName) || !processName.equals(serviceProcessName)) {
                    return;
                }
            }
            submitTask(context, str, bundle);
        } catch (Throwable th) {
            Logger2.warn(tag, StringResolver._se_v1("").intern() + th.getMessage());
        }
    }

    /**
     * Packs the flag and value under two keys and sends them as a fixed action through
     * dispatchAction, so they pass the same process routing.
     */
    public static void dispatchStatus(Context context, boolean flag, long value) {
        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean(StringResolver._se_v1("").intern(), flag);
            bundle.putLong(StringResolver._se_v1("").intern(), value);
            dispatchAction(context, StringResolver._se_v1("").intern(), bundle);
        } catch (Throwable th) {
            String message = StringResolver._se_v1("").intern() + th;
            Logger2.warnFile(StringResolver._se_v1("").intern(), message);
        }
    }

    public static boolean hasDependency() {
        // Touches the callback class; the result is true either way.
        try {
            int count = ReportCallbacks.count;
        } catch (Throwable unused) {
        }
        return true;
    }

    /**
     * Order: refresh log switches, store the application context, log. Then either cache FALSE
     * when a required service is missing, or start the service manager, remote config and data
     * service, bind it, init the process and cache TRUE. A null context returns false without
     * caching, so a later call can still succeed.
     */
    public static synchronized boolean initialize(Context context) {
        synchronized (CoreBootstrap.class) {
            Boolean bool = initialized;
            if (bool != null) {
                return bool.booleanValue();
            } else if (context == null) {
                Logger2.errorFile(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
                return false;
            } else {
                refreshSwitches(context);
                JConstants.mApplicationContext = context.getApplicationContext();
                Logger2.infoFilePrefixed(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + sdkTag + StringResolver._se_v1("").intern() + "" + StringResolver._se_v1("").intern() + StringResolver._se_v1("").intern());
                Context applicationContext = context.getApplicationContext();
                c_2.getInstance();
                String serviceName = ServiceRouter.getServiceName(applicationContext);
                if ((c_2.getInstance().getFeatureAvailable2() || c_2.getInstance().getFeatureAvailable1() || c_2.getInstance().getFeatureAvailable5()) && TextUtils.isEmpty(serviceName)) {
                    Boolean bool2 = Boolean.FALSE;
                    // Cached FALSE is permanent for the process; later calls return it without
                    // rechecking the service declaration.
                    initialized = bool2;
                    Logger2.errorFilePrefixed(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + JCommonService.class.getCanonicalName() + StringResolver._se_v1("").intern());
                    return bool2.booleanValue();
                }
                ServiceManager.getInstance().start();
                RemoteConfig.initialize(applicationContext);
                // Started before binding so the service is running independently of the binding
                // made next.
                startDataService(applicationContext);
                bindDataService(applicationContext);
                ProcessInitializer.init(applicationContext);
                Boolean bool3 = Boolean.TRUE;
                initialized = bool3;
                return bool3.booleanValue();
            }
        }
    }

    /**
     * Skips when no service is configured or DataShare already reports a binding in progress. Flag
     * 1 is Context.BIND_AUTO_CREATE. A successful bind marks the binding so repeated calls do not
     * bind twice.
     */
    private static void bindDataService(Context context) {
        String serviceName = ServiceRouter.getServiceName(context);
        String tag = StringResolver._se_v1("").intern();
        if (TextUtils.isEmpty(serviceName)) {
            Logger2.info(tag, StringResolver._se_v1("").intern());
            return;
        }
        if (DataShare.isBinding()) {
            Logger2.debug(tag, StringResolver._se_v1("").intern());
            return;
        }
        String str;
        try {
            Intent intent = new Intent();
            intent.setClass(context, Class.forName(serviceName));
            if (context.bindService(intent, serviceConnection, 1)) {
                Logger2.verbose(tag, StringResolver._se_v1("").intern());
                DataShare.setBinding();
                return;
            }
            Logger2.verbose(tag, StringResolver._se_v1("").intern());
            return;
        } catch (SecurityException unused) {
            str = StringResolver._se_v1("").intern();
        } catch (Throwable th) {
            str = StringResolver._se_v1("").intern() + th;
        }
        Logger2.warnFile(tag, str);
    }

    /**
     * Checks run in order: null context (1000, not cached), app key (code returned, not cached),
     * requirements (-1 cached). Then receivers, remote config, crash resend, service bind and
     * network listener are set up, and 0 is cached.
     */
    public static synchronized int initCore(Context context) {
        synchronized (CoreBootstrap.class) {
            Integer num = initResult;
            if (num != null) {
                return num.intValue();
            } else if (context == null) {
                Logger2.errorFile(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
                return 1000;
            } else {
                refreshSwitches(context);
                Logger2.infoFilePrefixed(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + sdkTag + StringResolver._se_v1("").intern() + "" + StringResolver._se_v1("").intern() + StringResolver._se_v1("").intern());
                JConstants.mApplicationContext = context.getApplicationContext();
                Context applicationContext = context.getApplicationContext();
                int checkAppKey = AppInfoHelper.checkAppKey(applicationContext);
                if (checkAppKey != 0) {
                    return checkAppKey;
                }
                int checkRequirements = AppInfoHelper.checkRequirements(applicationContext);
                if (checkRequirements != 0) {
                    // The first caller gets the real code, but later callers get the cached -1.
                    // With code 5: the first InitTask reports event 2002 with 5, and later tasks
                    // see -1 and report nothing.
                    initResult = -1;
                    return checkRequirements;
                }
                if (hasDependency()) {
                    try {
                        // A failure to emit this event is only logged and does not stop
                        // initialization.
                        JCoreInternalHelper.getInstance().onEvent(applicationContext, StringResolver._se_v1("").intern(), 65, true, "", null, 1);
                    } catch (Throwable unused) {
                        Logger2.warn(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
                    }
                }
                c_2.getInstance();
                try {
                    JConstants.isCallInit.set(true);
                } catch (Throwable unused2) {
                }
                registerReceivers(applicationContext);
                // Cached before the remaining steps, so later calls return 0 even if one of the
                // following steps throws out of this call.
                initResult = 0;
                RemoteConfig.initialize(applicationContext);
                CrashHandler.getInstance().resend(applicationContext);
                ServiceManager.getInstance().bind(applicationContext);
                SafeInvoker.invoke(applicationContext, StringResolver._se_v1("").intern(), null);
                // On API 28 and above a network listener is registered here; below 28,
                // registerReceivers instead adds a third action to its first filter.
                if (Build.VERSION.SDK_INT >= 28) {
                    NetworkChangeListener.getInstance().register(applicationContext);
                }
                // Log cleanup runs unless the stored skip flag is true.
                if (!ActionDispatcher.read(applicationContext, PrefEntry.skipLogCleanup()).booleanValue()) {
                    LogCleaner.cleanup(applicationContext);
                }
                EventReporter.getInstance().reportCachedEvents(applicationContext);
                return initResult.intValue();
            }
        }
    }

    /**
     * Reconciles stored log switches with the shared expiry time. If reading the file switch
     * throws, nothing changes. Example: expiry 1000, now 1500, switch 1: the switch is written
     * back to 0 and log files are cleared. At now 900 debug logging is enabled instead.
     */
    public static void refreshSwitches(Context context) {
        if (context == null) {
            return;
        }
        String message = StringResolver._se_v1("").intern();
        String tag = StringResolver._se_v1("").intern();
        Logger2.debug(tag, message);
        int fileLogSwitch;
        try {
            fileLogSwitch = ActionDispatcher.read(context, PrefEntry.fileLogSwitch()).intValue();
        } catch (Throwable unused) {
            return;
        }
        String expiredMessage = StringResolver._se_v1("").intern();
        String activeMessage = StringResolver._se_v1("").intern();
        String taskName = StringResolver._se_v1("").intern();
        try {
            if (fileLogSwitch == 1) {
                if (System.currentTimeMillis() <= ActionDispatcher.read(context, PrefEntry.logSwitchExpireTime()).longValue()) {
                    Logger2.debug(tag, activeMessage);
                    debugLogEnabled = true;
                } else {
                    ActionDispatcher.write(context, new PrefEntry[]{PrefEntry.fileLogSwitch().setValue(Integer.valueOf(0))});
                    Logger2.debug(tag, expiredMessage);
                    // File clearing is queued on the executor, so the caller's thread never does
                    // file work.
                    ExecutorManager.execute(taskName, new TaskCallback() {
                        @Override
                        public void runTask() {
                            LogFile.clearFiles();
                        }
                    });
                }
            } else {
                Logger2.debug(tag, StringResolver._se_v1("").intern());
                ExecutorManager.execute(taskName, new TaskCallback() {
                    @Override
                    public void runTask() {
                        LogFile.clearFiles();
                    }
                });
            }
            // The print-all switch uses the same expiry preference as the file switch, so both
            // lapse at the same moment.
            if (ActionDispatcher.read(context, PrefEntry.printAllLogSwitch()).intValue() == 1) {
                if (System.currentTimeMillis() > ActionDispatcher.read(context, PrefEntry.logSwitchExpireTime()).longValue()) {
                    ActionDispatcher.write(context, new PrefEntry[]{PrefEntry.printAllLogSwitch().setValue(Integer.valueOf(0))});
                    JConstants.CMD_TO_PRINT_ALL_LOG = false;
                    Logger2.debug(tag, expiredMessage);
                } else {
                    Logger2.debug(tag, activeMessage);
                    JConstants.CMD_TO_PRINT_ALL_LOG = true;
                }
            }
        } catch (Throwable unused) {
        }
    }

    /**
     * Starts the configured service by class name; any failure, including a missing class, is
     * swallowed without logging.
     */
    private static void startDataService(Context context) {
        String serviceName = ServiceRouter.getServiceName(context);
        boolean empty = TextUtils.isEmpty(serviceName);
        String tag = StringResolver._se_v1("").intern();
        if (empty) {
            Logger2.info(tag, StringResolver._se_v1("").intern());
            return;
        }
        try {
            context.startService(new Intent(context.getApplicationContext(), Class.forName(serviceName)));
            Logger2.debug(tag, StringResolver._se_v1("").intern());
        } catch (Throwable unused) {
        }
    }

    /**
     * Always builds an immediate task, so the executor path runs initCore rather than initialize.
     */
    public static void submitTask(Context context, String str, Bundle bundle) {
        InitTask task = new InitTask(context, true, str, bundle);
        ExecutorManager.execute(StringResolver._se_v1("").intern(), task);
    }

    /**
     * Registers one receiver instance for two filters with the same package-plus-channel string.
     * The second filter declares a data scheme, so its actions match only intents whose data uses
     * that scheme. Any failure is logged and leaves the receivers unregistered.
     */
    private static void registerReceivers(Context context) {
        try {
            IntentFilter intentFilter = new IntentFilter();
            PushReceiver pushReceiver = new PushReceiver();
            intentFilter.addAction(StringResolver._se_v1("").intern());
            intentFilter.addAction(StringResolver._se_v1("").intern());
            if (Build.VERSION.SDK_INT < 28) {
                intentFilter.addAction(StringResolver._se_v1("").intern());
            }
            String str = context.getPackageName() + channelName;
            ReceiverHelper.registerReceiver(context, pushReceiver, intentFilter, str, null);
            IntentFilter intentFilter2 = new IntentFilter();
            intentFilter2.addAction(StringResolver._se_v1("").intern());
            intentFilter2.addAction(StringResolver._se_v1("").intern());
            intentFilter2.addDataScheme(StringResolver._se_v1("").intern());
            ReceiverHelper.registerReceiver(context, pushReceiver, intentFilter2, str, null);
        } catch (Throwable th) {
            String message = StringResolver._se_v1("").intern() + th;
            Logger2.error(StringResolver._se_v1("").intern(), message);
        }
    }
}
