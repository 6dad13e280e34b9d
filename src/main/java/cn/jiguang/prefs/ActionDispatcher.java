/*
 * Reads and writes typed values kept in named SharedPreferences files, each described by a
 * PrefEntry whose key names the file, whose subKey names the entry, and whose value serves as
 * default and receives what is loaded. loadPref reads through a cache of SharedPreferences
 * instances, reads again from a freshly opened instance when the entry's commit flag is set, and
 * decrypts strings when its sync flag is set. save commits on the calling thread, except on the
 * main thread, where the write goes into MainThreadQueue. That queue's main-looper Handler reacts
 * to message 1 by handing a flush to ExecutorManager, which runs the queued tasks in order.
 */
package cn.jiguang.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.identity3.CryptoUtils;
import cn.jiguang.executor.ExecutorManager;
import cn.jiguang.executor.TaskCallback;
import cn.jiguang.log2.Logger2;
import cn.jiguang.startup.CoreBootstrap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ActionDispatcher {
    /**
     * One SharedPreferences per file name, filled lazily by getPrefs; the concurrent map keeps
     * lookups and inserts from different threads consistent.
     */
    private static final Map<String, SharedPreferences> prefsCache = new ConcurrentHashMap();

    /**
     * Holds Runnables until a flush runs them; pending is guarded by lock, and flushLock makes
     * flushes run one at a time.
     */
    private static class MainThreadQueue {
        private static Handler handler;
        private static final Object lock = new Object();
        private static final LinkedList<Runnable> pending = new LinkedList<>();
        private static boolean delayEnabled = true;
        private static final Object flushLock = new Object();

        private static class MainHandler extends Handler {
            MainHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message message) {
                // Only message 1 triggers a flush, which is handed to ExecutorManager instead of
                // running inside handleMessage.
                if (message.what == 1) {
                    ExecutorManager.execute(StringResolver._se_v1("").intern(), new TaskCallback() {
                        @Override
                        public void runTask() {
                            flush();
                        }
                    });
                }
            }
        }

        static void flush() {
            flushPending();
        }

        public static void post(Runnable runnable, boolean delayed) {
            try {
                Handler handler = getHandler();
                if (handler != null) {
                    synchronized (lock) {
                        pending.add(runnable);
                        // A delayed post waits 100 ms, so several posts in that window share one
                        // flush; save always posts without delay.
                        if (delayed && delayEnabled) {
                            handler.sendEmptyMessageDelayed(1, 100L);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    }
                }
            } catch (Throwable e) {
                // Failures are logged, not thrown, so a caller of save never sees them.
                Logger2.warn("", StringResolver._se_v1("").intern() + e.getMessage());
            }
        }

        private static Handler getHandler() {
            if (handler == null) {
                synchronized (lock) {
                    if (handler == null) {
                        handler = new MainHandler(Looper.getMainLooper());
                    }
                }
            }
            return handler;
        }

        private static void flushPending() {
            LinkedList<Runnable> linkedList;
            try {
                System.currentTimeMillis();
                synchronized (flushLock) {
                    synchronized (lock) {
                        // Copying and clearing under lock lets posts that arrive while tasks run
                        // go into a fresh queue and get their own message.
                        linkedList = (LinkedList) pending.clone();
                        pending.clear();
                        Handler handler = getHandler();
                        if (handler != null) {
                            // Pending message 1 is removed because its runnables are already in
                            // this batch.
                            handler.removeMessages(1);
                        }
                    }
                    if (linkedList.size() > 0) {
                        Iterator<Runnable> it = linkedList.iterator();
                        while (it.hasNext()) {
                            // Tasks run outside lock, so post is not blocked meanwhile; tasks from
                            // commitPrefs catch their own errors, so one failed commit does not
                            // stop the others.
                            it.next().run();
                        }
                    }
                }
            } catch (Throwable e) {
                Logger2.warn(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + e.getMessage());
            }
        }
    }

    public static <T> T getPref(Context context, PrefEntry<T> prefEntry) {
        T pref = loadPref(context, prefEntry);
        // When nothing is stored, the entry's own value is returned as the default.
        return pref != null ? pref : prefEntry.value;
    }

    private static <T> T readPref(SharedPreferences sharedPreferences, String key, T defValue) {
        if (sharedPreferences != null && sharedPreferences.contains(key)) {
            try {
                // The stored type is chosen from the default's class; a mismatch such as an
                // Integer default for a stored string makes getInt throw, which is caught and
                // yields null.
                if (defValue instanceof Boolean) {
                    return (T) Boolean.valueOf(sharedPreferences.getBoolean(key, ((Boolean) defValue).booleanValue()));
                }
                if (defValue instanceof String) {
                    return (T) sharedPreferences.getString(key, (String) defValue);
                }
                if (defValue instanceof Integer) {
                    return (T) Integer.valueOf(sharedPreferences.getInt(key, ((Integer) defValue).intValue()));
                }
                if (defValue instanceof Long) {
                    return (T) Long.valueOf(sharedPreferences.getLong(key, ((Long) defValue).longValue()));
                }
                // A default of any other type, or a null default, yields null even when the key
                // exists.
                return defValue instanceof Float ? (T) Float.valueOf(sharedPreferences.getFloat(key, ((Float) defValue).floatValue())) : null;
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    private static <T> void migrate(Context context, PrefEntry<T> prefEntry, PrefEntry<T> prefEntry2) {
        T pref = loadPref(context, prefEntry);
        // Moves a value from the second entry to the first only when the first has none; the copy
        // is saved before the second is cleared, since saving null removes the key.
        if (pref == null) {
            T pref2 = loadPref(context, prefEntry2);
            if (pref2 != null) {
                save(context, prefEntry.setValue(pref2));
                save(context, prefEntry2.setValue(null));
            }
        }
    }

    public static void clearPrefs(Context context, String name) {
        SharedPreferences prefs = getPrefs(context, name);
        if (prefs != null) {
            // apply writes asynchronously; the cached instance stays in prefsCache.
            prefs.edit().clear().apply();
        }
    }

    private static void commitPrefs(final Context context, boolean async, final PrefEntry<?>... prefEntryArr) {
        try {
            TaskCallback task = new TaskCallback() {
                @Override
                public void runTask() {
                    String tag = StringResolver._se_v1("").intern();
                    try {
                        Map map = new HashMap();
                        for (PrefEntry<?> prefEntry : prefEntryArr) {
                            // Entries are grouped by file name, so entries for files "a", "a" and
                            // "b" produce two editors and two commits.
                            SharedPreferences.Editor editor = (SharedPreferences.Editor) map.get(prefEntry.key);
                            if (editor == null) {
                                SharedPreferences prefs = ActionDispatcher.getPrefs(context, prefEntry.key);
                                if (prefs != null) {
                                    editor = prefs.edit();
                                    map.put(prefEntry.key, editor);
                                }
                            }
                            // If no SharedPreferences could be had for this file, editor is null
                            // and putValue ignores the entry.
                            ActionDispatcher.putValue(editor, prefEntry.subKey, prefEntry.value, prefEntry.sync);
                        }
                        for (String name : (Set<String>) map.keySet()) {
                            SharedPreferences.Editor editor2 = (SharedPreferences.Editor) map.get(name);
                            // A failed commit is logged with the file name and does not stop the
                            // other files.
                            if (editor2 != null && !editor2.commit()) {
                                Logger2.warn(tag, StringResolver._se_v1("").intern() + name);
                            }
                        }
                    } catch (Throwable e) {
                        Logger2.warn(tag, StringResolver._se_v1("").intern() + e.getMessage());
                    }
                }
            };
            if (async) {
                MainThreadQueue.post(task, false);
            } else {
                // The non-async path invokes the task in place rather than queueing it.
                task.run();
            }
        } catch (Throwable ignored) {
        }
    }

    public static void save(Context context, PrefEntry<?>... prefEntryArr) {
        if (prefEntryArr != null && prefEntryArr.length > 0) {
            // On the main thread the write is queued; on any other thread it commits before save
            // returns.
            if (isMainThread()) {
                Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
                commitPrefs(context, true, prefEntryArr);
            } else {
                saveSync(context, prefEntryArr);
            }
        }
    }

    private static boolean isMainThread() {
        try {
            if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
                return true;
            }
            return false;
        } catch (Throwable e) {
            Logger2.warn(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + e.getMessage());
        }
        // If the thread check fails, the main thread is assumed, so save takes the queued path.
        return true;
    }

    public static <T> T loadPref(Context context, PrefEntry<T> prefEntry) {
        T t = (T) readPref(getPrefs(context, prefEntry.key), prefEntry.subKey, prefEntry.value);
        if (t == null && prefEntry.commit) {
            // With the commit flag, a miss in the cached instance is retried against openPrefs.
            t = (T) readPref(openPrefs(context, prefEntry.key), prefEntry.subKey, prefEntry.value);
        }
        if (t != null) {
            if (prefEntry.sync && (t instanceof String)) {
                String str = (String) t;
                // Only non-empty strings are decrypted, matching putValue, which stores empty
                // strings unencrypted.
                if (str.length() > 0) {
                    t = (T) CryptoUtils.decrypt(str, CoreBootstrap.emptyDecoded);
                }
            }
            // A found value is written back into the entry; on a miss the entry is untouched and
            // null is returned.
            prefEntry.setValue(t);
        }
        return t;
    }

    public static void saveSync(Context context, PrefEntry<?>... prefEntryArr) {
        if (prefEntryArr != null && prefEntryArr.length > 0) {
            commitPrefs(context, false, prefEntryArr);
        }
    }

    private static <T> void putValue(SharedPreferences.Editor editor, String key, T value, boolean encrypt) {
        if (editor != null) {
            // A null value removes the key, which is how migrate clears the old entry.
            if (value == null) {
                editor.remove(key);
                return;
            }
            if (value instanceof Boolean) {
                editor.putBoolean(key, ((Boolean) value).booleanValue());
                return;
            }
            if (value instanceof String) {
                String str = (String) value;
                // encrypt is the entry's sync flag, so loadPref decrypts what is stored here.
                if (encrypt && str.length() > 0) {
                    str = CryptoUtils.encrypt(str, CoreBootstrap.emptyDecoded);
                }
                editor.putString(key, str);
                return;
            }
            // Values of other types are skipped without error.
            if (value instanceof Integer) {
                editor.putInt(key, ((Integer) value).intValue());
            } else if (value instanceof Long) {
                editor.putLong(key, ((Long) value).longValue());
            } else if (value instanceof Float) {
                editor.putFloat(key, ((Float) value).floatValue());
            }
        }
    }

    // The prefix check result is not used.
    private static void checkPrefix(Context context, String name) {
        // getPref can reach getPrefs and this method again for another file; the recursion ends
        // because getPrefs caches a name before calling here.
        String pref = getPref(context, PrefEntry.createStringCommitShared());
        if (!TextUtils.isEmpty(pref)) {
            pref.startsWith(StringResolver._se_v1("").intern());
        }
    }

    public static void prefetchAll(Context context, PrefEntry<?>... prefEntryArr) {
        if (prefEntryArr != null && prefEntryArr.length > 0) {
            for (PrefEntry<?> prefEntry : prefEntryArr) {
                // Each found value is also stored in its entry by loadPref, so later reads of
                // prefEntry.value see it.
                getPref(context, prefEntry);
            }
        }
    }

    private static SharedPreferences openPrefs(Context context, String name) {
        if (context != null) {
            // 4 is Context.MODE_MULTI_PROCESS
            context.getSharedPreferences(name, 4);
            // Opening with MODE_MULTI_PROCESS first has the framework check the file for outside
            // changes and reload it, so the private-mode instance returned here sees them; this
            // instance is not put in prefsCache.
            return context.getSharedPreferences(name, 0);
        }
        return null;
    }

    private static SharedPreferences getPrefs(Context context, String name) {
        // A null or empty name yields null, which makes readPref return null and putValue skip the
        // entry.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        Map<String, SharedPreferences> map = prefsCache;
        SharedPreferences sharedPreferences = map.get(name);
        if (sharedPreferences == null && context != null) {
            sharedPreferences = context.getSharedPreferences(name, 0);
            // The name is cached before checkPrefix runs, which ends the recursion through
            // getPref.
            map.put(name, sharedPreferences);
            checkPrefix(context, name);
        }
        return sharedPreferences;
    }

    // The names other callers use for the members above.
    public static <T> T get(Context context, PrefEntry<T> prefEntry) {
        return getPref(context, prefEntry);
    }

    public static <T> T read(Context context, PrefEntry<T> prefEntry) {
        return getPref(context, prefEntry);
    }

    public static <T> T readSync(Context context, PrefEntry<T> prefEntry) {
        return getPref(context, prefEntry);
    }

    public static <T> T getDirect(Context context, PrefEntry<T> prefEntry) {
        return getPref(context, prefEntry);
    }

    public static <T> T getLong(Context context, PrefEntry<T> prefEntry) {
        return getPref(context, prefEntry);
    }

    public static boolean check(Context context, PrefEntry<Boolean> prefEntry) {
        Boolean value = getPref(context, prefEntry);
        // A missing or null value counts as false.
        return value != null && value.booleanValue();
    }

    public static <T> T getNullable(Context context, PrefEntry<T> prefEntry) {
        // Unlike the other getters, returns null instead of the default when nothing is stored.
        return loadPref(context, prefEntry);
    }

    public static void set(Context context, PrefEntry<?>... prefEntryArr) {
        save(context, prefEntryArr);
    }

    public static void write(Context context, PrefEntry<?>... prefEntryArr) {
        save(context, prefEntryArr);
    }

    public static void apply(Context context, PrefEntry<?>... prefEntryArr) {
        save(context, prefEntryArr);
    }

    public static void applySync(Context context, PrefEntry<?>... prefEntryArr) {
        // Forwards to saveSync, which commits on the calling thread even on the main thread.
        saveSync(context, prefEntryArr);
    }

    public static void applyCommit(Context context, PrefEntry<?>... prefEntryArr) {
        saveSync(context, prefEntryArr);
    }

    public static void remove(Context context, String name) {
        // Clears every entry in the named file, not a single key.
        clearPrefs(context, name);
    }
}
