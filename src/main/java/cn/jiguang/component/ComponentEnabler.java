/*
 * Toggles the SDK's own service, provider and activity components in the host app through
 * PackageManager, and inspects what a host package declares. buildPackageRecord returns an
 * IntentTarget only when a permission check, a resolvable service, a 24-character channel value
 * and application metadata all line up, and may attach a provider authority as its label.
 * setComponentsEnabled drives the three private setters, and touches the activity components only
 * when hasDaemonActivity reports a resolvable activity. isKeyMatched and hasDaemonActivity keep
 * their first answer in static Boolean fields that nothing in this class resets, so later calls
 * ignore the context they are given. canStartActivity checks that an intent resolves to an
 * exported, enabled activity with a translucent no-title theme.
 */
package cn.jiguang.component;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log3.Logger2;

/**
 * 启用/禁用 SDK 自身的组件，并检查宿主应用中相关组件的声明情况。
 */
public class ComponentEnabler {

    /**
     * Computed once at class load and lower-cased here, so checkAppKey only has to lower-case the
     * configured side to compare without regard to case.
     */
    private static final String expectedKey2 = StringResolver._se_v1("").intern().toLowerCase();

    /**
     * Cache for isKeyMatched: null means not yet computed, otherwise the first result is returned
     * forever.
     */
    private static Boolean isSelfCheckPassed = null;
    /**
     * Despite its name, this caches the result of hasDaemonActivity, with null meaning not yet
     * checked.
     */
    private static Boolean expectedKey = null;


    /*
      生成宿主信息
     */
    static cn.jiguang.config.IntentTarget buildPackageRecord(Context context, PackageManager pm, String packageName, String version) {
        String tag = StringResolver._se_v1("").intern();

        // Every failed condition in this method yields null, so callers cannot tell which check
        // rejected the package.
        if (pm == null || TextUtils.isEmpty(packageName)) {
            return null;
        }

        try {
            // The permission name is the package name plus a fixed suffix, so this asks whether
            // the package holds its own package-scoped permission.
            int type = pm.checkPermission(packageName + StringResolver._se_v1("").intern(), packageName);
            // GET_META_DATA is required for ai.metaData to be filled in; an unknown package throws
            // NameNotFoundException, which is caught and logged below.
            ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (ai == null || ai.metaData == null) {
                return null;
            }
            // The channel is read through the calling context, not looked up for packageName.
            String appKey = cn.jiguang.action2.CoreBridge.getChannel(context);

            Intent i = new Intent();
            i.setClassName(packageName, StringResolver._se_v1("")
                            .intern());
            // With flags 0, a declared but disabled service does not resolve and counts as absent.
            boolean daemon = pm.resolveService(i, 0) != null;
            // All conditions must hold: for example a 23-character channel, or a denied
            // permission, returns null even when metadata exists.
            if (type != PackageManager.PERMISSION_GRANTED || !daemon || TextUtils.isEmpty(appKey) || appKey.length() != 24) {
                return null;
            }

            cn.jiguang.config.IntentTarget ir = new cn.jiguang.config.IntentTarget(packageName, version, ai.targetSdkVersion);
            // The record is returned even if this provider lookup fails; only the label depends on
            // it.
            ComponentInfo providerInfo = cn.jiguang.action2.CoreBridge.getComponentInfo(context, packageName, cn.jpush.android.service.DownloadProvider.class);

            if (providerInfo instanceof ProviderInfo) {
                ProviderInfo pi = (ProviderInfo) providerInfo;
                // The authority must equal the package name plus a fixed suffix exactly, and the
                // provider must be both exported and enabled.
                if (pi.exported && pi.enabled && pi.authority != null && TextUtils.equals(packageName + StringResolver._se_v1("").intern(), pi.authority)) {
                    ir.label = pi.authority;
                }
            }

            return ir;

        } catch (PackageManager.NameNotFoundException e) {
            Logger2.warn(tag, StringResolver._se_v1("").intern() + e.toString());
        } catch (Throwable e) {
            Logger2.warn(tag, StringResolver._se_v1("").intern() + e.getMessage());
        }
        return null;
    }


    public static void setComponentsEnabled(Context context, boolean enabled) {
        // The service is located by intent action inside the app's own package, then checked
        // against DaemonService in setServiceEnabled.
        setServiceEnabled(context, enabled, StringResolver._se_v1("").intern(), cn.jpush.android.service.DaemonService.class);
        setProviderEnabled(context, enabled, cn.jpush.android.service.DownloadProvider.class);

        // Because hasDaemonActivity caches, the first call decides whether the activity components
        // are ever touched.
        if (!hasDaemonActivity(context)) {
            return;
        }
        setComponentEnabled(context, enabled, cn.jpush.android.service.DActivity.class);
        try {
            // Loading with initialize set to false avoids running static initializers; if the
            // class is absent, the error is only logged, and the components already toggled above
            // keep their new state.
            setComponentEnabled(context, enabled, Class.forName(StringResolver._se_v1("").intern(), false, context.getClassLoader()));
        } catch (Throwable ex) {
            Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("")
                    .intern());
        }
    }


    /**
     * 为上层App禁用/启用某个组件， 通过使用PackageManager，修改AndroidManifest.xml中配置的组件是否启用
     */
    @SuppressWarnings("unchecked")
    private static void setComponentEnabled(Context context, boolean enabled, Class clz) {
        String tag = StringResolver._se_v1("").intern();
        try {
            if (context == null) {
                Logger2.warnPlain(tag, StringResolver._se_v1("").intern());
                return;
            }

            PackageManager pm = context.getApplicationContext().getPackageManager();
            if (pm == null) {
                Logger2.warnPlain(tag, StringResolver._se_v1("").intern());
                return;
            }

            // Only the explicit ENABLED or DISABLED states are written, never DEFAULT, so once
            // written the component stops following its manifest value.
            int state = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            ComponentName cn = new ComponentName(context, clz);
            int best = pm.getComponentEnabledSetting(cn);
            // This skips a redundant write; a component still in the DEFAULT state never equals
            // the target, so it is written even if the manifest already matches.
            if (best == state) {
                Logger2.debug(tag, cn.getClassName() + StringResolver._se_v1("").intern() + enabled + StringResolver._se_v1("").intern());
                return;
            }

            Logger2.debug(tag, cn + StringResolver._se_v1("").intern() + state);
            // DONT_KILL_APP keeps the running process alive while the setting changes.
            pm.setComponentEnabledSetting(cn, state, PackageManager.DONT_KILL_APP);

        } catch (Throwable ex) {
            // Any failure is logged and swallowed, so callers never receive an exception from this
            // method.
            Logger2.warn(tag, StringResolver._se_v1("").intern() + ex.getMessage());
        }
    }

    /**
     * Same steps as setComponentEnabled, kept as a separate method for the provider; a change to
     * one likely needs mirroring in the other.
     */
    private static void setProviderEnabled(Context context, boolean enabled, Class clz) {
        String tag = StringResolver._se_v1("").intern();
        try {
            if (context == null) {
                Logger2.warnPlain(tag, StringResolver._se_v1("").intern());
                return;
            }

            PackageManager pm = context.getApplicationContext().getPackageManager();
            if (pm == null) {
                Logger2.warnPlain(tag, StringResolver._se_v1("").intern());
                return;
            }

            int state = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            ComponentName cn = new ComponentName(context, clz);
            int best = pm.getComponentEnabledSetting(cn);
            if (best == state) {
                Logger2.debug(tag, cn.getClassName() + StringResolver._se_v1("").intern() + enabled + StringResolver._se_v1("").intern());
                return;
            }

            Logger2.debug(tag, cn + StringResolver._se_v1("").intern() + state);
            pm.setComponentEnabledSetting(cn, state, PackageManager.DONT_KILL_APP);

        } catch (Throwable ex) {
            Logger2.warn(tag, StringResolver._se_v1("").intern() + ex.getMessage());
        }
    }


    /**
     * Finds the service by resolving the action within the app's own package, and toggles it only
     * if the resolved class is clz or a subclass of it.
     */
    @SuppressWarnings("unchecked")
    private static void setServiceEnabled(Context context, boolean enabled, String action, Class clz) {

        String msg;
        String tag = StringResolver._se_v1("").intern();
        try {
            if (context == null) {
                Logger2.warnPlain(tag, StringResolver._se_v1("").intern());
                return;
            }

            PackageManager pm = context.getApplicationContext().getPackageManager();
            if (pm == null) {
                Logger2.warnPlain(tag, StringResolver._se_v1("").intern());
                return;
            }


            String packageName = context.getPackageName();
            int state = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

            Intent intent = new Intent();
            intent.setPackage(packageName);
            intent.setAction(action);

            // GET_DISABLED_COMPONENTS lets an already disabled service still resolve, which is
            // what allows it to be enabled again.
            ResolveInfo info = pm.resolveService(intent, PackageManager.GET_DISABLED_COMPONENTS);
            if (info != null) {
                ServiceInfo si = info.serviceInfo;
                if (si == null) {
                    return;
                }
                String serviceName = si.name;
                if (TextUtils.isEmpty(serviceName)) {
                    return;
                }

                try {
                    // Class.forName here uses this class's loader and initializes the class; a
                    // missing class falls through to the warning built in the catch below.
                    boolean assignable = clz.isAssignableFrom(Class.forName(serviceName));
                    if (!assignable) {
                        Logger2.warnPlain(tag, StringResolver._se_v1("").intern() + serviceName + StringResolver._se_v1("").intern() + clz.getName());
                        return;
                    }
                    // The resolved package and class names are used rather than the context, so
                    // exactly the matched component is changed.
                    ComponentName cn = new ComponentName(si.packageName, si.name);

                    Logger2.debug(tag, cn + StringResolver._se_v1("").intern() + state);


                    int best = pm.getComponentEnabledSetting(cn);
                    if (best == state) {
                        Logger2.debug(tag, StringResolver._se_v1("").intern() + enabled + StringResolver._se_v1("").intern());
                        return;
                    }

                    pm.setComponentEnabledSetting(cn, state, PackageManager.DONT_KILL_APP);
                    // Returning here skips the shared warning below, which is reached only when
                    // the class is missing or no service resolved.
                    return;
                } catch (ClassNotFoundException e) {
                    msg = StringResolver._se_v1("").intern() + serviceName;
                }
            } else {
                msg = StringResolver._se_v1("").intern();
            }

            Logger2.warn(tag, msg);

        } catch (Throwable ex) {
            Logger2.warn(tag, StringResolver._se_v1("").intern() + ex.getMessage());
        }
    }


    /**
     * 检查配置值是否与预期值一致（结果会被缓存）
     *
     * @param context 上下文
     * @return true - 正常
     */
    public static boolean isKeyMatched(Context context) {
        // Once cached, the result no longer depends on the context passed in.
        if (isSelfCheckPassed != null) {
            return isSelfCheckPassed;
        } else {
            isSelfCheckPassed = checkAppKey(context) ? Boolean.TRUE : Boolean.FALSE;
        }
        return isSelfCheckPassed;
    }

    private static boolean canResolveAction(Context context, String action) {
        try {
            PackageManager pm = context.getPackageManager();
            Intent e = new Intent(action);
            // The category is the caller's package name, so only activities declaring that
            // category match; flags 0 also excludes disabled activities.
            e.addCategory(context.getPackageName());

            return pm.resolveActivity(e, 0) != null;
        } catch (Throwable ex) {
            String msg = StringResolver._se_v1("").intern() + ex.getMessage();
            Logger2.warnPlain(StringResolver._se_v1("").intern(), msg);
        }
        return false;
    }

    /**
     * 判断能不能启动透明Activity，是否被系统禁用，声明是否完整
     *
     * @return 能启动
     */
    public static boolean canStartActivity(Context context, String packageName, Intent intent, boolean isExplicit) {
        String tag = StringResolver._se_v1("").intern();
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return false;
            }

            // The caller's intent is modified in place, and the package, action and category set
            // here remain on it after the call.
            intent.setPackage(packageName);
            // In implicit mode a fixed action plus the package-name category select the activity;
            // in explicit mode the component already on the intent is used as given.
            if (!isExplicit) {
                intent.setAction(StringResolver._se_v1("").intern());
                intent.addCategory(packageName);
            }

            ResolveInfo info = pm.resolveActivity(intent, 0);
            if (info == null) {
                Logger2.warn(tag, StringResolver._se_v1("").intern() + intent);
                return false;
            }

            Logger2.debug(tag, StringResolver._se_v1("").intern() + info.activityInfo.name + StringResolver._se_v1("").intern() + info.activityInfo.theme + StringResolver._se_v1("").intern() + info.activityInfo.exported);

            // Exported and enabled are both required; either one false rejects the activity.
            if (!info.activityInfo.exported || !info.activityInfo.enabled) {
                Logger2.warn(tag, StringResolver._se_v1("").intern());
                return false;
            }

            // The theme is compared by exact resource id, so an activity using any other theme,
            // even another translucent one, is rejected.
            if (info.activityInfo.theme != android.R.style.Theme_Translucent_NoTitleBar) {
                Logger2.warn(tag, info.activityInfo.name + StringResolver._se_v1("").intern());
                return false;
            } else {
                Logger2.debug(tag, StringResolver._se_v1("").intern() + intent);
            }

            return true;

        } catch (Throwable throwable) {
            Logger2.warn(tag, StringResolver._se_v1("").intern() + throwable);
        }
        return false;
    }


    /**
     * 包含了 action 的 Activity 存在
     *
     * @return 存在
     */
    public static boolean hasDaemonActivity(Context context) {
        // A cached result is returned regardless of which context is passed now.
        if (expectedKey != null) {
            return expectedKey;
        }
        expectedKey = canResolveAction(context, StringResolver._se_v1("")
                .intern()) ? Boolean.TRUE : Boolean.FALSE;
        return expectedKey;
    }

    /**
     * 将配置值（忽略大小写）与预期值比较
     *
     * @param context 上下文
     * @return true - 正常
     */
    private static boolean checkAppKey(Context context) {
        try {
            // The value comes from static configuration; an empty or missing key fails the check.
            String appKey = cn.jiguang.action2.DebugFlags.Config.appKey;
            // Only the configured value is lower-cased here, since expectedKey2 was lower-cased at
            // class load.
            if (!TextUtils.isEmpty(appKey) && TextUtils.equals(expectedKey2, appKey
                    .toLowerCase())) {
                return true;
            }
        } catch (Throwable ex) {
            String msg = StringResolver._se_v1("").intern() + ex;
            Logger2.warnPlain(StringResolver._se_v1("").intern(), msg);
        }

        // Reached on a mismatch or after any exception, so errors count as a failed check and,
        // through isKeyMatched, stay cached as false.
        return false;
    }
}
