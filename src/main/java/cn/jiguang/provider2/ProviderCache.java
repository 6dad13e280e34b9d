/*
 * Lazily fetches three string values, one per mode 0, 1 and 2, through ProviderReader on a
 * dedicated HandlerThread and caches each in a static field. A caller posts a request and then
 * blocks on a shared lock for up to two seconds while the worker queries and notifies. getInstance
 * must run first, because it starts the worker, builds the reader and computes the enabled flag
 * that gates every fetch. All state is static, so every instance shares it.
 */
package cn.jiguang.provider2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log3.Logger2;

import java.lang.reflect.Method;

public class ProviderCache {

    /**
     * These are per-mode caches. Null means not fetched yet, and once a value is set it is
     * returned without another query.
     */
    private static String valueMode0;
    private static String valueMode1;
    private static String valueMode2;

    private static ProviderCache instance;
    private static Context appContext;

    /**
     * The worker writes this value outside the lock and publishes it by notifying. The waiting
     * caller reads it under the lock.
     */
    private static String pendingResult;
    // the mode whose query gave pendingResult: a query that timed out may finish while another mode waits
    private static int pendingMode;
    /**
     * This is the monitor shared by the caller's wait and the worker's notify.
     */
    private static Object lock = new Object();

    private static ProviderReader reader;
    private static HandlerThread workerThread;
    private static Handler workerHandler;

    private static boolean enabled = false;

    private ProviderCache() {
    }

    /**
     * Only the first call stores its context and starts the worker. Later calls ignore their
     * context argument.
     */
    public static ProviderCache getInstance(Context context) {
        if (instance == null) {
            instance = new ProviderCache();
            appContext = context;
            startWorker();
            reader = new ProviderReader(appContext);
            refreshEnabled();
        }
        return instance;
    }

    // Calls a static (String, String) getter by reflection; falls back to defaultValue on any failure.
    public static String reflectString(String key, String defaultValue) {
        try {
            Class<?> clazz = Class.forName(StringResolver.resolve("").intern());
            Method method = clazz.getMethod(StringResolver.resolve("").intern(), String.class, String.class);
            // The method is static, so the receiver is ignored. The default passed to the method
            // comes from StringResolver, not from defaultValue. defaultValue is returned only when
            // lookup or invocation throws.
            return (String) method.invoke(clazz, key, StringResolver.resolve("").intern());
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public static void refreshEnabled() {
        String value = reflectString(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
        // enabled becomes true only when the looked-up value equals the resolved constant. Any
        // reflection failure yields the fallback from the line above.
        enabled = StringResolver.resolve("").intern().equals(value);
    }

    public boolean isEnabled() {
        return enabled;
    }

    private static void startWorker() {
        workerThread = new HandlerThread(StringResolver.resolve("").intern());
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only what 11 is handled, and it matches the code postRequest sets.
                if (msg.what == 11) {
                    try {
                        int mode = msg.getData().getInt(StringResolver.resolve("").intern());
                        // The mode is recorded before the query so the waiting caller can check
                        // whose result pendingResult holds.
                        pendingMode = mode;
                        String param = msg.getData().getString(StringResolver.resolve("").intern());
                        pendingResult = reader.queryColumn(mode, param);
                    } catch (Throwable e) {
                        // A failed query yields an empty string rather than null, so the caller
                        // caches it as a real value.
                        pendingResult = "";
                        Logger2.warn(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + e.getMessage());
                    }
                    // notify needs the monitor. The worker gets it only after the caller has
                    // entered wait and released it.
                    synchronized (lock) {
                        lock.notify();
                    }
                } else {
                    Logger2.debug(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
                }
            }
        };
    }

    private void postRequest(int mode, String param) {
        Message msg = workerHandler.obtainMessage();
        msg.what = 11;
        Bundle args = new Bundle();
        args.putInt(StringResolver.resolve("").intern(), mode);
        // Only modes 1 and 2 carry a parameter, because mode 0's URI takes no key.
        if (mode == 1 || mode == 2) {
            args.putString(StringResolver.resolve("").intern(), param);
        }
        msg.setData(args);
        workerHandler.sendMessage(msg);
    }

    /**
     * Like the other two fetch methods, this returns null when disabled and returns the cache if
     * it is set. Otherwise it queries and may still return null on a timeout or a null result.
     */
    public  String fetchTertiary() {
        if (!isEnabled()) {
            return null;
        }
        if (valueMode0 != null) {
            return valueMode0;
        }
        requestValue(0, null);
        return valueMode0;
    }

    public  String fetchPrimary(String param) {
        if (!isEnabled()) {
            return null;
        }
        if (valueMode1 != null) {
            return valueMode1;
        }
        requestValue(1, param);
        return valueMode1;
    }

    public  String fetchSecondary(String param) {
        if (!isEnabled()) {
            return null;
        }
        if (valueMode2 != null) {
            return valueMode2;
        }
        requestValue(2, param);
        return valueMode2;
    }

    // Posts the query to the worker thread and waits up to two seconds for its result.
    public  void requestValue(int mode, String param) {
        synchronized (lock) {
            // Posting while holding the lock means the worker cannot notify before this thread
            // waits, so the wakeup is not lost.
            postRequest(mode, param);
            long waitStart = SystemClock.uptimeMillis();
            try {
                // wait can return early through notify or a spurious wakeup, so the elapsed time
                // is checked next.
                lock.wait(2000L);
            } catch (InterruptedException e) {
                Logger2.warn(StringResolver.resolve("").intern(),
                        StringResolver.resolve("").intern() + e.getMessage());
            }
            long elapsed = SystemClock.uptimeMillis() - waitStart;
            // If the notify comes after 300 ms, elapsed is 300, which is under 2000, and the mode
            // matches, so the result is stored. A full timeout gives elapsed of at least 2000, and
            // the result is dropped.
            if (elapsed < 2000L && pendingMode == mode) {
                switch (mode) {
                    case 0 :
                        valueMode0 = pendingResult;
                        // pendingResult is cleared so a later request cannot pick up this result.
                        pendingResult = null;
                        break;
                    case 1 :
                        // A null result leaves the cache null, so the next call queries again.
                        // Mode 0 assigns directly, which has the same effect.
                        if (pendingResult == null) {
                            Logger2.debug(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
                        } else {
                            valueMode1 = pendingResult;
                            pendingResult = null;
                        }
                        break;
                    case 2 :
                        if (pendingResult == null) {
                            Logger2.debug(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
                        } else {
                            valueMode2 = pendingResult;
                            pendingResult = null;
                        }
                        break;
                }
            } else {
                Logger2.debug(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
            }
        }
    }
}
