/*
 * Gets one location fix from the Android LocationManager and also offers a throttled read of the
 * newest cached fix. startLocation resets the shared state, picks a provider and posts a start
 * message to LocationHandler, which runs on its own HandlerThread. The handler registers
 * locationListener and schedules a timeout message. The first fix the listener receives is copied
 * into locationInfo, and release() then unregisters the listener, drops pending messages and quits
 * the thread. provider, handler, stopped and locationInfo are shared by callers, the listener and
 * the handler thread, and callers poll isStopped() and getLocationInfo() for the result.
 */
package cn.jiguang.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import apkmanager.stringen.v1.StringResolver;
import cn.jiguang.action2.CoreBridge;
import cn.jiguang.log3.Logger2;
import cn.jiguang.wifi.model.LocationRecord;

@SuppressLint("MissingPermission")
class LocationTracker {
    /**
     * Guards only the creation of the singleton in getInstance.
     */
    private static final Object lock = new Object();
    private static LocationTracker instance;
    /**
     * Non-null only between initHandler() and release(). release() sets it back to null, so each
     * startLocation() builds a new thread.
     */
    protected Handler handler;
    /**
     * Set when a session ends: after a fix, after a provider failure or timeout, or when start-up
     * fails. Callers read it through isStopped().
     */
    private boolean stopped;
    /**
     * Chosen by startLocation(). Message 1001 may switch it to another provider in the middle of a
     * session.
     */
    private String provider;
    private Context context;
    /**
     * Cleared at every startLocation(). saveLocation() reuses the same object for later fixes
     * instead of allocating a new one.
     */
    private LocationRecord locationInfo;
    /**
     * Time of the last getLastLocation() attempt, used to throttle it. 0 means it has never been
     * read.
     */
    private long lastRequestTime = 0l;
    private LocationManager locationManager;
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            String logTag = StringResolver._se_v1("").intern();
            try {
                Logger2.debug(logTag, StringResolver._se_v1("").intern() + location
                        + StringResolver._se_v1("").intern() + provider);
                // The fix is saved before release() so the record is filled before stopped becomes
                // true. A caller that polls isStopped() then sees the result.
                saveLocation(location);
                // Ends the session after the first fix, so each session yields at most one
                // location.
                release();
            } catch (Throwable e) {
                Logger2.warn(logTag, StringResolver._se_v1("").intern() + e.getMessage());
            }
        }

        @Override
        public void onProviderDisabled(String providerName) {
            String logMessage = StringResolver._se_v1("").intern() + providerName;
            Logger2.debug(StringResolver._se_v1("").intern(), logMessage);
            // A disabled provider ends the session. locationInfo stays null if no fix had arrived.
            release();
        }

        @Override
        public void onProviderEnabled(String providerName) {
            String logMessage = StringResolver._se_v1("").intern() + providerName;
            Logger2.debug(StringResolver._se_v1("").intern(), logMessage);
        }

        @Override
        public void onStatusChanged(String providerName, int status, Bundle extras) {
            String logMessage = StringResolver._se_v1("").intern() + status;
            Logger2.debug(StringResolver._se_v1("").intern(), logMessage);
            // Only OUT_OF_SERVICE ends the session. Any other status keeps the listener
            // registered.
            if (status == LocationProvider.OUT_OF_SERVICE) {
                release();
            }
        }
    };

    private LocationTracker(Context context) {
        this.context = context;
        // getSystemService can return null. startLocation() checks for that and marks the session
        // stopped.
        this.locationManager = (LocationManager) context.getSystemService(StringResolver._se_v1("").intern());
    }

    /**
     * The context is used only when the instance is first created. Contexts passed on later calls
     * are ignored.
     */
    public static LocationTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LocationTracker(context);
                }
            }
        }
        return instance;
    }

    /**
     * A null fix clears the record. Otherwise every field is overwritten, and the millisecond fix
     * time is converted by CoreBridge.getTimeSeconds.
     */
    private void saveLocation(Location location) {
        if (location != null) {
            String logMessage = StringResolver._se_v1("").intern() + location.getTime();
            Logger2.debug(StringResolver._se_v1("").intern(), logMessage);
            if (locationInfo == null) {
                locationInfo = new LocationRecord();
            }
            locationInfo.time = CoreBridge.getTimeSeconds(context, location.getTime());
            locationInfo.provider = location.getProvider();
            locationInfo.lat = location.getLatitude();
            locationInfo.lon = location.getLongitude();
            locationInfo.direction = location.getBearing();
            locationInfo.accuracy = location.getAccuracy();
        } else {
            locationInfo = null;
        }
    }

    /**
     * Returns true when the first fix should replace the second. A null first fix always loses and
     * a null second fix always loses to a non-null first. Time is checked first with a two-minute
     * window: a fix 150000 ms newer wins whatever its accuracy, and one 150000 ms older loses.
     */
    private boolean isBetterLocation(Location location, Location location2) {
        if (location == null) {
            return false;
        }
        if (location2 == null) {
            return true;
        }
        long timeDelta = location.getTime() - location2.getTime();
        boolean isSignificantlyNewer = timeDelta > 120000;
        boolean isSignificantlyOlder = timeDelta < -120000;
        boolean isNewer = timeDelta > 0;
        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }
        // The float difference is truncated toward zero. For example, 10.7 m against 10.2 m gives
        // 0, so the two fixes count as equally accurate.
        int accuracyDelta = (int) (location.getAccuracy() - location2.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        boolean isSameProvider = isSameProvider(location.getProvider(), location2.getProvider());
        // Example: a fix 60 s newer, 150 m less accurate and from the same provider wins through
        // the third branch. At 250 m less accurate it loses. A fix with better accuracy wins even
        // if it is older, as long as it is within the window.
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * Null-safe equality in which two null providers count as the same.
     */
    private boolean isSameProvider(String first, String second) {
        if (first == null) {
            return second == null;
        }
        return first.equals(second);
    }

    /**
     * Creates the thread only when no handler exists. If creation fails, handler stays null and
     * startLocation() marks the session stopped.
     */
    private void initHandler() {
        try {
            if (handler == null) {
                HandlerThread handlerThread = new HandlerThread(StringResolver._se_v1("").intern());
                handlerThread.start();
                handler = new LocationHandler(handlerThread.getLooper());
            }
        } catch (Throwable e) {
            String logMessage = StringResolver._se_v1("").intern() + e;
            Logger2.error(StringResolver._se_v1("").intern(), logMessage);
        }
    }

    /**
     * Unregisters the listener. Failures are only logged, so release() always goes on to the
     * handler cleanup.
     */
    private void removeLocationUpdates() {
        String logTag = StringResolver._se_v1("").intern();
        try {
            if (locationListener != null) {
                if (locationManager != null) {
                    locationManager.removeUpdates(locationListener);
                } else {
                    Logger2.warn(logTag, StringResolver._se_v1("").intern());
                }
            } else {
                Logger2.warn(logTag, StringResolver._se_v1("").intern());
            }
        } catch (Throwable e) {
            Logger2.warn(logTag, StringResolver._se_v1("").intern() + e.getMessage());
        }
    }

    /**
     * Synchronized because both the listener callbacks and the handler thread call it. Removing
     * all four message codes stops a pending timeout from acting after the stop. Quitting the
     * looper ends the HandlerThread, and the finally block nulls handler even if cleanup throws.
     */
    private synchronized void release() {
        Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        stopped = true;
        removeLocationUpdates();
        if (handler != null) {
            try {
                if (handler.hasMessages(1004)) {
                    handler.removeMessages(1004);
                }
                if (handler.hasMessages(1003)) {
                    handler.removeMessages(1003);
                }
                if (handler.hasMessages(1001)) {
                    handler.removeMessages(1001);
                }
                if (handler.hasMessages(1005)) {
                    handler.removeMessages(1005);
                }
                handler.getLooper().quit();
            } catch (Throwable e) {
                Logger2.error(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + e.getMessage());
            } finally {
                handler = null;
            }
        } else {
            Logger2.warnPlain(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        }
    }

    LocationRecord getLocationInfo() {
        return locationInfo;
    }

    boolean isStopped() {
        return stopped;
    }

    /**
     * Tries two providers in order and sends 1003 for the first one that is enabled. If neither is
     * enabled, it sets a third provider and sends 1004. A missing manager or handler ends the
     * session at once with stopped set to true.
     */
    void startLocation() {
        stopped = false;
        locationInfo = null;
        if (locationManager == null) {
            Logger2.warn(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            stopped = true;
            return;
        }
        initHandler();
        if (handler != null) {
            if (locationManager.isProviderEnabled(StringResolver._se_v1("").intern())) {
                provider = StringResolver._se_v1("").intern();
                handler.sendEmptyMessage(1003);
            } else if (locationManager.isProviderEnabled(StringResolver._se_v1("").intern())) {
                provider = StringResolver._se_v1("").intern();
                handler.sendEmptyMessage(1003);
            } else {
                provider = StringResolver._se_v1("").intern();
                handler.sendEmptyMessage(1004);
            }
        } else {
            Logger2.warn(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            stopped = true;
        }
    }

    /**
     * Returns null within 30 s of the previous attempt, even when that attempt found nothing,
     * because lastRequestTime is updated before the read. Any throwable is logged and turned into
     * null.
     */
    public LocationRecord getLastLocation() {
        String logTag = StringResolver._se_v1("").intern();
        try {
            // the last known location is read at most once every 30 seconds
            if (lastRequestTime <= 0 || System.currentTimeMillis() - lastRequestTime >= 30000) {
                lastRequestTime = System.currentTimeMillis();
                Location lastKnownLocation = null;
                Location lastKnownLocation2 = locationManager.getLastKnownLocation(StringResolver._se_v1("").intern());
                Location lastKnownLocation3 = locationManager.getLastKnownLocation(StringResolver._se_v1("").intern());
                Location lastKnownLocation4 = locationManager.getLastKnownLocation(StringResolver._se_v1("").intern());
                // Knockout comparison of the three cached fixes. Whichever of the first two wins
                // is compared with the third, and the third is chosen when it is not beaten, even
                // if it is null.
                if (isBetterLocation(lastKnownLocation2, lastKnownLocation3)) {
                    if (isBetterLocation(lastKnownLocation2, lastKnownLocation4)) {
                        lastKnownLocation = lastKnownLocation2;
                    } else {
                        lastKnownLocation = lastKnownLocation4;
                    }
                } else if (isBetterLocation(lastKnownLocation3, lastKnownLocation4)) {
                    lastKnownLocation = lastKnownLocation3;
                } else {
                    lastKnownLocation = lastKnownLocation4;
                }
                // A fix that is missing or at least 30 s old is rejected. For example, a fix taken
                // 45000 ms ago gives null and leaves locationInfo untouched.
                if (lastKnownLocation == null || System.currentTimeMillis() - lastKnownLocation.getTime() >= 30000) {
                    return null;
                }
                saveLocation(lastKnownLocation);
                Logger2.debug(logTag, StringResolver._se_v1("").intern() + locationInfo
                        + StringResolver._se_v1("").intern() + System.currentTimeMillis());
                return locationInfo;
            }
            Logger2.debug(logTag, StringResolver._se_v1("").intern() + (System.currentTimeMillis() - lastRequestTime));
            return null;
        } catch (Throwable e) {
            Logger2.warn(logTag, StringResolver._se_v1("").intern() + e.getMessage());
            return null;
        }
    }

    /**
     * True when any of the three providers is enabled. False when the manager is null or a
     * provider query throws.
     */
    public boolean isLocationEnabled() {
        String message;
        String logTag = StringResolver._se_v1("").intern();
        boolean enabled = false;
        try {
            if (locationManager != null) {
                if (!locationManager.isProviderEnabled(StringResolver._se_v1("").intern())) {
                    if (!locationManager.isProviderEnabled(StringResolver._se_v1("").intern())
                            && !locationManager.isProviderEnabled(StringResolver._se_v1("").intern())) {
                        return false;
                    }
                }
                enabled = true;
            }
            return enabled;
        } catch (SecurityException e) {
            message = StringResolver._se_v1("").intern();
            Logger2.warn(logTag, message);
            return false;
        } catch (IllegalArgumentException e) {
            message = StringResolver._se_v1("").intern();
            Logger2.warn(logTag, message);
            return false;
        } catch (Exception e) {
            message = StringResolver._se_v1("").intern();
            Logger2.warn(logTag, message);
            return false;
        }
    }

    /**
     * Runs on the HandlerThread. 1003 and 1004 start updates, and 1001 and 1005 are the timeouts
     * those starts schedule.
     */
    class LocationHandler extends Handler {
        public LocationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            String requestSuffix = StringResolver._se_v1("").intern();
            String requestPrefix = StringResolver._se_v1("").intern();
            String failSuffix = StringResolver._se_v1("").intern();
            String logTag = StringResolver._se_v1("").intern();
            // The timeout that 1003 schedules, unless 1004 replaces it with 1005.
            int nextMessage = 1001;
            String failMessage;
            switch (what) {
                // Timeout after 30 s with no fix. If the provider matches one specific name, the
                // handler switches providers, registers again and checks again after 15 s. On a
                // later check the same branch runs again only if the new provider still matches
                // that name; otherwise the session ends.
                case 1001: {
                    try {
                        if (provider != null && provider.equals(StringResolver._se_v1("").intern())) {
                            Logger2.warn(logTag, "");
                            provider = StringResolver._se_v1("").intern();
                            // Unregisters first so the listener is never attached to the old and
                            // the new provider at once.
                            removeLocationUpdates();
                            locationManager.requestLocationUpdates(provider, 2000, 0, locationListener);
                            Logger2.debug(logTag, requestPrefix + provider + requestSuffix);
                            handler.sendEmptyMessageDelayed(1001, 15000);
                            return;
                        }
                        Logger2.warn(logTag, StringResolver._se_v1("").intern() + provider + failSuffix);
                        release();
                        return;
                    } catch (Throwable e) {
                        failMessage = StringResolver._se_v1("").intern() + e.getMessage();
                        break;
                    }
                }
                // Fallback path: it only swaps the timeout code and then shares the registration
                // code of 1003.
                case 1004:
                    Logger2.debug(logTag, "");
                    nextMessage = 1005;
                    // falls through to request updates
                case 1003:
                    failMessage = "";
                    try {
                        // Requests updates every 2000 ms with no minimum distance, then arms the
                        // timeout for 30000 ms.
                        locationManager.requestLocationUpdates(provider, 2000, 0, locationListener);
                        Logger2.debug(logTag, requestPrefix + provider + requestSuffix);
                        handler.sendEmptyMessageDelayed(nextMessage, 30000);
                        return;
                    } catch (SecurityException e) {
                        failMessage = "";
                    } catch (Throwable e) {
                    }
                    break;
                // Timeout on the fallback provider ends the session without a retry.
                case 1005:
                    failMessage = StringResolver._se_v1("").intern() + provider + failSuffix;
                    break;
                // Unknown codes are ignored and leave the session running.
                default:
                    return;
            }
            // Common failure exit for every case that breaks out of the switch.
            Logger2.warn(logTag, failMessage);
            release();
        }
    }
}
