/*
 * Gathers device identifiers into a JSONObject for callers, gated by two RuleManager checks and
 * memoized both in static fields and through CacheHelper.getOrLoad. getDeviceInfo posts a
 * DeviceInfoTask to CoreBridge's background runner and waits up to 2 seconds for it. The task
 * first tries a class-gated lookup through getIdWithCheck. If that gives nothing and
 * CoreConfig.DebugFlags.flagValue is set, getIdForType picks one source by that type: a bound
 * service, a content provider query or a helper that builds JSON. Each bound-service helper binds,
 * waits up to 2 seconds for a binder from its connection's queue, reads one string and unbinds in
 * finally; the blocking lookups refuse to run on the main thread and return an empty string there.
 */
package cn.jiguang.deviceinfo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.cache.CacheHelper;
import cn.jiguang.action2.CoreBridge;
import cn.jiguang.action2.CoreConfig;
import cn.jiguang.fallbackid.FallbackIdTask;
import cn.jiguang.binder.BinderConnection;
import cn.jiguang.binder.SignatureBinder;
import cn.jiguang.ipc2.RemoteStringProxy;
import cn.jiguang.identity2.IdentifierFetcher;
import cn.jiguang.remote.BinderStringProxy;
import cn.jiguang.remote.ServiceBinderConnection;
import cn.jiguang.t.ServiceConnectionC;
import cn.jiguang.t.ServiceIdParserC;
import cn.jiguang.ipc.AidlStringProxy;
import cn.jiguang.ipc.ServiceBinderWaiter;
import cn.jiguang.log3.Logger2;
import cn.jiguang.platforminfo.PlatformInfoLoader;
import cn.jiguang.provider2.ProviderCache;
import cn.jiguang.provider.ProviderClient;
import cn.jiguang.reflectid.ReflectIdTask;
import cn.jiguang.rule.RuleManager;
import cn.jiguang.remoteinfo.RemoteServiceClient;
import cn.jiguang.remoteinfo.SystemProperties;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 综合收集平台与用户标识。
 */
public class DeviceInfoProvider {

    /**
     * Last JSONObject that getDeviceInfo produced; readCache serves it, and both writeCache and a
     * successful load replace it.
     */
    private static JSONObject cachedJson;
    /**
     * Results of the bound-service helpers. Null means the helper has not yet reached the point
     * where it sets the field; empty string means it did and then found nothing or failed. Either
     * a value or empty string makes later calls return without binding again.
     */
    private static String cachedServiceIdA;
    private static String cachedServiceIdB;
    /**
     * Results of the three provider helpers. Null until a query returns; after that they hold the
     * value, or empty string when the query gave null or empty.
     */
    private static String cachedSimIdA;
    private static String cachedSimIdB;
    private static String cachedSimIdC;
    private static String cachedServiceIdC;
    private static String cachedServiceIdD;
    private static String cachedServiceIdE;
    /**
     * Result of getDeviceId. It stays null after a main-thread call, so a later worker-thread call
     * can still fill it.
     */
    private static String cachedDeviceId;

    /** 对外入口：带缓存与降级的平台/标识聚合逻辑。 */
    public static JSONObject getDeviceInfo(Context context) {
        try {
            // Both rule codes must be allowed. Either refusal returns null before the cache is
            // consulted.
            if (!RuleManager.getInstance().checkAllowed(1008)) {
                return null;
            }
            if (!RuleManager.getInstance().checkAllowed(1900)) {
                return null;
            }
            // The three callbacks use the same code 1900 as the second rule check: readCache
            // offers the in-memory copy, writeCache stores a result, and fetch computes a fresh
            // one.
            Object cached = CacheHelper.getOrLoad(context, 1900, new CacheHelper.DataProvider() {
                @Override
                public Object readCache() {
                    // A cached object whose text equals the resolved marker string counts as a
                    // miss and is reported as null.
                    return (cachedJson != null) && (!cachedJson.toString().equals(StringResolver.resolve("").intern())) ? cachedJson : null;
                }
                @Override
                public void writeCache(Object data) {
                    // Data that is not a JSONObject is ignored, so the field only ever holds a
                    // JSONObject or null.
                    if (data instanceof JSONObject) {
                        cachedJson = (JSONObject) data;
                    }
                }
                @Override
                public Object fetch() {
                    try {
                        // This thread blocks for at most 2 seconds while the task runs in the
                        // background. A timeout, an interruption or an exception from the task
                        // lands in the catch below and yields null.
                        FutureTask<JSONObject> task = new FutureTask<JSONObject>(new DeviceInfoTask(context));
                        CoreBridge.postBackgroundTask(task);
                        JSONObject temp = task.get(2, TimeUnit.SECONDS);
                        String tag = StringResolver.resolve("").intern();
                        String msg = StringResolver.resolve("").intern() + temp;
                        Logger2.debug(tag, msg);
                        // A result whose text equals the resolved marker is treated as nothing
                        // found and is not returned.
                        if (!temp.toString().equals(StringResolver.resolve("").intern())) {
                            return temp;
                        }
                    } catch (Throwable ignored) {
                    }
                    return null;
                }
            });
            // Null or any non-JSONObject result maps to null. A JSONObject also refreshes
            // cachedJson here, whatever writeCache did with it.
            if (cached instanceof JSONObject) {
                cachedJson = (JSONObject) cached;
                return (JSONObject) cached;
            }
            return null;
        } catch (Throwable e) {
            String msg = StringResolver.resolve("").intern() + e.getMessage();
            String tag = StringResolver.resolve("").intern();
            Logger2.warn(tag, msg);
            return null;
        }
    }

    /** 获取标识（带缓存），失败返回空串。 */
    public static String getDeviceId(Context context) {
        try {
            // Only a null field triggers a lookup. A cached empty string means no id was found and
            // is returned as it is.
            if (cachedDeviceId == null) {
                if (isMainThread()) {
                    // the id is not looked up on the main thread: nothing is cached, so a later call looks it up
                    return getIdFromBoundService(context);
                }
                // On a worker thread the result is stored, with null or empty normalized to empty
                // string, so the service is queried only once while the class stays loaded.
                cachedDeviceId = getIdFromBoundService(context);
                if (TextUtils.isEmpty(cachedDeviceId)) {
                    cachedDeviceId = "";
                }
            }
        } catch (Throwable e) {
            // A throw also caches the empty string, so a failed lookup is not retried.
            cachedDeviceId = "";
            String msg = StringResolver.resolve("").intern() + e.getMessage();
            String tag = StringResolver.resolve("").intern();
            Logger2.warn(tag, msg);
        }
        return cachedDeviceId;
    }

    /**
     * Binds the explicit component named by two keys from CoreBridge.decryptString (package key1,
     * class key2), reads one string through RemoteStringProxy using the context, and caches it in
     * cachedServiceIdC.
     */
    private static String getIdFromComponent(Context context) {
        String tag = StringResolver.resolve("").intern();
        try {
            if (cachedServiceIdC != null) {
                return cachedServiceIdC;
            }
            String key1 = CoreBridge.decryptString(StringResolver.resolve("").intern());
            // An empty first key returns without touching the cache, so the next call tries again.
            // After this point the cache holds empty string until a value arrives, so a failure in
            // the second key, the bind or the read is not retried.
            if (TextUtils.isEmpty(key1)) return "";
            cachedServiceIdC = "";
            String key2 = CoreBridge.decryptString(StringResolver.resolve("").intern());
            if (TextUtils.isEmpty(key2)) return "";
            Intent intent = new Intent();
            intent.setClassName(key1, key2);
            cn.jiguang.ipc2.BinderConnection connection = new cn.jiguang.ipc2.BinderConnection();
            boolean bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if (!bound) {
                Logger2.warn(tag, StringResolver.resolve("").intern());
                return "";
            }
            try {
                // poll gives up after 2 seconds. Any throw while waiting or reading is caught
                // below and gives empty string.
                RemoteStringProxy stub = new RemoteStringProxy(connection.binderQueue.poll(2, TimeUnit.SECONDS));
                String value = stub.fetchString(context);
                Logger2.debug(tag, StringResolver.resolve("").intern() + value);
                cachedServiceIdC = value;
                return value;
            } catch (Throwable t) {
                Logger2.warn(tag, StringResolver.resolve("").intern() + t.getMessage());
                return "";
            } finally {
                // Reached only after a successful bind, so every exit from this try unbinds the
                // connection.
                if (bound) {
                    context.unbindService(connection);
                }
            }
        } catch (Exception ex) {
            Logger2.warn(tag, StringResolver.resolve("").intern() + ex.toString());
            return "";
        }
    }

    /**
     * Binds by action key2 within package key1, reads one string through ServiceIdParserC.getId
     * and caches it in cachedServiceIdB. Caching follows getIdFromComponent: nothing is cached
     * until key1 is non-empty, then empty string until a value arrives.
     */
    private static String getIdFromServiceC(Context context) {
        String tag = StringResolver.resolve("").intern();
        try {
            if (cachedServiceIdB != null) {
                return cachedServiceIdB;
            }
            String key1 = CoreBridge.decryptString(StringResolver.resolve("").intern());
            if (TextUtils.isEmpty(key1)) return "";
            // From here on a failure leaves empty string cached, so later calls return it without
            // binding again.
            cachedServiceIdB = "";
            String key2 = CoreBridge.decryptString(StringResolver.resolve("").intern());
            if (TextUtils.isEmpty(key2)) return "";
            Intent intent = new Intent(key2);
            intent.setPackage(key1);
            ServiceConnectionC connection = new ServiceConnectionC();
            boolean bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if (!bound) {
                Logger2.warn(tag, StringResolver.resolve("").intern());
                return "";
            }
            try {
                ServiceIdParserC stub = new ServiceIdParserC(connection.queue.poll(2, TimeUnit.SECONDS));
                String value = stub.getId();
                Logger2.debug(tag, StringResolver.resolve("").intern() + value);
                cachedServiceIdB = value;
                return value;
            } catch (Throwable t) {
                Logger2.warn(tag, StringResolver.resolve("").intern() + t.getMessage());
                return "";
            } finally {
                if (bound) {
                    context.unbindService(connection);
                }
            }
        } catch (Exception ex) {
            Logger2.warn(tag, StringResolver.resolve("").intern() + ex.toString());
            return "";
        }
    }

    /**
     * Binds by action key2 within package key1, reads through BinderStringProxy and caches in
     * cachedServiceIdA. A null context returns before anything is cached, and every catch here
     * takes Throwable.
     */
    private static String getIdFromServiceB(Context context) {
        String tag = StringResolver.resolve("").intern();
        if (context == null) return "";
        try {
            if (cachedServiceIdA != null) {
                return cachedServiceIdA;
            }
            String key1 = CoreBridge.decryptString(StringResolver.resolve("").intern());
            if (TextUtils.isEmpty(key1)) return "";
            cachedServiceIdA = "";
            String key2 = CoreBridge.decryptString(StringResolver.resolve("").intern());
            if (TextUtils.isEmpty(key2)) return "";
            Intent intent = new Intent(key2);
            intent.setPackage(key1);
            ServiceBinderConnection connection = new ServiceBinderConnection();
            boolean bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if (bound) {
                try {
                    // The wait is limited to 2 seconds. A throw from the wait or the read gives
                    // empty string, and finally still unbinds.
                    BinderStringProxy stub = new BinderStringProxy(connection.binderQueue.poll(2, TimeUnit.SECONDS));
                    String value = stub.fetchString();
                    Logger2.debug(tag, StringResolver.resolve("").intern() + value);
                    cachedServiceIdA = value;
                    return value;
                } catch (Throwable t) {
                    Logger2.warn(tag, StringResolver.resolve("").intern() + t.getMessage());
                    return "";
                } finally {
                    if (bound) {
                        context.unbindService(connection);
                    }
                }
            } else {
                // A refused bind leaves the cache at empty string, so this service is not tried
                // again.
                Logger2.warn(tag, StringResolver.resolve("").intern());
                return "";
            }
        } catch (Throwable e) {
            Logger2.warn(tag, StringResolver.resolve("").intern() + e.toString());
            return "";
        }
    }

    /**
     * Queries RemoteServiceClient once and caches the result, with null or empty stored as empty
     * string. An exception from the query leaves the field null and reaches getIdForType's catch,
     * so the next call queries again.
     */
    private static String getIdFromProviderA(Context context) {
        if (cachedSimIdA == null) {
            RemoteServiceClient provider = new RemoteServiceClient(context);
            cachedSimIdA = provider.queryRemoteInfo();
            if (TextUtils.isEmpty(cachedSimIdA)) {
                cachedSimIdA = "";
            }
        }
        return cachedSimIdA;
    }

    /**
     * Same steps as getIdFromProviderA with its own cache field, so this type keeps its own
     * result.
     */
    private static String getIdFromProviderB(Context context) {
        if (cachedSimIdB == null) {
            RemoteServiceClient provider = new RemoteServiceClient(context);
            cachedSimIdB = provider.queryRemoteInfo();
            if (TextUtils.isEmpty(cachedSimIdB)) {
                cachedSimIdB = "";
            }
        }
        return cachedSimIdB;
    }

    /**
     * Same steps as getIdFromProviderA with a third, independent cache field.
     */
    private static String getIdFromProviderC(Context context) {
        if (cachedSimIdC == null) {
            RemoteServiceClient provider = new RemoteServiceClient(context);
            cachedSimIdC = provider.queryRemoteInfo();
            if (TextUtils.isEmpty(cachedSimIdC)) {
                cachedSimIdC = "";
            }
        }
        return cachedSimIdC;
    }

    /**
     * getDeviceInfo runs this Callable on CoreBridge's background runner. Off the main thread, the
     * lookups it calls pass their main-thread guards.
     */
    static class DeviceInfoTask implements Callable<JSONObject> {
        private Context context;

        public DeviceInfoTask(Context context) {
            this.context = context;
        }

        @Override
        public JSONObject call() {
            return buildDeviceInfo();
        }

        /**
         * Order of sources: the class-gated id first; the debug-flag type only when that is empty;
         * then the getDeviceId value goes in under one more key. Example: an empty first id and a
         * set flag whose source returns '{"k":"v"}' give that object plus the device id when there
         * is one.
         */
        public JSONObject buildDeviceInfo() {
            String tag = StringResolver.resolve("").intern();
            JSONObject json = new JSONObject();
            try {
                String idi = getIdWithCheck(context);
                Logger2.debug(tag, StringResolver.resolve("").intern() + idi);
                if (!TextUtils.isEmpty(idi)) {
                    // The id string must be JSON object text. A parse failure jumps to the catch,
                    // which also skips adding the device id.
                    json = new JSONObject(idi);
                } else {
                    String testType = CoreConfig.DebugFlags.flagValue;
                    if (!TextUtils.isEmpty(testType)) {
                        Logger2.debug(tag, StringResolver.resolve("").intern());
                        String idType = getIdForType(context, testType);
                        if (!TextUtils.isEmpty(idType)) {
                            json = new JSONObject(idType);
                        }
                    }
                }
                // This runs even when both earlier sources were empty, so the result can hold only
                // the device id.
                String deviceId = getDeviceId(context);
                if (!TextUtils.isEmpty(deviceId)) {
                    json.put(StringResolver.resolve("").intern(), deviceId);
                }
            } catch (Throwable th) {
            }
            return json;
        }
    }

    /**
     * Puts the three ProviderClient values into a JSON object, skipping empty ones, and returns
     * its text, which is "{}" when all are empty. Only JSONException is caught here; other throws
     * reach getIdForType's catch.
     */
    private static String getNetworkInfoJson(Context context) {
        JSONObject json = new JSONObject();
        try {
            ProviderClient provider = new ProviderClient(context);
            String defaultId = provider.queryDefault();
            String signature = provider.queryPackageSignature();
            String typeInfo = provider.queryPackageName();
            if (!TextUtils.isEmpty(defaultId)) {
                json.put(StringResolver.resolve("").intern(), defaultId);
            }
            if (!TextUtils.isEmpty(signature)) {
                json.put(StringResolver.resolve("").intern(), signature);
            }
            if (!TextUtils.isEmpty(typeInfo)) {
                json.put(StringResolver.resolve("").intern(), typeInfo);
            }
        } catch (JSONException e) {
            String msg = StringResolver.resolve("").intern() + e.getMessage();
            String tag = StringResolver.resolve("").intern();
            Logger2.warn(tag, msg);
        }
        return json.toString();
    }

    private static String getDeviceInfoJson(Context context) {
        JSONObject json = new JSONObject();
        try {
            // Two of the three ids are requested for this app's own package name; empty ones are
            // left out of the object.
            IdentifierFetcher idInfo = IdentifierFetcher.getInstance(context);
            String idB = idInfo.getSecondaryId(context.getPackageName());
            String idC = idInfo.getTertiaryId(context.getPackageName());
            String idA = idInfo.getPrimaryId();
            if (!TextUtils.isEmpty(idB)) {
                json.put(StringResolver.resolve("").intern(), idB);
            }
            if (!TextUtils.isEmpty(idC)) {
                json.put(StringResolver.resolve("").intern(), idC);
            }
            if (!TextUtils.isEmpty(idA)) {
                json.put(StringResolver.resolve("").intern(), idA);
            }
        } catch (JSONException e) {
            String msg = StringResolver.resolve("").intern() + e.getMessage();
            String tag = StringResolver.resolve("").intern();
            Logger2.warn(tag, msg);
        }
        return json.toString();
    }

    private static String getIdFromRouter(Context context) {
        // Passes PlatformInfoLoader's JSON text through unchanged. getIdForType returns it without
        // wrapping it under its key.
        return PlatformInfoLoader.buildInfoJson(context);
    }

    private static String getProfileInfoJson(Context context) {
        JSONObject json = new JSONObject();
        try {
            // Empty ids are skipped, so the returned text is "{}" when ProviderCache has none of
            // the three.
            ProviderCache profile = ProviderCache.getInstance(context);
            String idA = profile.fetchTertiary();
            String idB = profile.fetchPrimary("");
            String idC = profile.fetchSecondary("");
            if (!TextUtils.isEmpty(idA)) {
                json.put(StringResolver.resolve("").intern(), idA);
            }
            if (!TextUtils.isEmpty(idB)) {
                json.put(StringResolver.resolve("").intern(), idB);
            }
            if (!TextUtils.isEmpty(idC)) {
                json.put(StringResolver.resolve("").intern(), idC);
            }
        } catch (JSONException e) {
            String msg = StringResolver.resolve("").intern() + e.getMessage();
            String tag = StringResolver.resolve("").intern();
            Logger2.warn(tag, msg);
        }
        return json.toString();
    }

    private static boolean isClassAvailable() {
        // Gives true only when Class.forName succeeds for the name from CoreBridge.decryptString;
        // any throw while getting the name or loading the class gives false.
        String tag = StringResolver.resolve("").intern();
        try {
            String className = CoreBridge.decryptString(StringResolver.resolve("").intern());
            Class<?> clazz = Class.forName(className);
            Logger2.debug(tag, StringResolver.resolve("").intern() + clazz.getName());
            return true;
        } catch (Throwable t) {
            Logger2.warn(tag, StringResolver.resolve("").intern() + t);
            return false;
        }
    }

    /**
     * Two stages. The first loads a class and runs ReflectIdTask with a 2-second wait. Any throw
     * there, such as a missing class, a timeout or a task failure, moves to a second class and
     * FallbackIdTask with its own 2-second wait. A first task that returns null or empty is
     * returned as it is, without the fallback. Example: the first task times out at 2 s and the
     * second answers in 1 s, so the call takes about 3 s.
     */
    private static String getIdWithFallback(Context context) {
        try {
            String className = CoreBridge.decryptString(StringResolver.resolve("").intern());
            Class.forName(className);
            FutureTask<String> task = new FutureTask<String>(new ReflectIdTask(context));
            CoreBridge.postBackgroundTask(task);
            return task.get(2, TimeUnit.SECONDS);
        } catch (Throwable t) {
            String msg = StringResolver.resolve("").intern() + t;
            String tag = StringResolver.resolve("").intern();
            Logger2.warn(tag, msg);
            try {
                String className2 = CoreBridge.decryptString(StringResolver.resolve("").intern());
                Class.forName(className2);
                FutureTask<String> task2 = new FutureTask<String>(new FallbackIdTask(context));
                CoreBridge.postBackgroundTask(task2);
                return task2.get(2, TimeUnit.SECONDS);
            } catch (Throwable t2) {
                Logger2.warn(tag, StringResolver.resolve("").intern() + t2);
                // Both stages failed, so the caller sees an empty string.
                return "";
            }
        }
    }

    private static boolean isMainThread() {
        try {
            // The thread ids are compared because only the main looper's thread counts as the main
            // thread.
            long mainId = Looper.getMainLooper().getThread().getId();
            long currentId = Thread.currentThread().getId();
            return mainId == currentId;
        } catch (Throwable t) {
            String msg = StringResolver.resolve("").intern() + t.getMessage();
            String tag = StringResolver.resolve("").intern();
            Logger2.warn(tag, msg);
            // When the check itself throws, the answer is true, so callers skip blocking work
            // whenever the thread cannot be confirmed.
            return true;
        }
    }

    private static String getIdWithCheck(Context context) {
        // getIdWithFallback is attempted only off the main thread and only when isClassAvailable
        // passes; otherwise, or when it yields nothing, the result is empty string.
        boolean mainThread = isMainThread();
        String tag = StringResolver.resolve("").intern();
        if (mainThread) {
            Logger2.warn(tag, StringResolver.resolve("").intern());
            return "";
        }
        if (isClassAvailable()) {
            String id = getIdWithFallback(context);
            if (!TextUtils.isEmpty(id)) {
                return id;
            }
            Logger2.warn(tag, StringResolver.resolve("").intern());
        }
        return "";
    }

    private static String getIdFromBoundService(Context context) {
        // Nothing is cached here; getDeviceId stores the result. This intent takes its action from
        // key1 and its package from key2.
        boolean mainThread = isMainThread();
        String tag = StringResolver.resolve("").intern();
        if (mainThread) {
            Logger2.warn(tag, StringResolver.resolve("").intern());
            return "";
        }
        String result = "";
        try {
            String key1 = CoreBridge.decryptString(StringResolver.resolve("").intern());
            if (TextUtils.isEmpty(key1)) return result;
            Intent intent = new Intent(key1);
            String key2 = CoreBridge.decryptString(StringResolver.resolve("").intern());
            if (TextUtils.isEmpty(key2)) return result;
            intent.setPackage(key2);
            ServiceBinderWaiter connection = new ServiceBinderWaiter();
            // Binding asks the system to create the service if needed. A refused bind returns
            // empty string with nothing left to unbind.
            boolean bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if (!bound) {
                Logger2.warn(tag, StringResolver.resolve("").intern());
                return result;
            }
            try {
                if (connection.connected) {
                    Logger2.warn(tag, StringResolver.resolve("").intern());
                    return result;
                }
                // The binder is awaited for up to 2 seconds; any throw from the wait or from
                // fetchString gives empty string.
                AidlStringProxy stub = new AidlStringProxy(connection.binderQueue.poll(2, TimeUnit.SECONDS));
                result = stub.fetchString();
                Logger2.debug(tag, StringResolver.resolve("").intern() + result);
                return result;
            } catch (Throwable t) {
                Logger2.warn(tag, StringResolver.resolve("").intern() + t.getMessage());
                return "";
            } finally {
                // This try is entered only after a successful bind, so the connection is unbound
                // on every path out of it.
                context.unbindService(connection);
            }
        } catch (Throwable t) {
            Logger2.warn(tag, StringResolver.resolve("").intern() + t.toString());
            return "";
        }
    }

    /** 按类型选择对应的标识获取方式，失败返回空串。 */
    private static String getIdForType(Context context, String type) {
        // The type is lower-cased and compared, in order, with names from
        // CoreBridge.decryptString. The first match wins, so a type equal to two names goes to the
        // earlier branch, and an empty name never matches.
        String tag = StringResolver.resolve("").intern();
        try {
            if (isMainThread()) {
                Logger2.warn(tag, StringResolver.resolve("").intern());
                return "";
            }
            JSONObject json = new JSONObject();
            String serviceTypeA = CoreBridge.decryptString(StringResolver.resolve("").intern());
            String serviceTypeB = CoreBridge.decryptString(StringResolver.resolve("").intern());
            String key = StringResolver.resolve("").intern();
            // && binds tighter than ||, so each side reads as name non-empty and equal to the
            // type, and either side is enough.
            if (!TextUtils.isEmpty(serviceTypeA) && type.toLowerCase().equals(serviceTypeA)
                    || !TextUtils.isEmpty(serviceTypeB) && type.toLowerCase().equals(serviceTypeB)) {
                // Sources that return a single string are wrapped as {key: value} under the one
                // resolved key. An empty value returns empty string rather than an empty object,
                // which leaves buildDeviceInfo's object empty.
                String ub = getIdFromServiceB(context);
                if (TextUtils.isEmpty(ub)) {
                    return "";
                }
                json.put(key, ub);
                return json.toString();
            }
            String routerTypeA = CoreBridge.decryptString(StringResolver.resolve("").intern());
            String routerTypeB = CoreBridge.decryptString(StringResolver.resolve("").intern());
            if (!TextUtils.isEmpty(routerTypeA) && type.toLowerCase().equals(routerTypeA)
                    || !TextUtils.isEmpty(routerTypeB) && type.toLowerCase().equals(routerTypeB)) {
                // The router, profile, device and network branches already return JSON text and
                // pass it through unwrapped. Those helpers give "{}" rather than empty when they
                // find nothing.
                return getIdFromRouter(context);
            }
            String profileType = CoreBridge.decryptString(StringResolver.resolve("").intern());
            if (!TextUtils.isEmpty(profileType) && type.toLowerCase().equals(profileType)) {
                return getProfileInfoJson(context);
            }
            String actionType = CoreBridge.decryptString(StringResolver.resolve("").intern());
            if (!TextUtils.isEmpty(actionType) && type.toLowerCase().equals(actionType)) {
                String ld = getIdFromActionService(context);
                if (TextUtils.isEmpty(ld)) {
                    return "";
                }
                json.put(key, ld);
                return json.toString();
            }
            String componentType = CoreBridge.decryptString(StringResolver.resolve("").intern());
            if (!TextUtils.isEmpty(componentType) && type.toLowerCase().equals(componentType)) {
                String st = getIdFromComponent(context);
                if (TextUtils.isEmpty(st)) {
                    return "";
                }
                json.put(key, st);
                return json.toString();
            }
            String deviceTypeA = CoreBridge.decryptString(StringResolver.resolve("").intern());
            String deviceTypeB = CoreBridge.decryptString(StringResolver.resolve("").intern());
            if (!TextUtils.isEmpty(deviceTypeA) && type.toLowerCase().equals(deviceTypeA)
                    || !TextUtils.isEmpty(deviceTypeB) && type.toLowerCase().equals(deviceTypeB)) {
                return getDeviceInfoJson(context);
            }
            String networkType = CoreBridge.decryptString(StringResolver.resolve("").intern());
            if (!TextUtils.isEmpty(networkType) && type.toLowerCase().equals(networkType)) {
                return getNetworkInfoJson(context);
            }
            String supplierTypeA = CoreBridge.decryptString(StringResolver.resolve("").intern());
            String supplierTypeB = CoreBridge.decryptString(StringResolver.resolve("").intern());
            if (!TextUtils.isEmpty(supplierTypeA) && type.toLowerCase().equals(supplierTypeA)
                    || !TextUtils.isEmpty(supplierTypeB) && type.toLowerCase().equals(supplierTypeB)) {
                String pmv = getIdFromServiceC(context);
                if (TextUtils.isEmpty(pmv)) {
                    return "";
                }
                json.put(key, pmv);
                return json.toString();
            }
            String componentNameType = CoreBridge.decryptString(StringResolver.resolve("").intern());
            if (!TextUtils.isEmpty(componentNameType) && type.toLowerCase().equals(componentNameType)) {
                String th = getIdFromComponentName(context);
                if (TextUtils.isEmpty(th)) {
                    return "";
                }
                json.put(key, th);
                return json.toString();
            }
            String providerTypeA = CoreBridge.decryptString(StringResolver.resolve("").intern());
            if (!TextUtils.isEmpty(providerTypeA) && type.toLowerCase().equals(providerTypeA)) {
                String v1a = getIdFromProviderA(context);
                if (TextUtils.isEmpty(v1a)) {
                    return "";
                }
                json.put(key, v1a);
                return json.toString();
            }
            String providerTypeB = CoreBridge.decryptString(StringResolver.resolve("").intern());
            // This branch also runs whenever SystemProperties.isFlagSet() is true, whatever the
            // type, so any type not matched above can end up at getIdFromProviderB.
            if (!TextUtils.isEmpty(providerTypeB) && type.toLowerCase().equals(providerTypeB) || SystemProperties.isFlagSet()) {
                String v2b = getIdFromProviderB(context);
                if (TextUtils.isEmpty(v2b)) {
                    return "";
                }
                json.put(key, v2b);
                return json.toString();
            }
            String providerTypeC = CoreBridge.decryptString(StringResolver.resolve("").intern());
            // Likewise, isFlagNotSet() being true sends any type still unmatched to
            // getIdFromProviderC.
            if (!TextUtils.isEmpty(providerTypeC) && type.toLowerCase().equals(providerTypeC) || SystemProperties.isFlagNotSet()) {
                String v3c = getIdFromProviderC(context);
                if (TextUtils.isEmpty(v3c)) {
                    return "";
                }
                json.put(key, v3c);
                return json.toString();
            }
            // Reached only when no name matched and neither SystemProperties call returned true;
            // the unmatched type is logged.
            Logger2.warn(tag, StringResolver.resolve("").intern() + type);
            return "";
        } catch (Throwable t) {
            // Any throw, including one from a source helper such as a provider query, gives empty
            // string.
            Logger2.warn(tag, StringResolver.resolve("").intern() + t.getMessage());
            return "";
        }
    }

    /**
     * Binds an intent whose action comes from key1, made explicit with a component of package key2
     * and class key3, and reads through ServiceIdParserC.getId. The result is cached in
     * cachedServiceIdE.
     */
    private static String getIdFromComponentName(Context context) {
        String unbindMsg = StringResolver.resolve("").intern();
        String tag = StringResolver.resolve("").intern();
        if (context == null) return "";
        try {
            if (cachedServiceIdE != null) {
                return cachedServiceIdE;
            }
            // Unlike the other bound-service helpers, the cache is set before any key is read, so
            // even an empty first key is not retried.
            cachedServiceIdE = "";
            String key1 = CoreBridge.decryptString(StringResolver.resolve("").intern());
            if (TextUtils.isEmpty(key1)) return "";
            Intent intent = new Intent(key1);
            String key2 = CoreBridge.decryptString(StringResolver.resolve("").intern());
            if (TextUtils.isEmpty(key2)) return "";
            String key3 = CoreBridge.decryptString(StringResolver.resolve("").intern());
            if (TextUtils.isEmpty(key3)) return "";
            ComponentName componentName = new ComponentName(key2, key3);
            Intent launch = new Intent(intent);
            launch.setComponent(componentName);
            Logger2.info(tag, StringResolver.resolve("").intern());
            BinderConnection connection = new BinderConnection();
            // A refused bind skips the read and falls through to the final empty return without a
            // warning.
            boolean bound = context.bindService(launch, connection, Context.BIND_AUTO_CREATE);
            if (bound) {
                try {
                    // The wait is limited to 2 seconds; a throw from the wait or the read gives
                    // empty string and leaves the cache empty.
                    ServiceIdParserC stub = new ServiceIdParserC(connection.binderQueue.poll(2, TimeUnit.SECONDS));
                    String value = stub.getId();
                    Logger2.debug(tag, StringResolver.resolve("").intern() + value);
                    cachedServiceIdE = value;
                    return value;
                } catch (Throwable e) {
                    Logger2.warn(tag, StringResolver.resolve("").intern() + e.getMessage());
                    return "";
                } finally {
                    if (bound) {
                        Logger2.info(tag, unbindMsg);
                        context.unbindService(connection);
                    }
                }
            }
        } catch (Exception e) {
            Logger2.warn(tag, StringResolver.resolve("").intern() + e.toString());
        }
        return "";
    }

    /**
     * Reads a string through SignatureBinder.queryPackageSignature from a bound service and caches
     * it in cachedServiceIdD. Nothing is cached until key1 is non-empty; after that a failure
     * leaves empty string cached.
     */
    private static String getIdFromActionService(Context context) {
        String tag = StringResolver.resolve("").intern();
        try {
            if (cachedServiceIdD != null) {
                return cachedServiceIdD;
            }
            String key1 = CoreBridge.decryptString(StringResolver.resolve("").intern());
            if (TextUtils.isEmpty(key1)) return "";
            cachedServiceIdD = "";
            String key2 = CoreBridge.decryptString(StringResolver.resolve("").intern());
            if (TextUtils.isEmpty(key2)) return "";
            Intent intent = new Intent(key2);
            intent.setPackage(key1);
            String key3 = CoreBridge.decryptString(StringResolver.resolve("").intern());
            if (TextUtils.isEmpty(key3)) return "";
            // setAction replaces the action set from key2, so the bound intent carries action key3
            // in package key1, and all three keys must be non-empty.
            intent.setAction(key3);
            BinderConnection connection = new BinderConnection();
            boolean bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if (bound) {
                try {
                    // The binder is awaited for up to 2 seconds; a throw from the wait or the
                    // query gives empty string, and finally still unbinds.
                    SignatureBinder stub = new SignatureBinder(connection.binderQueue.poll(2, TimeUnit.SECONDS));
                    String value = stub.queryPackageSignature(context);
                    Logger2.debug(tag, StringResolver.resolve("").intern() + value);
                    cachedServiceIdD = value;
                    return value;
                } catch (Throwable e) {
                    Logger2.warn(tag, StringResolver.resolve("").intern() + e.getMessage());
                    return "";
                } finally {
                    if (bound) {
                        context.unbindService(connection);
                    }
                }
            } else {
                // A refused bind leaves the cache at empty string, so later calls return it
                // without binding again.
                Logger2.warn(tag, StringResolver.resolve("").intern());
                return "";
            }
        } catch (Exception e) {
            Logger2.warn(tag, StringResolver.resolve("").intern() + e.toString());
            return "";
        }
    }
}
