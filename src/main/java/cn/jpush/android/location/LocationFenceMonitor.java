/*
 * Checks the device position against cached geofences on a dedicated handler thread and broadcasts
 * a fence hit to the app when the fence's rules allow. onDisabled starts the loop once fences
 * exist by creating the handler and posting message 1000 at once. Each 1000 reschedules itself
 * after interval and then requests a location, as message 1002 does. A request either reuses a fix
 * under 30 s old or registers the listener on one provider and posts a 1001 timeout. Every fix
 * goes through handleLocation, which drops expired fences, compares distances, rate-limits through
 * shouldNotify and writes each fence back to LocationCache.
 */
package cn.jpush.android.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import apkmanager.stringen.v1.Hfb866664;

import cn.jpush.android.appinfo.MiscUtils;
import cn.jpush.android.cache.PreferenceCache;
import cn.jpush.android.dispatch.BroadcastSender;
import cn.jpush.android.dispatch.LocationCache;
import cn.jpush.android.dispatch.LocationHelper;
import cn.jpush.android.helper.Logger;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 地理围栏监控
 */
public class LocationFenceMonitor extends LocationReporter {

    /**
     * Check period in milliseconds, 15 minutes by default; the constructor replaces it with the
     * persisted value, and onInterval or the automatic 3/15-minute switch in handleLocation change
     * it later.
     */
    private long interval = 15 * 60 * 1000L;
    /**
     * Delay before the 1001 timeout fires for a request; the retry on the second provider waits
     * half of it, 15000 ms with this default.
     */
    private long providerTimeout = 30000L;

    private LocationManager locationManager;
    /**
     * Kept as a field so the same instance can be registered, passed to removeUpdates and
     * re-registered when the timeout switches providers.
     */
    @SuppressLint("MissingPermission")
    private LocationListener locationListener; // save instance for remove

    /**
     * Provider of the current request; the 1001 branch reads it to decide whether to retry on the
     * other one.
     */
    private String provider;
    /**
     * Stays null until onDisabled first calls initHandler; while it is null, scheduleCheck does
     * nothing and no check runs.
     */
    private Handler handler;
    /**
     * Set by onDisabled after the first check is posted and cleared by onEnabled; onLocation and
     * onLocationChanged2 post requests only while it is set.
     */
    private boolean started = false;
    /**
     * -1 means no interval was given through onInterval, which is the only state in which
     * handleLocation adjusts the period itself.
     */
    private long savedInterval;
    /**
     * True from just before requestLocationUpdates until a fix arrives or the final timeout ends
     * the request, so tryRequestLocation never starts a second request over a pending one.
     */
    private final AtomicBoolean requesting = new AtomicBoolean();

    public LocationFenceMonitor(Context context) {
        super(context);

        locationManager = (LocationManager) context.getSystemService(Hfb866664._se_v1("").intern());

        locationListener = new LocationListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onLocationChanged(Location location) {
                // Unregisters after the first fix so each request delivers one update, and clears
                // requesting so the next scheduled check may request again.
                locationManager.removeUpdates(this);
                requesting.set(false);
                handleLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };

        // Both values come from PreferenceCache; savedInterval falls back to -1, which keeps
        // automatic adjustment on until onInterval stores a value.
        interval = PreferenceCache.getLongValue(context, 15 * 60 * 1000L);
        savedInterval = PreferenceCache.getLongValue(context, -1L);
    }

    /**
     * Runs on the handler thread for listener fixes and for a recent cached fix from
     * requestLocation, and evaluates every cached fence against that one position.
     */
    private void handleLocation(Location location) {
        String tag = Hfb866664._se_v1("").intern();

        Logger.dd(tag, Hfb866664._se_v1("").intern() + location);

        // a location arrived, cancel the pending timeout
        if (handler != null && handler.hasMessages(1001)) {
            // Without this, the 1001 branch would later unregister the listener and retry on
            // another provider even though a fix has already been handled.
            handler.removeMessages(1001);
        }

        // The timeout is cancelled above even when the location is null; a null fix then leaves
        // every fence unchanged.
        if (location == null) {
            return;
        }

        int size = LocationCache.getInstance().size();
        if (size <= 0) {
            return;
        }

        double longitude = location.getLongitude();
        double latitude = location.getLatitude();

        LinkedHashMap<String, LocationMessage> allMap = LocationCache.getInstance().getAll();
        Iterator<Map.Entry<String, LocationMessage>> iterator = allMap.entrySet()
                .iterator();

        // check fences, adjust check period
        boolean fine = false;
        while (iterator.hasNext()) {
            Map.Entry<String, LocationMessage> messageEntry = iterator.next();
            LocationMessage entry = messageEntry.getValue();

            // Expiry is stored in seconds; for example expireTime 100 becomes 100000 ms and is
            // compared with the current epoch millis.
            long expireTime = entry.expireTime * 1000L;
            if (expireTime <= System.currentTimeMillis()) {
                // drop expired fences
                Logger.dd(tag, Hfb866664._se_v1("").intern() + entry.requestId);
                iterator.remove();
                LocationCache.getInstance()
                        .removeItem(entry);
                continue;
            }

            // The computed distance is compared with entry.delay, which serves as the fence's
            // distance threshold.
            double distance = MiscUtils.distanceBetween(longitude, latitude, entry.longitude,
                    entry.latitude);

            Logger.dd(tag, entry.requestId + Hfb866664._se_v1("").intern() + distance);

            long distanceInt = entry.delay;
            String outsideStatus = Hfb866664._se_v1("").intern();
            String status = outsideStatus;
            // Inside when the distance is at most the threshold; for example delay 500 and
            // distance 480 give the inside status, and 520 keeps the outside one.
            if (distance <= distanceInt) {
                status = Hfb866664._se_v1("").intern();
            }
            // Marks that the position is within 1000 of some fence's threshold; for example delay
            // 500 and distance 1200 differ by 700, so fine becomes true and the period drops to 3
            // minutes.
            if (Math.abs(distance - distanceInt) < 1000) {
                fine = true;
            }

            String separator = Hfb866664._se_v1("").intern();
            Logger.d(tag, Hfb866664._se_v1("").intern() + entry.remark + separator + status);

            Logger.d(tag, Hfb866664._se_v1("").intern() + entry.remark + separator + status
                    + Hfb866664._se_v1("").intern() + status);
            String triggerAll = Hfb866664._se_v1("").intern();
            // only act on a status change, or on every inside hit for fences that trigger always
            if ((entry.extra.equals(triggerAll) || !status.equals(entry.remark))
                    && (!entry.extra.equals(triggerAll) || status != outsideStatus)) {
                // For other fences, the new status must equal entry.extra, so extra chooses which
                // transition fires; a null remark never fires, so a fence's first sample only
                // records its status as a baseline.
                if ((entry.extra.equals(triggerAll) || entry.remark != null && status.equals(entry.extra))
                        && shouldNotify(entry)) {
                    // Counters are updated before toJson so both the broadcast and the stored
                    // record carry the new lastTime and counts.
                    updateCounters(entry);
                    onFenceTriggered(entry, location);
                    //将通知推给开发者 将Location结果
                    BroadcastSender.sendLocation(appContext, entry.toJson()
                            .toString(), latitude, longitude);

                    // one-shot fence: remove it from the cache
                    if (!entry.enabled) {
                        Logger.dd(tag, Hfb866664._se_v1("").intern() + entry.requestId);
                        // shouldNotify refuses fences whose enabled flag is false once lastTime is
                        // set, so such a fence fires at most once and is then dropped from the
                        // cache.
                        iterator.remove();
                        LocationCache.getInstance()
                                .removeItem(entry);
                    }
                }
                // remark keeps the last status, so the next fix can detect a change; it is written
                // back with update(..., false).
                entry.remark = status;
                LocationCache.getInstance()
                        .update(entry.requestId, entry.toJson(), false);
            }
        }

        // The new period is applied only when it differs from the current one; scheduleCheck then
        // replaces the pending check, so a move near a fence shortens the wait right away.
        if (savedInterval == -1L) { // apply adjust
            long newInterval = fine ? 3 * 60 * 1000L : 15 * 60 * 1000L;
            if (interval != newInterval) {
                interval = newInterval;
                Logger.dd(tag, Hfb866664._se_v1("").intern() + interval);
                scheduleCheck(interval);
            }
        }
    }

    /**
     * Keeps at most one pending 1000 message by removing any queued one before posting; it is
     * called with 0 by onDisabled, with interval by each 1000 and by handleLocation.
     */
    private void scheduleCheck(long delayMs) {
        String tag = Hfb866664._se_v1("").intern();
        Logger.dd(
                tag, Hfb866664._se_v1("").intern() + delayMs + Hfb866664._se_v1("").intern());
        if (handler == null) {
            return;
        }
        if (handler.hasMessages(1000)) {
            handler.removeMessages(1000); // remove all before schedule
        }
        handler.sendEmptyMessageDelayed(1000, delayMs);
    }

    /**
     * The thread's run is wrapped so a RuntimeException escaping the looper is logged instead of
     * reaching the default handler, after which the thread ends; if setup throws, handler stays
     * null and no checks are ever scheduled.
     */
    private void initHandler() {
        try {
            HandlerThread handlerThread = new HandlerThread(Hfb866664._se_v1("").intern()) {
                @Override
                public void run() {
                    try {
                        super.run();
                    } catch (RuntimeException e) {
                        Logger.e(
                                Hfb866664._se_v1("").intern(), Hfb866664._se_v1("").intern() + e
                                + Hfb866664._se_v1("").intern() + Thread.currentThread()
                                .getName() + Hfb866664._se_v1("").intern() + Thread.currentThread().getId());
                    }
                }
            };
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper()) {
                @SuppressLint("MissingPermission")
                @Override
                public void handleMessage(Message msg) {
                    String tag = Hfb866664._se_v1("").intern();
                    // 1000 is the periodic check, 1002 an immediate request and 1001 the request
                    // timeout.
                    switch (msg.what) {
                        case 1000:
                            Logger.d(
                                    tag, Hfb866664._se_v1("").intern() + Thread.currentThread()
                                            .getId());
                            // The next check is queued before requesting, so the period continues
                            // even when this request is skipped or fails.
                            scheduleCheck(interval);
                            // falls through to the location request

                        case 1002: // requestLocation.
                            tryRequestLocation();
                            break;
                        case 1001: {
                            // The listener is unregistered first so it is never left bound to the
                            // old provider while the retry registers it again.
                            removeLocationUpdates();

                            try {
                                // no fix in time: retry once with the other provider
                                if (provider != null && provider.equals(Hfb866664._se_v1("").intern())) {
                                    Logger.dd(tag, "");
                                    // break skips the reset of requesting below, so the retry
                                    // still counts as in flight until its fix or its own timeout
                                    // at providerTimeout / 2.
                                    provider = Hfb866664._se_v1("").intern();
                                    if (locationManager.isProviderEnabled(provider)) {
                                        locationManager.requestLocationUpdates(
                                                provider, 2000, 0, locationListener);
                                        handler.sendEmptyMessageDelayed(
                                                1001, providerTimeout / 2);
                                        break;
                                    }
                                }
                                Logger.dd(tag, "");
                            } catch (Throwable e) {
                                Logger.dd(tag, Hfb866664._se_v1("").intern() + e);
                            }
                            // Reached when no retry was started, including after an exception, so
                            // the next scheduled check may request again.
                            requesting.set(false);
                        }
                        break;
                    }
                }
            };
        } catch (Throwable e) {
            final String tag = Hfb866664._se_v1("").intern();
            Logger.ww(tag, Hfb866664._se_v1("").intern() + e);
        }
    }

    /**
     * Stamps lastTime and keeps two counters, each tied to a date string in its own format: status
     * with tag and priority with route; a match adds one, and a new string resets the count to 1,
     * for example tag unchanged and status 2 gives 3.
     */
    private void updateCounters(LocationMessage value) {
        value.lastTime = System.currentTimeMillis();
        Date date = new Date(value.lastTime);
        String currentMillis = MiscUtils.getDateFormat(Hfb866664._se_v1("").intern())
                .format(date);
        if (currentMillis.equals(value.tag)) {
            value.status = value.status + 1;
        } else {
            value.tag = currentMillis;
            value.status = 1;
        }
        currentMillis = MiscUtils.getDateFormat(Hfb866664._se_v1("").intern())
                .format(date);
        if (currentMillis.equals(value.route)) {
            value.priority = value.priority + 1;
        } else {
            value.route = currentMillis;
            value.priority = 1;
        }
    }

    /**
     * 停止接收地理围栏更新
     */
    @SuppressLint("MissingPermission")
    private void removeLocationUpdates() {

        // Missing manager or listener is only logged, and any Throwable is caught so the 1001
        // handling continues.
        String tag = Hfb866664._se_v1("").intern();

        try {
            if (locationListener != null) {
                if (locationManager != null) {
                    locationManager.removeUpdates(locationListener);
                } else {
                    Logger.w(
                            tag, Hfb866664._se_v1("").intern());
                }
            } else {
                Logger.w(
                        tag, Hfb866664._se_v1("").intern());
            }
        } catch (Throwable e) {
            Logger.w(tag, Hfb866664._se_v1("").intern() + e.getMessage());
        }
    }

    /**
     * A fence that never fired (lastTime <= 0) always passes, including one whose enabled flag is
     * false; otherwise the do/while(false) lets each failed check break out with a code that is
     * logged before returning false.
     */
    private boolean shouldNotify(LocationMessage value) {

        if (value.lastTime <= 0L) {
            return true;
        }

        String tag = Hfb866664._se_v1("").intern();
        String code = "";

        do {

            // a one-shot fence fires only once
            if (!value.enabled) {
                break;
            }

            // For fences whose extra matches this value and that have no interval, 3600 s is
            // written into the entry and applies from then on.
            if (value.intervalMinutes <= 0 && value.extra.equals(Hfb866664._se_v1("").intern())) {
                value.intervalMinutes = 60 * 60;
            }
            long currentMillis = System.currentTimeMillis();

            // 检测最小间隔 单位为秒
            if (value.intervalMinutes > 0 && value.lastTime > 0 && currentMillis < value.lastTime + value.intervalMinutes * 1000) {
                code = Hfb866664._se_v1("").intern() + value.intervalMinutes;
                break;
            }
            String separator = Hfb866664._se_v1("").intern();
            // Caps hits per tag period at endHour; for example endHour 3 and status 3 refuse the
            // hit, while a tag from an earlier period skips the check because updateCounters will
            // reset the count.
            if (value.endHour > 0 && !TextUtils.isEmpty(value.tag)) { // 根据value.endHour判断是否检测最大频次
                String currentMillis2 = MiscUtils.getDateFormat(Hfb866664._se_v1("").intern())
                        .format(new Date(currentMillis));
                if (value.tag.equals(currentMillis2)) {
                    if (value.status >= value.endHour) {
                        code = Hfb866664._se_v1("").intern() + value.status + separator + value.endHour;
                        break;
                    }
                }
            }
            // Same cap using startHour against priority for the route period.
            if (value.startHour > 0 && !TextUtils.isEmpty(value.route)) {
                String currentMillis2 = MiscUtils.getDateFormat(Hfb866664._se_v1("").intern())
                        .format(new Date(currentMillis));
                if (value.route.equals(currentMillis2)) {
                    if (value.priority >= value.startHour) {
                        code = Hfb866664._se_v1("").intern() + value.priority + separator + value.startHour;
                        break;
                    }
                }
            }
            // 剩余为必通过
            return true;
        } while (false);
        Logger.dd(tag, code);
        return false;
    }

    /**
     * Gates every request: location must be possible, an empty fence cache stops the loop through
     * onEnabled, and a pending request makes this call a no-op.
     */
    private void tryRequestLocation() {
        String tag = Hfb866664._se_v1("").intern();
        Logger.d(tag, Hfb866664._se_v1("").intern());

        if (!LocationHelper.canLocate(appContext, locationManager)) {
            Logger.dd(tag, Hfb866664._se_v1("").intern());
            return;
        }

        Logger.d(
                tag,
                Hfb866664._se_v1("").intern() + Build.VERSION.SDK_INT + Hfb866664._se_v1("").intern()
                        + appContext.getApplicationInfo().targetSdkVersion);

        int size = LocationCache.getInstance().size();
        if (size <= 0) {
            // onEnabled removes the pending check and clears started, so a later onDisabled can
            // restart the loop.
            onEnabled();
            return;
        }

        if (requesting.get()) {
            Logger.d(tag, Hfb866664._se_v1("").intern());
            return;
        }

        requestLocation();
    }

    @SuppressLint("MissingPermission")
    private void requestLocation() {
        String fallbackProvider = Hfb866664._se_v1("").intern();
        String preferredProvider = Hfb866664._se_v1("").intern();
        String tag = Hfb866664._se_v1("").intern();
        try {
            if (locationManager != null) {
                // With no last location the age equals the current time and a new request follows;
                // a fix 12 s old is handled directly, without registering the listener or setting
                // requesting.
                Location location = LocationHelper.getLastLocation(appContext, locationManager, true);
                long age = System.currentTimeMillis() - (location != null ? location.getTime() : 0);
                if (age < 30000L) { // 有缓存不再请求
                    Logger.dd(tag, Hfb866664._se_v1("").intern() + (System.currentTimeMillis() - (location != null ? location.getTime() : 0)));
                    handleLocation(location);
                    return;
                }

                // The preferred provider is tried first; if neither is enabled, nothing is
                // registered and requesting stays false.
                provider = null;
                if (locationManager.isProviderEnabled(preferredProvider)) {
                    provider = preferredProvider;
                } else if (locationManager.isProviderEnabled(fallbackProvider)) {
                    provider = fallbackProvider;
                }
                Logger.d(tag, Hfb866664._se_v1("").intern() + provider);

                if (!TextUtils.isEmpty(provider)) {
                    // The listener asks for updates every 2000 ms with no minimum distance but
                    // removes itself after the first one, and the 1001 timeout bounds the wait.
                    requesting.set(true);
                    locationManager.requestLocationUpdates(
                            provider, 2000, 0, locationListener);
                    handler.sendEmptyMessageDelayed(
                            1001, providerTimeout);
                } else {
                    Logger.dd(tag, Hfb866664._se_v1("").intern());
                }
            } else {
                Logger.ww(tag, Hfb866664._se_v1("").intern());
            }
        } catch (SecurityException e) {
            // Catching here keeps the handler thread alive when location permission is missing.
            Logger.ww(tag, Hfb866664._se_v1("").intern());
        } catch (Throwable e) {
            Logger.ww(tag, Hfb866664._se_v1("").intern() + e);
        }
    }

    @Override
    protected synchronized void onEnabled() {
        final String tag = Hfb866664._se_v1("").intern();
        final String msgLocationRequest = Hfb866664._se_v1("").intern() + LocationCache.getInstance()
                .size();
        Logger.dd(tag, msgLocationRequest);
        Logger.dd(
                Hfb866664._se_v1("").intern(), Hfb866664._se_v1("").intern());
        if (started) {
            if (handler != null) {
                handler.removeMessages(1000);
            }
            started = false;
        }
    }

    @Override
    public void onInterval(long millis) {
        String message = Hfb866664._se_v1("").intern() + millis;
        Logger.dd(Hfb866664._se_v1("").intern(), message);

        this.interval = millis;
        this.savedInterval = millis;

        PreferenceCache.setLongValue(appContext, millis);
    }

    @Override
    protected void onLocation(LocationMessage value) {
        String message = Hfb866664._se_v1("").intern() + value.requestId;
        Logger.dd(Hfb866664._se_v1("").intern(), message);
        if (started) {
            if (handler != null) {
                handler.sendEmptyMessage(1002);
            }
        }
    }

    @Override
    protected void onLocationChanged2(LocationMessage value, LocationMessage oldValue) {
        if (value != null) {
            final String message = Hfb866664._se_v1("").intern() + value.requestId;
            Logger.dd(Hfb866664._se_v1("").intern(), message);
        }
        if (started) {
            if (handler != null) {
                handler.sendEmptyMessage(1002);
            }
        }
    }

    @Override
    public synchronized void onDisabled() {
        String tag = Hfb866664._se_v1("").intern();
        Logger.dd(tag, Hfb866664._se_v1("").intern());
        if (!PreferenceCache.getBooleanValue4(appContext)) {
            tag = Hfb866664._se_v1("").intern();
            Logger.ww(tag, Hfb866664._se_v1("").intern());
            return;
        }
        if (started) {
            tag = Hfb866664._se_v1("").intern();
            Logger.ii(tag, Hfb866664._se_v1("").intern());
            return;
        }

        int size = LocationCache.getInstance()
                .size();
        if (size == 0) {// 判断地理围栏是否已清空
            tag = Hfb866664._se_v1("").intern();
            Logger.dd(tag, Hfb866664._se_v1("").intern());
            return;
        }
        if (handler == null) {
            initHandler();
        }

        scheduleCheck(0); // 启动任务.
        started = true;
    }

    @Override
    protected void onLocationRequest(LocationMessage value) {
        String message = Hfb866664._se_v1("").intern() + value.requestId;
        Logger.dd(Hfb866664._se_v1("").intern(), message);
    }
}
