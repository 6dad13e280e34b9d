/*
 * Turns a received PushMessage into a posted Android notification, and reports each outcome to the
 * app's message receiver. DispatchTask.execute checks the message's start and end times, then
 * either dispatches now or hands the message to NotiScheduler. Dispatch resolves the big picture
 * and any rich page, then calls postNotification. postNotification resolves icons, lets the
 * receiver suppress the notification, picks a Notification from the receiver, the support builder
 * or the default builder, then attaches intents, flags and the badge and posts it. Posted ids go
 * into KeyValueStore, which trackNotification caps, and the static notificationEnabled caches the
 * last reported settings state.
 */
package cn.jpush.android.notification;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.api.PushNotificationBuilder;
import cn.jpush.android.appinfo.CrashGuardTask;
import cn.jpush.android.appinfo.DateUtils;
import cn.jpush.android.appinfo.FileUtils;
import cn.jpush.android.cache.Key;
import cn.jpush.android.cache.PreferenceCache;
import cn.jpush.android.cache.Sp;
import cn.jpush.android.cache2.PushMessage;
import cn.jpush.android.helper.ErrorReporter;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.helper.ReceiverInvoker;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.net.HttpFetcher;
import cn.jpush.android.notification.NotificationHelper.ChannelConfig;
import cn.jpush.android.report.NotificationReporter;
import cn.jpush.android.service.JNotifyActivity;
import cn.jpush.android.service.JPushMessageReceiver;
import cn.jpush.android.stats.ApiStatReporter;
import cn.jpush.android.support.JPushSupport;
import cn.jpush.android.ui.PopWinActivity;
import cn.jpush.android.ui.PushActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.Adler32;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds, posts and cancels push notifications and reports their state
 * to the message receiver.
 */
public class ActionRouter {

    /**
     * Last enabled state passed to the receiver by notifySettingsChanged; null until the first
     * report, so the first call always delivers, and later calls deliver only on a change or when
     * forced.
     */
    private static Boolean notificationEnabled;

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved before the check; the
     * trailing separator keeps a sibling such as "/cache/ab" from passing for dir "/cache/a". For
     * dir "/cache/x" and path "/cache/x/../y/f" the target becomes "/cache/y/f" and the result is
     * false; an IOException also yields false, and callers then return "".
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds an Icon from a local file only when the file exists; a missing file or any throwable
     * is logged and gives null, which callers treat as "try the next source".
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static Icon iconFromFile(String path) {
        String tag = StringResolver.resolve("").intern();
        try {
            File f = new File(path);
            if (f.exists()) {
                return Icon.createWithFilePath(path);
            }
            Logger.w(tag, StringResolver.resolve("").intern() + path);
        } catch (Throwable e3) {
            Logger.w(tag, StringResolver.resolve("").intern() + e3);
        }
        return null;
    }

    /**
     * Icon types are coded 100 for Bitmap, 101 for resource id and 102 for Icon. The small icon is
     * tried as 102, then 100 converted to an Icon, both on API 23 and up only, and then 101. If
     * none applies it returns false before touching the large icon; a large icon of type 0 from an
     * empty IconResult is only logged.
     */
    @TargetApi(11)
    private static boolean applyIcons(Context context, Notification.Builder builder, IconResult smallIcon, IconResult largeIcon) {
        String tag = StringResolver.resolve("").intern();
        int smallType = smallIcon.getType();
        boolean smallSet = false;

        // Icon objects and Builder.setSmallIcon(Icon) exist only from API 23, so below that a type
        // 102 or 100 small icon cannot be used and falls through to the resource check.
        if (smallType == 102 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setSmallIcon((Icon) smallIcon.getIcon());
            smallSet = true;
        }

        if (!smallSet && smallType == 100 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setSmallIcon(Icon.createWithBitmap(smallIcon.getBitmap()));
            smallSet = true;
        }

        if (!smallSet && smallType == 101) {
            boolean resolved = false;
            try {
                // getDrawable throws for an id that does not resolve in these resources, so this
                // call only probes that the id is valid before it is handed to the builder, where
                // a bad id would make the notification fail later.
                context.getResources().getDrawable(smallIcon.getResId());
                resolved = true;
            } catch (Throwable e) {
                Logger.w(tag, StringResolver.resolve("").intern());
            }
            if (resolved) {
                Logger.d(tag, StringResolver.resolve("").intern() + smallIcon.getResId());
                builder.setSmallIcon(Integer.valueOf(smallIcon.getResId()).intValue());
                smallSet = true;
            }
        }

        if (!smallSet) {
            return false;
        }

        int largeType = largeIcon.getType();
        // A type 102 large icon below API 23 is silently dropped, while a bitmap (type 100) works
        // on every level because setLargeIcon(Bitmap) predates Icon.
        if (largeType == 102) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                builder.setLargeIcon((Icon) largeIcon.getIcon());
            }
        } else if (largeType == 100) {
            builder.setLargeIcon(largeIcon.getBitmap());
        } else {
            Logger.d(tag, StringResolver.resolve("").intern());
        }
        return true;
    }

    /**
     * Picks one badge route per device. A manufacturer equal to a StringResolver name uses
     * reflection on the notification with delta. Otherwise the system-property check, then
     * a_2.b(), then a second manufacturer name pick a content-provider bundle, a broadcast or a
     * provider route, each given total. Those three routes act only when total is 0 or delta is
     * non-zero: delta 0 with total 5 returns false, and delta 0 with total 0 still sends 0 to
     * clear the badge.
     */
    public static boolean setBadgeCount(Context context, Notification notification, int delta, int total) {
        String tag = StringResolver.resolve("").intern();
        String manufacturer = Build.MANUFACTURER;
        String vendor = StringResolver.resolve("").intern();

        if (manufacturer.equalsIgnoreCase(vendor)) {
            return setCountByReflection(notification, delta);
        }

        boolean versionSupported = isVersionPropertySupported();
        if (versionSupported) {
            if (total == 0 || delta != 0) {
                return sendBadgeViaBundle(context, total);
            }
        } else if (cn.jpush.android.ac.a_2.b()) {
            if (total == 0 || delta != 0) {
                return sendBadgeBroadcast(context, total);
            }
        } else if (manufacturer.equalsIgnoreCase(StringResolver.resolve("").intern())) {
            if (total == 0 || delta != 0) {
                return sendBadgeViaProvider(context, total);
            }
        } else {
            Logger.d(tag, StringResolver.resolve("").intern());
        }
        return false;
    }

    /**
     * Reads a declared field of the Notification by its StringResolver name and calls a one-int
     * method on that field's value with delta, not the running total. A missing field, a null
     * value or an inaccessible member all raise an exception that ends here as false.
     */
    private static boolean setCountByReflection(Notification notification, int delta) {
        if (notification != null) {
            try {
                Field field = notification.getClass()
                        .getDeclaredField(StringResolver.resolve("").intern());
                Object extraObj = field.get(notification);
                Method setCount = extraObj.getClass()
                        .getDeclaredMethod(StringResolver.resolve("").intern(), int.class);
                setCount.invoke(extraObj, delta);
                return true;
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * Records the id once, then evicts at most one id per call when the store holds more than the
     * preference allows. With a limit of 5, a sixth distinct id makes the store hold 6, so one id
     * returned by poll is cancelled; poll returning 0 means nothing to cancel.
     */
    public static void trackNotification(Context context, int id) {
        if (!KeyValueStore.contains(id)) {
            KeyValueStore.add(id);
        }
        // The limit is read on every call, so lowering the preference shrinks the set by one id
        // per new notification rather than all at once.
        int maxItems = PreferenceCache.getNotificationNum(context);
        String msg = StringResolver.resolve("").intern()
                + KeyValueStore.size()
                + StringResolver.resolve("").intern()
                + maxItems;
        Logger.d(StringResolver.resolve("").intern(), msg);

        if (KeyValueStore.size() > maxItems) {
            int oldest = KeyValueStore.poll();
            if (oldest != 0) {
                cancelById(context, oldest);
            }
        }
    }

    /**
     * Calls a static one-String method, loaded by name through reflection, to read a system value.
     * It lowercases the value, removes one substring and passes the rest with another
     * StringResolver string to a_2.a; a result of 0 or more counts as supported. An empty value or
     * any throwable gives false.
     */
    private static boolean isVersionPropertySupported() {
        String tag = StringResolver.resolve("").intern();
        try {
            Class[] paramTypes = { String.class };
            Object[] params = { StringResolver.resolve("").intern() };
            Class propsClass = Class.forName(StringResolver.resolve("").intern());
            Method m = propsClass.getDeclaredMethod(StringResolver.resolve("").intern(), paramTypes);
            String result = (String) m.invoke(propsClass, params);
            if (!TextUtils.isEmpty(result)) {
                Logger.i(tag, StringResolver.resolve("").intern() + result);
                String digits = result.toLowerCase().replace(StringResolver.resolve("").intern(), "");
                int num = cn.jpush.android.ac.a_2.a(digits, StringResolver.resolve("").intern());
                return num >= 0;
            }
            return false;
        } catch (Throwable e) {
            Logger.e(tag, StringResolver.resolve("").intern() + e);
            return false;
        }
    }

    /**
     * Takes no action on its arguments; channel settings reach the builder through
     * applyChannelConfig instead.
     */
    public static void applyChannel(Notification notification, ChannelConfig config) {
    }

    /**
     * Maps the message's remove mode to notification flags: 1 gives FLAG_AUTO_CANCEL so a tap
     * removes it, 2 gives FLAG_NO_CLEAR so "clear all" skips it, and 0 or any other value gives
     * FLAG_SHOW_LIGHTS, which postNotification ORs in anyway.
     */
    private static int flagsFor(int removeMode) {
        switch (removeMode) {
            case 0:
                return Notification.FLAG_SHOW_LIGHTS;
            case 1:
                return Notification.FLAG_AUTO_CANCEL;
            case 2:
                return Notification.FLAG_NO_CLEAR;
        }
        return Notification.FLAG_SHOW_LIGHTS;
    }

    /**
     * Same delivery with no extra bundle.
     */
    public static void sendMessageBroadcast(Context context, int type, int code, String description) {
        sendMessageBroadcast(context, type, code, description, null);
    }

    /**
     * Delivers type, code and description to the app's configured receiver class. If the receiver
     * instance is registered it is invoked in-process through ReceiverInvoker, otherwise an
     * explicit broadcast goes to that class. Without a configured class nothing happens, and every
     * failure is logged, never thrown to the caller.
     */
    public static void sendMessageBroadcast(Context context, int type, int code, String description, Bundle extras) {
        try {
            String cls = JPushConstants.getMessageReceiverClass(context);
            if (TextUtils.isEmpty(cls)) {
                return;
            }
            Intent intent = new Intent();
            intent.setClassName(context, cls);
            intent.setAction(cn.jpush.android.ac.a_2.e(context, StringResolver.resolve("").intern()));
            intent.putExtra(StringResolver.resolve("").intern(), type);
            intent.putExtra(StringResolver.resolve("").intern(), code);
            intent.putExtra(StringResolver.resolve("").intern(), description);
            if (extras != null) {
                // The extras are merged after the three fixed values, so a key in extras that
                // matches one of them overwrites it.
                intent.putExtras(extras);
            }
            JPushMessageReceiver receiver = JPushConstants.getPushMessageReceiver(context);
            if (receiver != null) {
                ReceiverInvoker.invoke(receiver, context, intent);
            } else {
                context.sendBroadcast(intent);
            }
        } catch (Throwable e) {
            String msg = StringResolver.resolve("").intern() + e.getMessage();
            Logger.w(StringResolver.resolve("").intern(), msg);
        }
    }

    /**
     * Reports whether notifications are allowed for this app. areNotificationsEnabled returns 1, 0
     * or -1, and only 1 counts as enabled, so an unknown state (-1) is reported as disabled. The
     * report goes to the registered receiver's onNotificationSettingsCheck, or else as a
     * broadcast, and then a stat event is sent.
     */
    public static void notifySettingsChanged(Context context, int source, boolean force) {
        String tag = StringResolver.resolve("").intern();
        try {
            int state = areNotificationsEnabled(context);
            boolean enabled = (state == 1);
            Logger.d(tag, StringResolver.resolve("").intern()
                    + enabled
                    + StringResolver.resolve("").intern()
                    + notificationEnabled
                    + StringResolver.resolve("").intern()
                    + source
                    + StringResolver.resolve("").intern()
                    + force);
            if (!enabled) {
                Logger.kd(tag, StringResolver.resolve("").intern());
            }
            // Unchanged state is skipped unless force is set; when the cache is still null the
            // condition fails and the first state is always delivered.
            if (notificationEnabled != null
                    && enabled == notificationEnabled.booleanValue()
                    && !force) {
                Logger.d(tag, StringResolver.resolve("").intern());
                return;
            }
            // The cache is updated before delivery, so a failed broadcast below still counts as
            // reported and the same state will not be retried unless forced.
            notificationEnabled = enabled;
            JPushMessageReceiver receiver = JPushConstants.getPushMessageReceiver(context);
            if (receiver != null) {
                receiver.onNotificationSettingsCheck(context, notificationEnabled, source);
            } else {
                try {
                    String cls = JPushConstants.getMessageReceiverClass(context);
                    Intent intent = new Intent(context, Class.forName(cls));
                    intent.setAction(StringResolver.resolve("").intern());
                    intent.putExtra(StringResolver.resolve("").intern(), notificationEnabled);
                    intent.putExtra(StringResolver.resolve("").intern(), source);
                    context.sendBroadcast(intent);
                } catch (Throwable e) {
                    Logger.w(tag, StringResolver.resolve("").intern() + e);
                }
            }
            ApiStatReporter.getInstance().reportEvent(context, StringResolver.resolve("").intern());
        } catch (Throwable e) {
            Logger.w(tag, StringResolver.resolve("").intern() + e);
        }
    }

    /**
     * Starts an activity by an action with a data URI built from a scheme and this package name.
     * NEW_TASK is needed because the context need not be an Activity; a missing target activity or
     * any other failure returns false.
     */
    public static boolean startPackageActivity(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(StringResolver.resolve("").intern());
            intent.setData(Uri.fromParts(StringResolver.resolve("").intern(), context.getPackageName(), null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Cancels by id only, without a tag, so it matches notifications posted with
     * manager.notify(id, ...); errors, including a missing service, are only logged.
     */
    public static void cancelById(Context context, int id) {
        String tag = StringResolver.resolve("").intern();
        try {
            Logger.d(tag, StringResolver.resolve("").intern() + id);
            NotificationManager mgr = (NotificationManager)
                    context.getSystemService(StringResolver.resolve("").intern());
            mgr.cancel(id);
        } catch (Throwable t) {
            Logger.w(tag, StringResolver.resolve("").intern() + t.getMessage());
        }
    }

    /**
     * Derives the id with the same toNotificationId used by postNotification, so the cancelled id
     * matches the posted one; a null message does nothing.
     */
    public static void cancelNotification(Context context, PushMessage message) {
        if (message != null) {
            cancelById(context, toNotificationId(message));
        }
    }

    /**
     * Polls up to count ids and cancels each non-zero one; a 0 from poll still uses up one
     * iteration, and a count of 0 or less does nothing.
     */
    public static void cancelMany(Context context, int count) {
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                int id = KeyValueStore.poll();
                if (id != 0) {
                    cancelById(context, id);
                }
            }
        }
    }

    /**
     * Broadcasts the badge total with this package and its launcher activity class; any throwable
     * is logged and returns false.
     */
    @SuppressLint("WrongConstant")
    private static boolean sendBadgeBroadcast(Context context, int total) {
        try {
            Intent i = new Intent();
            i.setAction(StringResolver.resolve("").intern());
            i.putExtra(StringResolver.resolve("").intern(), context.getPackageName());
            i.putExtra(StringResolver.resolve("").intern(), launcherActivityClass(context));
            i.putExtra(StringResolver.resolve("").intern(), total);
            i.addFlags(16777216);
            context.sendBroadcast(i);
            return true;
        } catch (Throwable t) {
            String msg = StringResolver.resolve("").intern() + t;
            Logger.e(StringResolver.resolve("").intern(), msg);
            return false;
        }
    }

    /**
     * Queries for an activity in this package matching an action and category. MATCH_DEFAULT_ONLY
     * leaves out activities without the default category, so the second query with no flags still
     * finds those; null when nothing matches or on any error.
     */
    private static String resolveActivityName(Context context) {
        try {
            final PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(StringResolver.resolve("").intern());
            intent.setPackage(context.getPackageName());
            intent.addCategory(StringResolver.resolve("").intern());
            ResolveInfo ri = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (ri == null) {
                ri = pm.resolveActivity(intent, 0);
            }
            if (ri != null) {
                return ri.activityInfo.name;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Prefers the component of the package's launch intent; when there is none, or the lookup
     * throws, it falls back to resolveActivityName, so the result may be null.
     */
    private static String launcherActivityClass(Context context) {
        try {
            final PackageManager packageManager = context.getPackageManager();
            Intent launchIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
            if (launchIntent != null && launchIntent.getComponent() != null) {
                return launchIntent.getComponent().getClassName();
            }
        } catch (Throwable ignored) {
        }
        return resolveActivityName(context);
    }

    /**
     * Probes two provider URIs with getType, which returns null for an authority no provider
     * serves, and falls back to the second only when the first gives nothing. When both are empty
     * it logs and returns false without calling; otherwise the package, launcher class and count
     * are passed in a provider call.
     */
    private static boolean sendBadgeViaProvider(Context context, int count) {
        String tag = StringResolver.resolve("").intern();
        try {
            String fallbackAuthority = StringResolver.resolve("").intern();
            String primaryAuthority = StringResolver.resolve("").intern();
            ContentResolver resolver = context.getContentResolver();

            // Use the first authority whose provider is registered.
            Uri uri = Uri.parse(primaryAuthority);
            String ct = resolver.getType(uri);
            if (TextUtils.isEmpty(ct)) {
                uri = Uri.parse(fallbackAuthority);
                ct = resolver.getType(uri);
                if (TextUtils.isEmpty(ct)) {
                    Logger.e(tag, StringResolver.resolve("").intern());
                    return false;
                }
            }

            Bundle extras = new Bundle();
            extras.putString(StringResolver.resolve("").intern(), context.getPackageName());
            extras.putString(StringResolver.resolve("").intern(), launcherActivityClass(context));
            extras.putInt(StringResolver.resolve("").intern(), count);

            resolver.call(uri, StringResolver.resolve("").intern(), null, extras);
            return true;
        } catch (Throwable t) {
            Logger.e(tag, StringResolver.resolve("").intern() + t);
            return false;
        }
    }

    /**
     * Sends the count to one fixed provider URI through ContentResolver.call, with no probe first;
     * a missing provider surfaces as an exception and returns false.
     */
    private static boolean sendBadgeViaBundle(Context context, int count) {
        String tag = StringResolver.resolve("").intern();
        try {
            Logger.d(tag, StringResolver.resolve("").intern() + count);
            Bundle extras = new Bundle();
            extras.putString(StringResolver.resolve("").intern(), context.getPackageName());
            extras.putString(StringResolver.resolve("").intern(), launcherActivityClass(context));
            extras.putInt(StringResolver.resolve("").intern(), count);
            context.getContentResolver().call(Uri.parse(StringResolver.resolve("").intern()),
                    StringResolver.resolve("").intern(), null, extras);
            return true;
        } catch (Exception e) {
            Logger.e(tag, StringResolver.resolve("").intern() + e);
            return false;
        }
    }

    /**
     * Opens a settings screen by action, and refuses with false when JCoreHelper reports the SDK
     * is banned. From API 21 the package name and uid go in as extras, under keys that depend on
     * whether the level is 26 or higher; below 21 only the action is sent. Any failure to start
     * returns false.
     */
    public static boolean startAppInfoActivity(Context context) {
        try {
            if (JCoreHelper.checkSdkBanned(context)) {
                Logger.ww(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
                return false;
            }

            Intent intent = new Intent();
            intent.setAction(StringResolver.resolve("").intern());

            int apiLevel = Build.VERSION.SDK_INT;
            if (apiLevel >= Build.VERSION_CODES.O) {
                intent.putExtra(StringResolver.resolve("").intern(), context.getPackageName());
                intent.putExtra(StringResolver.resolve("").intern(), context.getApplicationInfo().uid);
            } else if (apiLevel >= Build.VERSION_CODES.LOLLIPOP) {
                intent.putExtra(StringResolver.resolve("").intern(), context.getPackageName());
                intent.putExtra(StringResolver.resolve("").intern(), context.getApplicationInfo().uid);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Decides whether the stored silence window covers the current local time, which is used to
     * mute the notification's defaults. The window comes as a JSON object of start and end hour
     * and minute. Any missing field (read as -1) or value outside 0–23 or 0–59 disables it, as do
     * an empty setting and a JSON parse error.
     */
    public static boolean isDndActive(Context context) {
        String separator = StringResolver.resolve("").intern();
        String tag = StringResolver.resolve("").intern();

        String raw = PreferenceCache.getSilenceTime(context);
        if (TextUtils.isEmpty(raw)) {
            return false;
        }

        try {
            JSONObject cfg = new JSONObject(raw);
            int fromH = cfg.optInt(StringResolver.resolve("").intern(), -1);
            int fromM = cfg.optInt(StringResolver.resolve("").intern(), -1);
            int toH = cfg.optInt(StringResolver.resolve("").intern(), -1);
            int toM = cfg.optInt(StringResolver.resolve("").intern(), -1);
            if (fromH < 0 || fromM < 0 || toH < 0 || toM < 0
                    || fromM > 59 || toM > 59 || fromH > 23 || toH > 23) {
                return false;
            }

            // Calendar.getInstance uses the device's default time zone and locale, so the window
            // follows the local clock.
            Calendar cal = Calendar.getInstance();
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            Logger.v(tag, StringResolver.resolve("").intern()
                    + hour
                    + StringResolver.resolve("").intern()
                    + minute
                    + StringResolver.resolve("").intern()
                    + fromH + StringResolver.resolve("").intern() + fromM
                    + StringResolver.resolve("").intern()
                    + toH + StringResolver.resolve("").intern()
                    + toM);

            // The silence period runs from fromH:fromM to toH:toM and may wrap past midnight.
            boolean inside = false;
            // Start hour before end hour. For 09:30 to 11:15, 10:05 is inside because the hour
            // lies strictly between. 09:20 is outside because the start hour needs minute 30 or
            // later. 11:15 is inside because the end minute is inclusive.
            if (fromH < toH) {
                // Straightforward interval: silence between start and end.
                inside = (hour > fromH && hour < toH)
                        || (hour == fromH && minute >= fromM)
                        || (hour == toH && minute <= toM);
            } else if (fromH == toH) {
                // Same start and end hour. For 08:50 to 08:10 the only quiet gap is 08:11 to
                // 08:49, so every other time is inside. Equal minutes such as 08:30 to 08:30 leave
                // an empty gap, making the whole day silent.
                if (fromM >= toM) {
                    // Start minute not before end minute: silent except for the gap between end and start.
                    inside = !(hour == fromH && minute > toM && minute < fromM);
                } else {
                    // For 08:10 to 08:50 only minutes 10 through 50 of hour 8 are inside.
                    inside = (hour == fromH && minute >= fromM && minute <= toM);
                }
            } else if (fromH > toH) {
                // Wraps across midnight: DND spans over midnight.
                inside = (hour > fromH && hour <= 23)
                        || (hour >= 0 && hour < toH)
                        || (hour == fromH && minute >= fromM)
                        || (hour == toH && minute <= toM);
            }

            // Only an active window reaches the info log below; the log is a side effect, not part
            // of the decision.
            if (!inside) {
                return false;
            }
            String msg = StringResolver.resolve("").intern()
                    + fromH + separator + fromM + StringResolver.resolve("").intern()
                    + toH + separator + toM;
            Logger.ii(tag, msg);
            return true;
        } catch (JSONException ignored) {
        }
        return false;
    }

    /**
     * Returns true when a notification may be shown now. It returns false if push is stopped, and
     * true if no schedule is stored. Otherwise the schedule splits into a day field and an hour
     * range. Each day digit d matches when DAY_OF_WEEK equals d+1, so 0 is Sunday and 6 is
     * Saturday. Both hour bounds are inclusive: days "15" with range 8–20 gives true on Monday at
     * 14:xx and false on Monday at 21:xx.
     */
    public static boolean isInQuietHours(Context context) {
        try {
            boolean enabled = !PreferenceCache.isPushStopped(context);
            String tag = StringResolver.resolve("").intern();
            if (!enabled) {
                Logger.ii(tag, StringResolver.resolve("").intern());
                return false;
            }

            String schedule = PreferenceCache.getPushTime(context);
            if (TextUtils.isEmpty(schedule)) {
                Logger.i(tag, StringResolver.resolve("").intern());
                return true;
            }

            Logger.i(tag, StringResolver.resolve("").intern() + schedule);
            // A schedule without both parts throws ArrayIndexOutOfBounds here, and a non-digit day
            // character throws NumberFormatException below; both end in the catch and return true.
            String[] parts = schedule.split(StringResolver.resolve("").intern());
            String dayField = parts[0];
            String timeField = parts[1];
            char[] days = dayField.toCharArray();
            String[] range = timeField.split(StringResolver.resolve("").intern());

            Calendar cal = Calendar.getInstance();
            int today = cal.get(Calendar.DAY_OF_WEEK);
            int nowHour = cal.get(Calendar.HOUR_OF_DAY);

            for (char c : days) {
                int d = Integer.valueOf(String.valueOf(c));
                if (today == d + 1) {
                    int from = Integer.valueOf(range[0]);
                    int to = Integer.valueOf(range[1]);
                    // The hour range is not checked for wrap-around, so a range like 22–6 matches
                    // no hour and those days always return false.
                    if (nowHour >= from && nowHour <= to) {
                        return true;
                    }
                }
            }

            Logger.ii(tag, StringResolver.resolve("").intern() + schedule);
            return false;
        } catch (Exception e) {
            // Unreadable settings do not block the notification.
        }
        return true;
    }

    /**
     * Downloads a resource into a named cache directory and returns its local path, or "" on any
     * failure. The file name is the URL's file name, or a random UUID when it has none, plus the
     * suffix from a_2.a(url). An existing file is returned without downloading, so a URL with a
     * stable name is fetched only once. The download is capped by maxBytes.
     */
    public static String cacheResource(Context context, String resourceUrl, int maxBytes) {
        String tag = StringResolver.resolve("").intern();
        if (cn.jpush.android.ac.a_2.b(resourceUrl)) {
            Logger.i(tag, StringResolver.resolve("").intern());
            String rawName = FileUtils.getFileName(resourceUrl);
            // With a random UUID name the existing-file check never matches, so such URLs are
            // downloaded on every call.
            String baseName = TextUtils.isEmpty(rawName) ? UUID.randomUUID().toString() : rawName;
            String filename = baseName + cn.jpush.android.ac.a_2.a(resourceUrl);
            String dir = FileUtils.prepareCacheDir(context, StringResolver.resolve("").intern());
            String fullPath = dir + filename;
            Logger.i(tag, StringResolver.resolve("").intern() + fullPath);
            // Rejects names that would place the file outside the cache directory, such as a URL
            // file name containing "..", before anything is written.
            if (!isInsideDir(dir, fullPath)) {
                return "";
            }

            File targetFile = new File(fullPath);
            if (targetFile.exists()) {
                Logger.d(tag, StringResolver.resolve("").intern() + resourceUrl);
                return fullPath;
            }

            // Allows two retries and gives up on content larger than maxBytes; a null result or a
            // failed write both fall through to "".
            byte[] bytes = HttpFetcher.downloadWithRetry(resourceUrl, 2, maxBytes);
            if (bytes != null && FileUtils.writeBytes(fullPath, bytes)) {
                return fullPath;
            }
            return "";
        }
        Logger.i(tag, StringResolver.resolve("").intern());
        return "";
    }

    /**
     * Accepts only URLs starting with one of two StringResolver prefixes and turns cacheResource's
     * "" into null, so callers test a single null/empty result.
     */
    private static String resolveCachedPath(Context context, String url, int maxBytes) {
        if (TextUtils.isEmpty(url) || !(url.startsWith(StringResolver.resolve("").intern()) || url.startsWith(StringResolver.resolve("").intern()))) {
            return null;
        }
        String path = cacheResource(context, url, maxBytes);
        if (!TextUtils.isEmpty(path)) {
            return path;
        }
        String tag = StringResolver.resolve("").intern();
        Logger.ww(tag, StringResolver.resolve("").intern());
        return null;
    }

    /**
     * Uses a 307200-byte (300 KiB) cap, the same value resolveSmallIcon writes as 300 * 1024.
     */
    public static Object loadIconOrBitmap(Context context, String descriptor) {
        return loadIconOrBitmap(context, descriptor, 307200);
    }

    /**
     * Builds the small icon from the first usable source. Order: a downloaded file decoded as a
     * Bitmap (type 100), then that file as an Icon (102, API 23+), then iconRef as a resource name
     * (101), then another installed package's launcher icon (100), then IconResolver's default
     * resource (101). Failures set error 993 when the package check fails and 972 when no icon is
     * found; postNotification drops the message on any non-zero error code.
     */
    @TargetApi(11)
    public static IconResult resolveSmallIcon(Context context, String sourceApp, String iconPackage, String iconRef, String messageId, String packageCheck) {
        String tag = StringResolver.resolve("").intern();
        IconResult result = new IconResult();

        String path = "";
        int resId = 0;
        try {
            if (!TextUtils.isEmpty(iconRef)) {
                // When a_2.c accepts iconRef it is fetched to a local file with a 300 KiB cap;
                // otherwise it is looked up as a resource name in the application package, giving
                // 0 when absent.
                if (cn.jpush.android.ac.a_2.c(iconRef)) {
                    path = resolveCachedPath(JPushConstants.mApplicationContext, iconRef, 300 * 1024);
                } else {
                    resId = JPushConstants.mApplicationContext.getResources()
                            .getIdentifier(iconRef, StringResolver.resolve("").intern(),
                                    JPushConstants.mApplicationContext.getPackageName());
                }
            } else {
                Logger.d(tag, StringResolver.resolve("").intern());
            }
        } catch (Throwable t) {
            Logger.d(tag, StringResolver.resolve("").intern() + t.getMessage());
        }

        // Bitmap branch
        if (!TextUtils.isEmpty(path)) {
            try {
                Bitmap bitmap = null;
                // decodeFile returns null for a file that is not a decodable image, which moves on
                // to the Icon attempt below instead of failing.
                if (FileUtils.fileExists(path)) {
                    bitmap = BitmapFactory.decodeFile(path);
                }
                if (bitmap != null) {
                    Logger.d(tag, StringResolver.resolve("").intern() + bitmap);
                    result.setType(100);
                    result.setBitmap(bitmap);
                    return result;
                }

                Logger.d(tag, StringResolver.resolve("").intern());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Icon icon = iconFromFile(path);
                    if (icon != null) {
                        Logger.d(tag, StringResolver.resolve("").intern() + path);
                        result.setType(102);
                        result.setIcon(icon);
                        return result;
                    }
                }
            } catch (Throwable t) {
                Logger.w(tag, StringResolver.resolve("").intern());
            }
        }

        // A resource id is used only after the file route produced nothing, so an iconRef that
        // yields both a path and an id cannot happen here.
        if (resId != 0) {
            result.setType(101);
            result.setResId(resId);
            Logger.d(tag, StringResolver.resolve("").intern() + resId + StringResolver.resolve("").intern() + iconRef);
            return result;
        }

        // Use the launcher icon of another installed package.
        if (!TextUtils.isEmpty(iconPackage) && !iconPackage.equals(context.getPackageName())) {
            try {
                // The package must pass a_2.a with packageCheck first; a failure stops here with
                // 993 and does not fall back to the default icon.
                if (!cn.jpush.android.ac.a_2.a(context, iconPackage, packageCheck)) {
                    Logger.w(tag, StringResolver.resolve("").intern() + iconPackage + StringResolver.resolve("").intern());
                    result.setErrorCode(993);
                    return result;
                }
                Bitmap bitmap = appIconBitmap(context, iconPackage);
                if (bitmap == null) {
                    Logger.w(tag, StringResolver.resolve("").intern());
                    result.setErrorCode(972);
                    return result;
                }
                result.setType(100);
                result.setBitmap(bitmap);
                Logger.d(tag, StringResolver.resolve("").intern());
                return result;
            } catch (Throwable t) {
                Logger.w(tag, StringResolver.resolve("").intern() + t.getMessage());
                result.setErrorCode(972);
                return result;
            }
        }

        // Final fallback: a resource id from IconResolver; 0 means none is available and the
        // result carries error 972.
        int systemRes = IconResolver.getIconResId(context);
        if (systemRes != 0) {
            result.setType(101);
            result.setResId(systemRes);
            Logger.d(tag, StringResolver.resolve("").intern() + systemRes);
            return result;
        }

        result.setErrorCode(972);
        return result;
    }

    /**
     * Converts any build failure into null. postNotification then hits a null Notification when it
     * sets the content intent, and that exception reaches its catch, which reports 1080.
     */
    private static Notification buildSafely(Notification.Builder builder) {
        try {
            return builder.build();
        } catch (Throwable e) {
            String msg = StringResolver.resolve("").intern() + e.getMessage();
            Logger.ww(StringResolver.resolve("").intern(), msg);
            return null;
        }
    }

    /**
     * Builds the built-in notification. A ChannelConfig is created from the message's channel id,
     * an empty name, the priority, the alert type and the sound, and
     * NotificationHelper.resolveChannel fills in the channel values. Style 1 adds big text, style
     * 2 an inbox of JSON values, style 3 a big picture decoded from a local file path. A disabled
     * channel is reported as 1037, but the notification is still built.
     */
    private static Notification buildDefaultNotification(Context context, PushMessage message, IconResult smallIcon, IconResult largeIcon) {
        ChannelConfig config = new ChannelConfig(message.notificationChannelId, "", message.notificationPriority, message.notificationAlertType, message.sound);
        NotificationHelper.resolveChannel(context, config);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(message.notificationTitle).setContentText(message.notificationContent).setTicker(message.notificationContent);
        // The return value is not checked, so a notification with no usable small icon still goes
        // on to build(); that failure is caught by buildSafely.
        applyIcons(JPushConstants.mApplicationContext, builder, smallIcon, largeIcon);
        builder.setShowWhen(true);
        applyChannelConfig(context, builder, config);
        if (!isChannelEnabled(context, config.channelId)) {
            ErrorReporter.report(message.msgId, 1037, context);
        }
        if (message.notificationStyle == 1 && !TextUtils.isEmpty(message.notificationBigText)) {
            Notification.BigTextStyle style = new Notification.BigTextStyle();
            style.bigText(message.notificationBigText);
            builder.setStyle(style);
        }
        int styleType = message.notificationStyle;
        String tag = StringResolver.resolve("").intern();
        if (styleType == 2 && !TextUtils.isEmpty(message.notificationInbox)) {
            Notification.InboxStyle style = new Notification.InboxStyle();
            try {
                // Sort the lines by their keys.
                TreeMap<String, String> lines = new TreeMap<>();
                JSONObject object = new JSONObject(message.notificationInbox);
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    lines.put(key, object.optString(key));
                }
                for (String line : lines.values()) {
                    style.addLine(line);
                }
                // The summary embeds object.length(), the number of JSON entries, between two
                // StringResolver strings.
                style.setSummaryText(StringResolver.resolve("").intern() + object.length()
                        + StringResolver.resolve("").intern());
            } catch (Throwable e) {
                Logger.ee(tag, StringResolver.resolve("").intern() + e.getMessage());
            }
            builder.setStyle(style);
        }
        if (message.notificationStyle == 3 && !TextUtils.isEmpty(message.notificationBigPicPath)) {
            Logger.i(tag, StringResolver.resolve("").intern() + message.notificationBigPicPath);
            try {
                Notification.BigPictureStyle style = new Notification.BigPictureStyle();
                // The path is the local file set by DispatchTask.resolveBigPicture; an unreadable
                // file decodes to null, and a very large image can throw OutOfMemoryError, caught
                // separately so posting continues without the picture.
                style.bigPicture(BitmapFactory.decodeFile(message.notificationBigPicPath));
                builder.setStyle(style);
            } catch (OutOfMemoryError e) {
                Logger.ww(tag, StringResolver.resolve("").intern() + e);
            } catch (Throwable e) {
                Logger.ww(tag, StringResolver.resolve("").intern() + e);
            }
        }
        // Builder.setCategory exists only from API 21.
        if (!TextUtils.isEmpty(message.notificationCategory) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(message.notificationCategory);
        }
        return buildSafely(builder);
    }

    /**
     * Applies a resolved ChannelConfig to a builder. The channel id is set only on API 26 and up
     * and only when resolveChannel marked the config as created. Priority, defaults and sound are
     * applied on every level. A throwable at any step is swallowed, so the builder may keep only
     * the settings made before it.
     */
    public static void applyChannelConfig(Context context, Notification.Builder builder, ChannelConfig config) {
        if (config != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && config.created) {
                    Logger.d(StringResolver.resolve("").intern(),
                            StringResolver.resolve("").intern() + config.channelId);
                    isChannelEnabled(context, config.channelId);
                    builder.setChannelId(config.channelId);
                }
                builder.setPriority(config.level);
                builder.setDefaults(config.flags);
                builder.setSound(config.sound);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Calls a static method of the support class by its StringResolver name with (Context,
     * NotificationMessage) through reflection. A missing method or any thrown error gives null,
     * which makes postNotification use the default builder.
     */
    private static PushNotificationBuilder loadSupportBuilder(Context context, NotificationMessage message) {
        try {
            int state = JPushSupport.loadState;
            return (PushNotificationBuilder) JPushSupport.class
                    .getDeclaredMethod(StringResolver.resolve("").intern(), Context.class, NotificationMessage.class)
                    .invoke(JPushSupport.class, context, message);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Posts one message as a notification and reports the outcome. The steps run in order: content
     * check, receiver suppression, icons, Notification source, intents, flags, badge, notify,
     * tracking, arrival report. Any throwable inside the try ends at the failure path below, which
     * always reports 1080.
     */
    public static void postNotification(Context context, PushMessage message) {
        boolean built = false;
        Throwable buildError = null;
        String startMsg = StringResolver.resolve("").intern();
        String tag = StringResolver.resolve("").intern();
        Logger.d(tag, startMsg);

        JCoreHelper.triggerSceneCheck(context);

        try {
            boolean noContent = TextUtils.isEmpty(message.notificationContent);
            String action = StringResolver.resolve("").intern();
            // A message with no content is still reported to the receiver with the same action as
            // a successful post, but nothing is shown.
            if (noContent) {
                ActionRouter.sendAction(context, action, message, (Intent) null);
                Logger.w(tag, StringResolver.resolve("").intern());
                return;
            }

            String receiverName = JPushConstants.getMessageReceiverClass(context);
            NotificationMessage nm = message.toNotificationMessage();

            // A true result means the receiver or the foreground rule already reported the message
            // and suppressed it, so posting stops.
            if (handleCustomReceiver(context, receiverName, message, nm)) {
                return;
            }

            Notification base = null;
            String devArg = "";
            // When a source app is set, its icon name replaces the message's own small icon name.
            String smallName = !TextUtils.isEmpty(message.sourceApp) ? message.sourceAppIcon : message.notificationSmallIcon;
            IconResult smallIcon = ActionRouter.resolveSmallIcon(JPushConstants.mApplicationContext,
                    message.sourceApp, message.iconPackage, smallName, message.msgId, message.iconPackageCheck);
            // A notification cannot be posted without a small icon, so an error from
            // resolveSmallIcon (993 or 972) is reported and the message dropped.
            if (smallIcon.getErrorCode() != 0) {
                ErrorReporter.report(message.msgId, smallIcon.getErrorCode(), context);
                Logger.ww(tag, StringResolver.resolve("").intern());
                return;
            }

            IconResult largeIcon = new IconResult();
            if (!TextUtils.isEmpty(message.notificationLargeIcon)) {
                largeIcon = ActionRouter.loadIcon(JPushConstants.mApplicationContext, message.notificationLargeIcon, 307200);
                // A large icon is optional; on error it is replaced by an empty IconResult, whose
                // type applyIcons skips.
                if (largeIcon.getErrorCode() != 0) {
                    largeIcon = new IconResult();
                }
            }

            // Sources in order of precedence: the receiver class's getNotification, then the
            // support builder, then buildDefaultNotification. The receiver is created with
            // newInstance, so it needs a public no-argument constructor; any failure is logged and
            // falls through.
            try {
                if (!TextUtils.isEmpty(receiverName)) {
                    Class receiverClass = Class.forName(receiverName);
                    JPushMessageReceiver receiver = (JPushMessageReceiver) receiverClass.newInstance();
                    base = receiver.getNotification(context, nm);
                }
            } catch (Throwable t) {
                Logger.ww(tag, StringResolver.resolve("").intern() + t.getMessage());
            }

            if (base == null) {
                PushNotificationBuilder builder = loadSupportBuilder(context, nm);
                if (builder != null) {
                    base = builder.buildNotification(context, nm);
                    devArg = builder.getDeveloperArg0();
                }
            }

            if (base == null) {
                // Set before the default build, so a failure from here on no longer sends the 1000
                // broadcast in the failure path.
                built = true;
                base = buildDefaultNotification(context, message, smallIcon, largeIcon);
            }

            // The id is stored on the message, so the intents built next and later cancels carry
            // the same id.
            int notifyId = ActionRouter.toNotificationId(message);
            message.notificationId = notifyId;
            message.developerArg0 = devArg;
            Intent intent;
            String actionOpen = StringResolver.resolve("").intern();
            // Rich messages of type 2 open PopWinActivity, other rich types open PushActivity, and
            // plain messages open JNotifyActivity.
            if (message.isRichPush) {
                if (2 == message.richType) {
                    intent = ActionRouter.popWinIntent(context, actionOpen, message);
                } else {
                    intent = ActionRouter.pushActivityIntent(context, actionOpen, message);
                }
            } else {
                intent = ActionRouter.jnotifyIntent(context, actionOpen, message);
            }
            // The request code comes from the current time, so each notification gets its own
            // PendingIntent instead of updating an earlier one with the same intent.
            base.contentIntent = PendingIntent.getActivity(context, (int)
                    System.currentTimeMillis(), intent, 1140850688);

            // delete intent (the swipe-away)
            Intent deleteIntent = ActionRouter.jnotifyIntent(context,
                    StringResolver.resolve("").intern(), message);
            // The +1 keeps the delete intent's request code different from the content intent's
            // created in the same millisecond.
            base.deleteIntent = PendingIntent.getActivity(context,
                    (int) (System.currentTimeMillis() + 1L), deleteIntent, 1140850688);

            // Delivery type 1 forces remove mode 1, which flagsFor turns into FLAG_AUTO_CANCEL.
            if (message.deliveryType == 1) {
                message.removeMode = 1;
            }
            base.flags = ActionRouter.flagsFor(message.removeMode) | Notification.FLAG_SHOW_LIGHTS;
            // During the silence window all defaults (sound, vibration, lights) are cleared, but
            // the notification is still posted.
            if (ActionRouter.isDndActive(context)) {
                base.defaults = 0;
            }

            NotificationManager manager = (NotificationManager)
                    context.getSystemService(StringResolver.resolve("").intern());
            if (manager != null) {
                Logger.dd(tag, StringResolver.resolve("").intern()
                        + notifyId + StringResolver.resolve("").intern()
                        + message.msgId + StringResolver.resolve("").intern()
                        + message.cachedKey);
                // The badge is updated before notify, because the reflection badge route changes
                // the Notification object and must do so before it is posted.
                updateBadge(context, message.optionalId, base);
                manager.notify(notifyId, base);
                // Only logs whether the id is now active; posting does not depend on it.
                isNotificationActive(context, notifyId);
            } else {
                Logger.w(tag, StringResolver.resolve("").intern());
            }

            // Delivery type 1 is neither tracked nor reported. Platform 0 is added to
            // KeyValueStore, which may evict an older notification, and reported as 1018, plus
            // 1036 when notifications are off. Other platforms are only logged.
            if (message.deliveryType == 1) {
                Logger.d(tag, StringResolver.resolve("").intern());
            } else if (message.platform == 0) {
                trackNotification(context, notifyId);
                if (areNotificationsEnabled(context) == 0) {
                    Logger.kd(tag, StringResolver.resolve("").intern());
                    ErrorReporter.report(message.msgId, 1036, context);
                }
                ErrorReporter.report(message.msgId, 1018, context);
            } else {
                Logger.d(tag, StringResolver.resolve("").intern() + (int) message.platform);
            }
            // The arrival action goes to the receiver only for platform 0 messages.
            if (message.platform == 0) {
                ActionRouter.sendAction(context, action, message, (Intent) null);
            }
            return;
        } catch (Throwable t) {
            buildError = t;
        }

        // The 1000 broadcast is sent only when the failure happened before the default builder was
        // reached; 1080 is reported in every failure case.
        if (!built) {
            ActionRouter.sendMessageBroadcast(context, 1000, 0, buildError.getMessage());
        }
        ErrorReporter.report(message.msgId, 1080, context);
        Logger.e(tag, StringResolver.resolve("").intern() + buildError.getMessage());
    }

    /**
     * Carries the message as a JSON extra. FLAG_ACTIVITY_CLEAR_TASK is added when a_2.i(context)
     * returns false.
     */
    public static Intent pushActivityIntent(Context context, String action, PushMessage message) {
        Intent intent = new Intent(action);
        intent.setClass(context, PushActivity.class);
        if (message != null) {
            intent.putExtra(StringResolver.resolve("").intern(), message.toJsonString());
        }
        if (!cn.jpush.android.ac.a_2.i(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

    /**
     * Carries the message as a JSON extra and sets no flags, unlike the other two intent builders.
     */
    public static Intent popWinIntent(Context context, String action, PushMessage message) {
        Intent intent = new Intent(action);
        intent.setClass(context, PopWinActivity.class);
        if (message != null) {
            intent.putExtra(StringResolver.resolve("").intern(), message.toJsonString());
        }
        return intent;
    }

    /**
     * setFlags replaces any flags, leaving only EXCLUDE_FROM_RECENTS, so opening the notification
     * does not leave an entry in the recent tasks list.
     */
    private static Intent jnotifyIntent(Context context, String action, PushMessage message) {
        Intent intent = new Intent(action);
        intent.setClass(context, JNotifyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        if (message != null) {
            intent.putExtra(StringResolver.resolve("").intern(), message.toJsonString());
        }
        return intent;
    }

    /**
     * Reads the message JSON back from an intent built by the builders above; a missing or empty
     * extra gives null.
     */
    public static PushMessage messageFromIntent(Context context, Intent intent) {
        String attrJson = intent.getStringExtra(StringResolver.resolve("").intern());
        if (TextUtils.isEmpty(attrJson)) {
            return null;
        }
        return PushMessage.fromJson(attrJson);
    }

    /**
     * Never returns null: an intent without a message yields an empty NotificationMessage, and an
     * empty appkey is filled from JCoreHelper.
     */
    public static NotificationMessage messageFromIntentFull(Context context, Intent intent) {
        PushMessage message = messageFromIntent(context, intent);
        NotificationMessage nm = new NotificationMessage();
        if (message != null) {
            nm = message.toNotificationMessage();
        }
        if (TextUtils.isEmpty(nm.appkey)) {
            nm.appkey = JCoreHelper.getAppKey(context);
        }
        return nm;
    }

    /**
     * Queues a DispatchTask on the executor JCoreHelper.majorExecutor manages, only for dispatch
     * mode 0; any other mode is logged and dropped.
     */
    public static void submitDelivery(Context context, PushMessage message) {
        String msg = StringResolver.resolve("").intern()
                + message;
        String tag = StringResolver.resolve("").intern();
        Logger.d(tag, msg);
        if (message.dispatchMode != 0) {
            Logger.d(tag,
                    StringResolver.resolve("").intern() + message.dispatchMode);
            return;
        }
        DispatchTask task = new DispatchTask(context, message);
        JCoreHelper.majorExecutor(context, StringResolver.resolve("").intern(), task);
    }

    /**
     * Sends a notification event to the app's receiver class, with the verb as the intent action.
     * With a registered receiver instance, known verbs map to its callbacks: multi-action click
     * (with the action rewritten), arrived, dismiss, opened and unshow; any other verb is
     * broadcast. Without an instance every verb is broadcast. A missing receiver class throws in
     * Class.forName and is only logged.
     */
    public static void sendAction(Context context, String verb, PushMessage message, Intent incomingIntent) {
        String extraKey = StringResolver.resolve("").intern();
        String tag = StringResolver.resolve("").intern();
        try {
            String receiverClass = JPushConstants.getMessageReceiverClass(context);
            Intent intent = new Intent(context, Class.forName(receiverClass));
            // Copies one string extra from the triggering intent, if present, so the receiver can
            // see where the event came from.
            if (incomingIntent != null) {
                Bundle extras = incomingIntent.getExtras();
                if (extras != null) {
                    String from = extras.getString(extraKey);
                    if (!TextUtils.isEmpty(from)) {
                        intent.putExtra(extraKey, from);
                    }
                }
            }
            intent.setAction(verb);
            if (message != null) {
                intent.putExtra(StringResolver.resolve("").intern(), message.toJsonString());
                Logger.d(tag, StringResolver.resolve("").intern() + message.toJsonString());
            }

            JPushMessageReceiver receiver = JPushConstants.getPushMessageReceiver(context);
            String actionDismiss = StringResolver.resolve("").intern();

            if (receiver != null) {
                if (verb.equals(StringResolver.resolve("").intern())) {
                    intent.setAction(StringResolver.resolve("").intern());
                    JPushConstants.getPushMessageReceiver(context).onMultiActionClicked(context, intent);
                } else {
                    NotificationMessage nm = new NotificationMessage();
                    if (message != null) {
                        nm = message.toNotificationMessage();
                    }
                    if (TextUtils.isEmpty(nm.appkey)) {
                        nm.appkey = JCoreHelper.getAppKey(context);
                    }

                    if (verb.equals(StringResolver.resolve("").intern())) {
                        JPushConstants.getPushMessageReceiver(context).onNotifyMessageArrived(context, nm);
                    } else if (verb.equals(actionDismiss)) {
                        JPushConstants.getPushMessageReceiver(context).onNotifyMessageDismiss(context, nm);
                    } else if (verb.equals(StringResolver.resolve("").intern())) {
                        JPushConstants.getPushMessageReceiver(context).onNotifyMessageOpened(context, nm);
                    } else if (verb.equals(StringResolver.resolve("").intern())) {
                        JPushConstants.getPushMessageReceiver(context).onNotifyMessageUnShow(context, nm);
                    } else {
                        context.sendBroadcast(intent);
                    }
                }
            } else {
                context.sendBroadcast(intent);
            }

            // The dismiss report to NotificationReporter is sent whichever delivery route was
            // taken, but is skipped if an earlier step threw.
            if (verb.equals(actionDismiss)) {
                NotificationReporter.reportDismiss(context, message);
            }
        } catch (Throwable t) {
            Logger.w(tag, StringResolver.resolve("").intern() + t.getMessage());
        }
    }

    /**
     * Downloads a resource for one message into that message's cache directory, as messageId plus
     * the suffix from a_2.a(url). Unlike cacheResource it never reuses an existing file, and it
     * retries through downloadWithRetryRounds with fixed counts and a 5000 ms value. It returns
     * the path, or "" on rejection or failure.
     */
    private static String downloadResource(Context context, String resourceUrl, String messageId) {
        String tag = StringResolver.resolve("").intern();
        if (cn.jpush.android.ac.a_2.b(resourceUrl)) {
            Logger.i(tag, StringResolver.resolve("").intern());
            String filename = cn.jpush.android.ac.a_2.a(resourceUrl);
            String nested = messageId + filename;
            String dir = FileUtils.prepareCacheDir(context, messageId);
            String full = dir + nested;
            Logger.i(tag, StringResolver.resolve("").intern() + full);
            if (!isInsideDir(dir, full)) {
                return "";
            }

            byte[] bytes = HttpFetcher.downloadWithRetryRounds(resourceUrl, 5, 5000L, 4);
            if (bytes != null && FileUtils.writeBytes(full, bytes)) {
                return full;
            }
            return "";
        }
        Logger.i(tag, "");
        return "";
    }

    /**
     * Builds a resource URI from a StringResolver prefix, the package name, a separator and the
     * resource name, only when the name resolves to a resource id; otherwise, and on any
     * throwable, it returns null.
     */
    public static Uri resourceUri(Context context, String resourceName) {
        Uri uri = null;
        String tag = StringResolver.resolve("").intern();
        try {
            if (!TextUtils.isEmpty(resourceName)) {
                int resId = context.getResources().getIdentifier(resourceName, StringResolver.resolve("").intern(), context.getPackageName());
                if (resId != 0) {
                    String uriString = StringResolver.resolve("").intern()
                            + context.getPackageName()
                            + StringResolver.resolve("").intern()
                            + resourceName;
                    uri = Uri.parse(uriString);
                    Logger.d(tag, StringResolver.resolve("").intern() + uri);
                } else {
                    Logger.d(tag, StringResolver.resolve("").intern() + resourceName);
                }
            }
        } catch (Throwable t) {
            Logger.w(tag, StringResolver.resolve("").intern() + t);
        }
        return uri;
    }

    /**
     * cachedKey takes precedence over msgId, so a message with a cache key keeps the same
     * notification id as its cached copy.
     */
    public static int toNotificationId(PushMessage message) {
        String idSource = !TextUtils.isEmpty(message.cachedKey) ? message.cachedKey : message.msgId;
        return parseId(idSource, 0);
    }

    /**
     * Turns a message id into an int. Empty gives 0, which KeyValueStore users treat as "no id". A
     * numeric string is used as is: "12345" gives 12345 and "-7" gives -7. A non-numeric or
     * out-of-range string, such as "99999999999", is hashed with Adler32 over its default-charset
     * bytes, and a negative cast result is made positive, so the same string always maps to the
     * same id.
     */
    public static int parseId(String idString, int fallback) {
        String tag = StringResolver.resolve("").intern();
        if (TextUtils.isEmpty(idString)) {
            Logger.d(tag, StringResolver.resolve("").intern());
            return 0;
        }
        try {
            return Integer.valueOf(idString);
        } catch (Exception ignored) {
        }
        // Not numeric: derive a positive id from the checksum.
        Logger.w(tag, StringResolver.resolve("").intern());
        Adler32 csum = new Adler32();
        csum.update(idString.getBytes());
        int result = (int) csum.getValue();
        return result < 0 ? Math.abs(result) : result;
    }

    /**
     * Returns 1 for enabled, 0 for disabled and -1 for unknown. A banned SDK gives 0. From API 24
     * NotificationManager answers directly. Below API 19 the answer is always 1. From 19 to 23 an
     * AppOpsManager method and a static op field are looked up by name through reflection, and
     * only MODE_ALLOWED gives 1; errors give -1.
     */
    public static int areNotificationsEnabled(Context context) {
        boolean banned = JCoreHelper.checkSdkBanned(context);
        String tag = StringResolver.resolve("").intern();
        if (banned) {
            Logger.ww(tag, StringResolver.resolve("").intern());
            return 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                NotificationManager nm = (NotificationManager) context.getSystemService(
                        StringResolver.resolve("").intern());
                if (nm != null) {
                    boolean enabled = nm.areNotificationsEnabled();
                    Logger.d(tag, StringResolver.resolve("").intern() + enabled);
                    return enabled ? 1 : 0;
                }
                return -1;
            } catch (Throwable t) {
                Logger.w(tag, StringResolver.resolve("").intern() + t);
                return -1;
            }
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Logger.d(tag, StringResolver.resolve("").intern());
            return 1;
        }
        try {
            AppOpsManager appOpsMgr = (AppOpsManager)
                    context.getSystemService(StringResolver.resolve("").intern());
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkMethod = appOpsClass.getMethod(
                    StringResolver.resolve("").intern(), new Class[]{ int.class, int.class, String.class });
            Field opField = appOpsClass.getDeclaredField(StringResolver.resolve("").intern());
            // The op code is read from a static field, so the receiver passed to get is ignored.
            int opValue = ((Integer) opField.get(Integer.class)).intValue();
            int status = ((Integer) checkMethod.invoke(appOpsMgr, opValue, uid, pkg)).intValue();
            boolean enabled = (status == AppOpsManager.MODE_ALLOWED);
            Logger.d(tag, StringResolver.resolve("").intern() + enabled);
            return enabled ? 1 : 0;
        } catch (Throwable t) {
            Logger.w(tag, StringResolver.resolve("").intern() + t);
            return -1;
        }
    }

    /**
     * Wraps loadIconOrBitmap in an IconResult. A null result gives error 973. An Icon is accepted
     * only on API 23 and up, a Bitmap gives type 100, and any other type gives 973.
     */
    @TargetApi(11)
    public static IconResult loadIcon(Context context, String iconName, int maxBytes) {
        IconResult result = new IconResult();
        Object obj = loadIconOrBitmap(context, iconName, maxBytes);
        if (obj == null) {
            result.setErrorCode(973);
            return result;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && obj instanceof Icon) {
            result.setType(102);
            result.setIcon(obj);
        } else if (obj instanceof Bitmap) {
            result.setType(100);
            result.setBitmap((Bitmap) obj);
        } else {
            result.setErrorCode(973);
        }
        return result;
    }

    /**
     * Keeps the stored badge count and applies it. A null delta does nothing at all. The stored
     * value is clamped to at least 0, and a delta that would go below zero is cut: current 3 with
     * delta -5 becomes delta -3, leaving 0. A zero delta leaves the store untouched but still
     * calls setBadgeCount with the current total.
     */
    public static void updateBadge(Context context, Integer delta, Notification notification) {
        if (delta == null) {
            return;
        }
        Key<Integer> badgeKey = Key.BadgeCurNum();
        int current = Sp.get(context, badgeKey).intValue();

        if (current < 0) {
            current = 0;
        }
        if (delta.intValue() != 0) {
            if (delta.intValue() + current < 0) {
                delta = -current;
            }
            current += delta.intValue();
            Sp.set(context, badgeKey.set(current));
        }
        String logLine = StringResolver.resolve("").intern()
                + current
                + StringResolver.resolve("").intern()
                + delta;
        Logger.d(StringResolver.resolve("").intern(), logLine);
        setBadgeCount(context, notification, delta.intValue(), current);
    }

    /**
     * Cancels every id in KeyValueStore, stopping at the first 0 that poll returns.
     */
    public static void drainQueue(Context context) {
        while (true) {
            int staleId = KeyValueStore.poll();
            if (staleId == 0) {
                return;
            }
            cancelById(context, staleId);
        }
    }

    /**
     * Calls a method with (Context, CharSequence, CharSequence, PendingIntent), looked up through
     * reflection on a class named by StringResolver, on the given notification. The call succeeds
     * only if the notification is an instance of that class; any exception is swallowed.
     */
    public static void invokeHook(Notification notification, Context context, String targetName, String actionName, PendingIntent pendingIntent) {
        try {
            Class clazz = Class.forName(StringResolver.resolve("").intern());
            Method method = clazz.getDeclaredMethod(StringResolver.resolve("").intern(),
                    new Class[]{ Context.class, CharSequence.class, CharSequence.class, PendingIntent.class });
            method.invoke(notification, context, targetName, actionName, pendingIntent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns false only when the channel does not exist or its importance is 0 (IMPORTANCE_NONE).
     * Below API 26, for an empty id, without a manager, or on any error it returns true.
     */
    private static boolean isChannelEnabled(Context context, String channelId) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return true;
            }
            if (TextUtils.isEmpty(channelId)) {
                return true;
            }
            NotificationManager mgr = (NotificationManager)
                    context.getSystemService(StringResolver.resolve("").intern());
            NotificationChannel channel = (mgr != null) ? mgr.getNotificationChannel(channelId) : null;
            String tag = StringResolver.resolve("").intern();
            if (channel == null || channel.getImportance() == 0) {
                Logger.ww(tag, channelId + StringResolver.resolve("").intern());
                return false;
            }
            Logger.dd(tag, channelId + StringResolver.resolve("").intern());
            return true;
        } catch (Throwable t) {
            return true;
        }
    }

    /**
     * getActiveNotifications exists only from API 23, so below that the result is always false.
     * Notifications are matched by id alone, ignoring tags.
     */
    public static boolean isNotificationActive(Context context, int id) {
        String tag = StringResolver.resolve("").intern();
        boolean found = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarNotification[] active = ((NotificationManager) context.getSystemService(
                        StringResolver.resolve("").intern())).getActiveNotifications();
                Logger.d(tag, StringResolver.resolve("").intern() + active.length);
                for (StatusBarNotification item : active) {
                    if (item.getId() == id) {
                        found = true;
                        break;
                    }
                }
            }
            Logger.dd(tag, found
                    ? StringResolver.resolve("").intern() + id
                    : StringResolver.resolve("").intern() + id);
        } catch (Throwable t) {
            Logger.ww(tag, StringResolver.resolve("").intern() + t.getMessage());
        }
        return found;
    }

    /**
     * Synchronized on the class, so concurrent callers render icons one at a time. An adaptive
     * icon (API 26+) is drawn into an ARGB_8888 bitmap of its intrinsic size. Other drawables are
     * cast to BitmapDrawable, so any other drawable type throws and gives null, as does an unknown
     * package.
     */
    public static synchronized Bitmap appIconBitmap(Context context, String packageName) {
        Bitmap result = null;
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            Drawable drawable = pm.getApplicationIcon(info);
            if (drawable != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        && drawable instanceof AdaptiveIconDrawable) {
                    result = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(result);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                    Logger.d(StringResolver.resolve("").intern(),
                            StringResolver.resolve("").intern());
                } else {
                    result = ((BitmapDrawable) drawable).getBitmap();
                }
            }
        } catch (Throwable t) {
            Logger.w(StringResolver.resolve("").intern(),
                    StringResolver.resolve("").intern() + t.getMessage());
        }
        return result;
    }

    /**
     * Returns a Bitmap, an Icon or null. As in resolveSmallIcon, iconRef is either fetched as a
     * remote file or looked up as a resource. A resource id takes precedence over a path. A Bitmap
     * is tried first, and on API 23+ an Icon from the same source is the fallback. A resource that
     * BitmapFactory cannot decode, such as a vector drawable, can still become an Icon there.
     */
    public static Object loadIconOrBitmap(Context context, String iconRef, int maxBytes) {
        Object result = null;
        String tag = StringResolver.resolve("").intern();
        if (TextUtils.isEmpty(iconRef)) {
            Logger.d(tag, StringResolver.resolve("").intern());
            return null;
        }

        String path = "";
        int resId = 0;
        try {
            if (!TextUtils.isEmpty(iconRef)) {
                if (cn.jpush.android.ac.a_2.c(iconRef)) {
                    path = resolveCachedPath(JPushConstants.mApplicationContext, iconRef, maxBytes);
                } else {
                    resId = JPushConstants.mApplicationContext.getResources()
                            .getIdentifier(iconRef, StringResolver.resolve("").intern(),
                                    JPushConstants.mApplicationContext.getPackageName());
                }
            }
        } catch (Throwable t) {
            Logger.d(tag, StringResolver.resolve("").intern() + t.getMessage());
        }

        try {
            Bitmap bitmap = null;
            if (resId != 0) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                Logger.d(tag, StringResolver.resolve("").intern() + resId);
            } else if (!TextUtils.isEmpty(path)) {
                File f = new File(path);
                if (f.exists()) {
                    bitmap = BitmapFactory.decodeFile(path);
                    Logger.d(tag, StringResolver.resolve("").intern() + path);
                }
            }

            if (bitmap != null) {
                result = bitmap;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Icon icon = null;
                if (resId != 0) {
                    icon = Icon.createWithResource(context, resId);
                    Logger.d(tag, StringResolver.resolve("").intern() + resId);
                } else if (!TextUtils.isEmpty(path)) {
                    icon = iconFromFile(path);
                    if (icon != null) {
                        Logger.d(tag, StringResolver.resolve("").intern() + path);
                    }
                }
                if (icon != null) {
                    result = icon;
                } else {
                    Logger.d(tag, StringResolver.resolve("").intern());
                }
            } else {
                Logger.d(tag, StringResolver.resolve("").intern());
            }
        } catch (Throwable t) {
            Logger.w(tag, StringResolver.resolve("").intern() + t.getMessage());
        }

        return result;
    }

    /**
     * Decides whether the receiver suppresses this notification. An empty displayForeground, a
     * missing class or any throwable means "show", and the method returns false. When
     * displayForeground equals a StringResolver value and a_2.i(context) is true, the arrival is
     * reported with 1060 and suppressed. Otherwise a receiver instance is asked
     * isNeedShowNotification with the foreground state, and a refusal is reported with 1061 and
     * suppressed.
     */
    public static boolean handleCustomReceiver(Context context, String className, PushMessage message, NotificationMessage nm) {
        String tag = StringResolver.resolve("").intern();
        String action = StringResolver.resolve("").intern();
        try {
            Class clazz = Class.forName(className);
            Method method = clazz.getMethod(StringResolver.resolve("").intern(),
                    new Class[]{ Context.class, NotificationMessage.class });
            // getMethod throws NoSuchMethodException rather than returning null, so an absent
            // method reaches the catch and still returns false.
            if (method == null) {
                Logger.dd(tag, StringResolver.resolve("").intern());
                return false;
            }
            if (TextUtils.isEmpty(message.displayForeground)) {
                return false;
            }
            if (message.displayForeground.equals(StringResolver.resolve("").intern())) {
                if (!cn.jpush.android.ac.a_2.i(context)) {
                    return false;
                }
                Logger.dd(tag, StringResolver.resolve("").intern());
                sendAction(context, action, message, (Intent) null);
                ErrorReporter.report(message.msgId, 1060, context);
                return true;
            }
            JPushMessageReceiver jPushMessageReceiver = (JPushMessageReceiver) clazz.newInstance();

            boolean shouldShow = jPushMessageReceiver.isNeedShowNotification(context, nm,
                    cn.jpush.android.local.JPushConstants.isForeGround);
            if (!shouldShow) {
                Logger.dd(tag, StringResolver.resolve("").intern());
                sendAction(context, action, message, (Intent) null);
                ErrorReporter.report(message.msgId, 1061, context);
                return true;
            }
        } catch (Throwable t) {
            Logger.ww(tag, StringResolver.resolve("").intern() + t.getMessage());
        }
        return false;
    }

    /**
     * Task that runs on JCoreHelper's executor for one message: it checks the time window, then
     * dispatches now or schedules with NotiScheduler.
     */
    static class DispatchTask extends CrashGuardTask {
        private PushMessage message;
        private Context context;

        public DispatchTask(Context context, PushMessage message) {
            this.context = context;
            this.message = message;
            this.tag = StringResolver.resolve("").intern();
        }

        /**
         * Clears the big picture path first, so only a resolved local file survives. A remote
         * picture (one of two prefixes) is downloaded into the message directory, and anything
         * else is looked up with FileUtils.findExistingFile. Messages that are not style 3 always
         * end with an empty path.
         */
        private static void resolveBigPicture(Context context, PushMessage message) {
            String picture = message.notificationBigPicPath;
            message.notificationBigPicPath = "";
            if (message.notificationStyle != 3 || TextUtils.isEmpty(picture)) {
                return;
            }

            String tag = StringResolver.resolve("").intern();
            boolean hasPrefix = picture.startsWith(StringResolver.resolve("").intern())
                    || picture.startsWith(StringResolver.resolve("").intern());
            if (hasPrefix) {
                String path = downloadResource(context, picture, message.msgId);
                if (!TextUtils.isEmpty(path)) {
                    message.notificationBigPicPath = path;
                    return;
                }
                Logger.ww(tag, StringResolver.resolve("").intern());
                return;
            }

            String resolved = FileUtils.findExistingFile(context, picture);
            if (!TextUtils.isEmpty(resolved)) {
                message.notificationBigPicPath = resolved;
                return;
            }
            Logger.ww(tag, StringResolver.resolve("").intern());
        }

        /**
         * Fetches the rich page and posts the notification. With no resource list, richLocalUrl
         * points at the remote page. With a list, the resources are fetched relative to the page's
         * base URL, references are rewritten to the local directory, and the page is written
         * locally. A failed page fetch reports 1014 and 1021 and posts nothing; a failed resource
         * fetch reports 1014 but still posts.
         */
        private static void handleResources(Context context, PushMessage message) {
            String messageId = message.msgId;
            String richUrl = message.webPagePath;
            String tag = StringResolver.resolve("").intern();
            String richContent = "";
            boolean downloaded = false;

            if (TextUtils.isEmpty(richUrl)) {
                Logger.w(tag, StringResolver.resolve("").intern());
            } else {
                String content = HttpFetcher.fetchString(richUrl, 5, 5000L);
                if (!TextUtils.isEmpty(content)) {
                    downloaded = true;
                    richContent = content;
                }
            }

            String messageDir = FileUtils.prepareCacheDir(context, messageId);
            if (downloaded) {
                String dstPath = messageDir + messageId + StringResolver.resolve("").intern();
                int lastIndex = richUrl.lastIndexOf(StringResolver.resolve("").intern());
                // The base URL runs up to and including the last separator; if there is none,
                // lastIndex is -1 and the base becomes "", making the rewrite below match only the
                // bare separator.
                String baseUrl = richUrl.substring(0, lastIndex + 1);
                if (!message.showResourceList.isEmpty()) {
                    if (ResourceFetcher.fetchResources(message.showResourceList, context, baseUrl, messageId, true)) {
                        Logger.d(tag, StringResolver.resolve("").intern());
                        String separator = StringResolver.resolve("").intern();
                        // Point the content at the locally stored resources.
                        richContent = richContent.replaceAll(separator + baseUrl, separator + messageDir);
                        // A failed local write reports 1014 and stops without posting, unlike a
                        // failed resource fetch, which still posts.
                        if (isInsideDir(messageDir, dstPath) && FileUtils.writeString(dstPath, richContent)) {
                            message.richLocalUrl = StringResolver.resolve("").intern() + dstPath;
                            ErrorReporter.report(messageId, 995, context);
                        } else {
                            ErrorReporter.report(messageId, 1014, context);
                            return;
                        }
                    } else {
                        Logger.d(tag, StringResolver.resolve("").intern());
                        ErrorReporter.report(messageId, 1014, context);
                        ActionRouter.postNotification(context, message);
                        return;
                    }
                } else {
                    message.richLocalUrl = message.webPagePath;
                }
                ActionRouter.postNotification(context, message);
            } else {
                Logger.w(tag, StringResolver.resolve("").intern());
                ErrorReporter.report(messageId, 1014, context);
                ErrorReporter.reportWithDetail(messageId, 1021, null, context);
            }
        }

        /**
         * Rich types 0 and 4 need no page, so they are reported as 995 and posted directly; other
         * types go through handleResources, which posts on its own.
         */
        public static void dispatch(Context context, PushMessage message) {
            resolveBigPicture(context, message);
            boolean skipSave = message.richType == 0 || message.richType == 4;
            if (skipSave) {
                ErrorReporter.report(message.msgId, 995, context);
                ActionRouter.postNotification(context, message);
            } else {
                handleResources(context, message);
            }
        }

        /**
         * Applies the message's time window. start > 0 equal to end drops the message, as does an
         * end before start. An end already past reports 1034 and drops it. Otherwise a start
         * before now posts at once and, if an end is set, schedules an item with the end time and
         * notification id. A start still ahead is scheduled and reported as 1035.
         */
        @Override
        public void execute() {
            String tag = StringResolver.resolve("").intern();
            try {
                long startMillis = DateUtils.parseTime(message.startTime);
                long endMillis = DateUtils.parseTime(message.endTime);

                if (startMillis > 0 && startMillis == endMillis) {
                    Logger.ww(tag, StringResolver.resolve("").intern());
                    return;
                }
                long now = System.currentTimeMillis();
                if (endMillis > 0) {
                    if (endMillis < startMillis) {
                        Logger.e(tag, StringResolver.resolve("").intern());
                        return;
                    }
                    if (endMillis < now) {
                        Logger.w(tag, message.msgId + StringResolver.resolve("").intern());
                        ErrorReporter.report(message.msgId, 1034, context);
                        return;
                    }
                }

                // Start 0 (none set) always counts as past, so start 0 and end 0 post at once with
                // nothing scheduled; a start exactly equal to now takes the scheduling branch
                // instead.
                if (startMillis < now) {
                    dispatch(context, message);
                    if (endMillis > 0) {
                        NotiScheduler.ScheduledItem endTask = new NotiScheduler.ScheduledItem(
                                endMillis, ActionRouter.toNotificationId(message));
                        NotiScheduler.getInstance().schedule(context, endTask);
                    }
                } else {
                    NotiScheduler.ScheduledItem startTask = new NotiScheduler.ScheduledItem(
                            startMillis, message, false);
                    NotiScheduler.getInstance().schedule(context, startTask);
                    ErrorReporter.report(message.msgId, 1035, context);
                }
            } catch (Throwable t) {
                Logger.w(tag, StringResolver.resolve("").intern() + t.getMessage());
            }
        }
    }
}
