/*
 * Lazily builds a single instance that keeps the context, starts a background handler thread,
 * creates a provider value reader and computes the trackingLimited flag from a content provider
 * query. The three identifier getters return null unless that flag is set; otherwise they return a
 * cached value or call waitForId. That method posts a request to the worker and waits on the
 * shared lock for up to 2000 ms. The worker's handler queries the reader, stores the answer in the
 * shared pendingResult and notifies the lock, and waitForId then moves that answer into the cached
 * field for the requested type.
 */
package cn.jiguang.identity2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.action2.CoreBridge;
import cn.jiguang.log3.Logger2;

import java.lang.reflect.Method;

public class IdentifierFetcher {

    private static ProviderValueReader resultReadHelper;
    private static Context appContext;
    private static IdentifierFetcher instance = null;
    private static String primaryId = null;
    private static String tertiaryId = null;
    private static String secondaryId = null;
    private static HandlerThread workerThread;
    private static Handler handler;
    private static String pendingResult;
    private static boolean trackingLimited = false;
    private static Object lock = new Object();

    private IdentifierFetcher() {
    }

    public static IdentifierFetcher getInstance(Context context) {
        if (instance == null) {
            instance = new IdentifierFetcher();
            appContext = context;
            // The worker must exist before any getter posts to handler, and resultReadHelper is
            // assigned here before refreshLimitState runs, so it is set before the first message
            // can be handled.
            initWorker();
            resultReadHelper = new ProviderValueReader(appContext);
            refreshLimitState();
        }
        return instance;
    }

    public static void refreshLimitState() {
        String logTag = StringResolver._se_v1("").intern();
        // The context used here comes from reflection, not from appContext, so this method can run
        // before getInstance has stored one.
        Context context = null;
        // Obtain the application context through reflection
        try {
            Class<?> activityThread = Class.forName(StringResolver._se_v1("").intern());
            Method currentApplication = activityThread.getMethod(StringResolver._se_v1("").intern());
            currentApplication.setAccessible(true);
            context = (Context) currentApplication.invoke(null);
        } catch (Exception e) {
            Logger2.warn(logTag, StringResolver._se_v1("").intern() + e.toString());
        }
        // Every path that cannot read a matching column leaves trackingLimited false, so the flag
        // is true only when the provider resolves, returns a cursor, has the column and holds the
        // expected value.
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            String value = CoreBridge.decryptString(StringResolver._se_v1("").intern());
            if (packageManager != null && packageManager.resolveContentProvider(value, 0) != null) {
                Uri uri = Uri.parse(CoreBridge.decryptString(StringResolver._se_v1("").intern()));
                String key = StringResolver._se_v1("").intern();
                Cursor cursor;
                try {
                    cursor = context.getContentResolver().query(uri, null, null, new String[]{key}, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        String columnName = StringResolver._se_v1("").intern();
                        int columnIndex = cursor.getColumnIndex(columnName);
                        if (columnIndex >= 0) {
                            String result = cursor.getString(columnIndex);
                            // The string comparison is called on the constant, so a null column
                            // value yields false rather than throwing.
                            trackingLimited = StringResolver._se_v1("").intern().equals(result);
                        } else {
                            trackingLimited = false;
                        }
                        cursor.close();
                    }
                } catch (Throwable e) {
                    // Any failure in the query or cursor access, including a Throwable that is not
                    // an Exception, resets the flag instead of propagating.
                    Logger2.debug(logTag, StringResolver._se_v1("").intern());
                    trackingLimited = false;
                }
            } else {
                trackingLimited = false;
            }
        } else {
            trackingLimited = false;
        }
        Logger2.debug(logTag, StringResolver._se_v1("").intern() + trackingLimited);
    }

    public String getSecondaryId(String key) {
        if (!isTrackingLimited()) {
            return null;
        }
        if (secondaryId != null) {
            return secondaryId;
        }
        // After the wait, secondaryId can still be null on timeout or on a null answer, and the
        // next call will post a new request.
        waitForId(1);
        return secondaryId;
    }

    public void waitForId(int idType) {
        // The lock is held before the request is sent, and the worker needs that lock to notify.
        // It can only notify once wait has released the lock, so its notify cannot fire before
        // this thread is waiting.
        synchronized (lock) {
            sendRequest(idType);
            long startTime = SystemClock.uptimeMillis();
            String idRef = "";
            try {
                lock.wait(2000);
            } catch (InterruptedException e) {
                Logger2.warn(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + e.getMessage());
            }
            // Elapsed time below the limit is treated as a notify. For example, if the worker
            // answers after 350 ms, then 350 < 2000 and the result is copied. A full 2000 ms
            // timeout only logs, and pendingResult is left for a later call.
            if (SystemClock.uptimeMillis() - startTime < 2000) {
                switch (idType) {
                    case 0:
                        // Unlike types 1 and 2, type 0 copies pendingResult even when it is null.
                        IdentifierFetcher.primaryId = pendingResult;
                        pendingResult = null;
                        idRef = IdentifierFetcher.primaryId;
                        Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + idRef);
                        break;
                    case 1:
                        if (pendingResult == null) {
                            Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
                        } else {
                            // The worker stores an empty string when its query throws, and that
                            // empty string is non-null, so it is cached here and later calls
                            // return it without querying again.
                            IdentifierFetcher.secondaryId = pendingResult;
                            pendingResult = null;
                            idRef = IdentifierFetcher.secondaryId;
                            Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + idRef);
                        }
                        break;
                    case 2:
                        if (pendingResult == null) {
                            Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
                        } else {
                            IdentifierFetcher.tertiaryId = pendingResult;
                            pendingResult = null;
                            idRef = IdentifierFetcher.tertiaryId;
                            Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + idRef);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            }
        }
    }

    private void sendRequest(int idType) {
        Message msg = handler.obtainMessage();
        // The handler ignores any message whose what is not 11, so this code must match the check
        // in initWorker.
        msg.what = 11;
        Bundle bundle = new Bundle();
        // The bundle key must be the same string the handler reads back. An idType other than 0 to
        // 2 sends an empty bundle, so the handler reads a null parameter.
        String exec = StringResolver._se_v1("").intern();
        if (idType == 0) {
            String reference = StringResolver._se_v1("").intern();
            String process = CoreBridge.decryptString(reference);
            bundle.putString(exec, process);
        } else if (idType == 1) {
            String reference = StringResolver._se_v1("").intern();
            String process = CoreBridge.decryptString(reference);
            bundle.putString(exec, process);
        } else if (idType == 2) {
            String reference = StringResolver._se_v1("").intern();
            String process = CoreBridge.decryptString(reference);
            bundle.putString(exec, process);
        }
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private static void initWorker() {
        String name = StringResolver._se_v1("").intern();
        workerThread = new HandlerThread(name);
        workerThread.start();
        // getLooper blocks until the started thread has prepared its looper, so the Handler is
        // never built on a null looper.
        Looper looper = workerThread.getLooper();
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 11) {
                    Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
                    return;
                }
                try {
                    String exec = StringResolver._se_v1("").intern();
                    Bundle bundle = msg.getData();
                    String param = bundle.getString(exec);
                    // The handler runs on the worker thread, and the lock handoff below is how
                    // waitForId gets the value written here.
                    pendingResult = resultReadHelper.queryValue(param);
                } catch (Throwable e) {
                    pendingResult = "";
                    Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + e.getMessage());
                }
                // notify wakes the one thread blocked in waitForId. With no waiter, the result
                // stays in pendingResult until a later call picks it up.
                synchronized (lock) {
                    lock.notify();
                }
            }
        };
    }

    public String getTertiaryId(String key) {
        if (!isTrackingLimited()) {
            return null;
        }
        // A cached value is returned without checking whether it was produced from an empty
        // fallback.
        if (tertiaryId != null) {
            return tertiaryId;
        }
        waitForId(2);
        return tertiaryId;
    }

    public boolean isTrackingLimited() {
        // This is set only by refreshLimitState, so it keeps its last computed value until that
        // method is called again.
        return trackingLimited;
    }

    public String getPrimaryId() {
        if (!isTrackingLimited()) {
            return null;
        }
        if (primaryId != null) {
            return primaryId;
        }
        // When the flag is set, primaryId is cached after the first completed wait, including a
        // null answer, which leaves it unset so the request is retried.
        waitForId(0);
        return primaryId;
    }

}
