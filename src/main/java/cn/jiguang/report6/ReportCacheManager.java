/*
 * Sends JSON report data to a list of server addresses and falls back to cache files when sending
 * fails or cannot start. Incoming data is normalised into a JSONArray, split into size-limited
 * batches, and wrapped with device base info. Each batch is then either written to a file first or
 * sent right away with a delayed file write that a successful send cancels. Payloads are gzipped
 * and AES-encrypted with a random index before posting, and small ones may be handed to
 * UploadQueue instead. The shared state is pendingTasks, keyed by a random tag, and one background
 * Handler thread that runs the delayed writes.
 */
package cn.jiguang.report6;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.action2.DebugFlags;
import cn.jiguang.api.JCoreManager;
import cn.jiguang.api.ReportCallBack;
import cn.jiguang.appinfo3.FileUtils;
import cn.jiguang.appinfo3.JsonUtils;
import cn.jiguang.appinfo3.PackageHelper;
import cn.jiguang.appinfo3.StreamUtils;
import cn.jiguang.appinfo3.StringUtils;
import cn.jiguang.codec.StringDecoder;
import cn.jiguang.crypto.CryptoKeys;
import cn.jiguang.identity3.CryptoUtils;
import cn.jiguang.core2.ReportHelper;
import cn.jiguang.c.JCoreEventHandler;
import cn.jiguang.executor.ExecutorManager;
import cn.jiguang.executor.TaskCallback;
import cn.jiguang.internal.ActionManager;
import cn.jiguang.internal.JConstants;
import cn.jiguang.log2.Logger2;
import cn.jiguang.prefs.ActionDispatcher;
import cn.jiguang.prefs.PrefEntry;
import cn.jiguang.startup.CoreBootstrap;
import cn.jiguang.upload.UploadQueue;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报送与缓存管理入口：
 * - 对外提供上报、缓存等能力；
 * - 协调文件缓存与延迟写入流程。
 */
public class ReportCacheManager {
    /**
     * Secret mixed into the token digest by buildTokenForMode when useSalt is true, in place of
     * the digest of stored preferences.
     */
    private static final String salt = StringDecoder.decode(new byte[]{});
    private static String prefix = "";
    /**
     * Appended by sendPayload to any target address that does not already end with it.
     */
    private static String suffix = StringResolver.resolve("").intern();
    /**
     * Key used by encodePayload when keyType is 1; secondaryKey below is used for keyType 2, which
     * is what submitReportWithTag always asks for.
     */
    public static final String primaryKey = CryptoUtils.base64Decode(StringResolver.resolve("").intern());
    public static final String secondaryKey = CryptoUtils.base64Decode(StringResolver.resolve("").intern());
    public static JSONObject cachedInfo = null;
    /**
     * Master switch read by canUseCache; when false, every payload is posted directly instead of
     * going through UploadQueue.
     */
    public static boolean enabled = true;
    /**
     * Delayed file writes scheduled by sendBatchesAsync, keyed by their random tag, so a later
     * successful send can cancel the write or delete the written file.
     */
    private static ConcurrentHashMap<String, PendingWriteTask> pendingTasks = new ConcurrentHashMap<>();
    /**
     * Created at class load, so the background looper thread starts the first time this class is
     * touched; all PendingWriteTask instances run on it.
     */
    private static Handler handler = new Handler(createLooper());
    /**
     * Used as the only target address by resolveEnvKey and collectTargets when JCoreManager
     * reports a test environment and this value is non-empty.
     */
    public static String testValue = "";
    private static boolean initialized = false;
    /**
     * Chooses between the two host filters in collectTargets: when true, hosts matching
     * StringUtils.isMatchingPattern are kept and hosts with a duplicate separator are dropped, and
     * when false the reverse.
     */
    public static boolean preferFlag = true;

    /**
     * Untagged form of submitReportWithTag, so on success the given file is deleted and the file
     * is unlocked when the call finishes.
     */
    public static int submitReport(Context context, Set<String> keys, JSONObject payload, File file, ReportCallBack callback) {
        return submitReportWithTag(context, keys, payload, file, callback, "");
    }

    /**
     * Returns -2 when offline, -1 for an empty or unencodable payload or any thrown error, 1 when
     * queued in UploadQueue, or else the sendPayload code, where 0 means sent. With a non-empty
     * tag, success cancels that pending delayed write, and the file is neither deleted nor
     * unlocked here. For every result except 1, the finally block runs once and fires the
     * callback, so the caller hears back exactly once from here; for 1 the upload queue owns the
     * callback and the file.
     */
    public static int submitReportWithTag(Context context, Set<String> keys, JSONObject payload, File file, ReportCallBack callback, String tag) {
        String logTag = StringResolver.resolve("").intern();
        int result = 0;

        try {
            if (payload != null && payload.length() != 0) {
                if (!PackageHelper.isNetworkConnected(context)) {
                    Logger2.warn(logTag, StringResolver.resolve("").intern());
                    result = -2;
                    return result;
                }

                // Always gzips and uses keyType 2, which selects secondaryKey; the second pair
                // value is the random index that the key was derived from, and it travels along as
                // keyIndex.
                Pair<byte[], Integer> encoded = encodePayload(payload.toString(), true, 2);
                if (encoded == null || encoded.first == null || encoded.first.length == 0) {
                    Logger2.warn(logTag, StringResolver.resolve("").intern());
                    result = -1;
                    return result;
                }

                byte[] data = encoded.first;
                int keyIndex = encoded.second;
                Logger2.debug(logTag, StringResolver.resolve("").intern() + data.length);
                // Small payloads, under 30680 encoded bytes, go through UploadQueue; the size
                // checked is the encrypted length, not the JSON length.
                if (canUseCache(keys, data.length)) {
                    UploadQueue.UploadTask task = UploadQueue.getInstance().createTask(context, payload, data, keyIndex, file, keys, callback, tag);
                    UploadQueue.getInstance().submit(context, task);
                    // 已交给上传队列，此处不回调也不释放文件
                    result = 1;
                    return result;
                }

                result = sendPayload(context, data, keyIndex, keys);
                if (result == 0) {
                    Logger2.debug(logTag, StringResolver.resolve("").intern() + JsonUtils.toPrettyString(payload));
                    if (!TextUtils.isEmpty(tag)) {
                        cancelPendingTask(tag);
                    } else {
                        FileUtils.deleteFile(file);
                    }
                }

                return result;
            }

            Logger2.warn(logTag, StringResolver.resolve("").intern());
            result = -1;
        } catch (Throwable e) {
            Logger2.warn(logTag, StringResolver.resolve("").intern() + e);
            result = -1;
            return result;
        } finally {
            // Result 1 is skipped because the queued task still needs the file locked and still
            // has to report its own outcome.
            if (result != 1) {
                if (TextUtils.isEmpty(tag)) {
                    CacheFileManager.unlockFile(file);
                }

                if (callback != null) {
                    callback.onFinish(result);
                }
            }
        }

        return result;
    }

    /**
     * Tries each target in collectTargets order and stops at the first success. Returns 0 on
     * success, -2 when there are no targets or the server answers -3, and -1 when every target
     * failed or was skipped. For example, if the first URL returns -1 and the second returns 0,
     * the result is 0 after two posts.
     */
    private static int sendPayload(Context context, byte[] data, int keyIndex, Set<String> keys) {
        Set<String> targets = collectTargets(context, keys);
        String emptyMessage = StringResolver.resolve("").intern();
        String logTag = StringResolver.resolve("").intern();
        if (targets != null && !targets.isEmpty()) {
            String keyInfo = StringResolver.resolve("").intern() + keys;

            for (String url : targets) {
                if (TextUtils.isEmpty(url)) {
                    Logger2.warn(logTag, emptyMessage);
                    continue;
                }
                // Android 9 及以上只允许带指定前缀的地址
                if (Build.VERSION.SDK_INT >= 28 && !url.startsWith(DebugFlags.Endpoints.prefix)) {
                    Logger2.warn(logTag, StringResolver.resolve("").intern());
                    continue;
                }
                if (!url.endsWith(suffix)) {
                    url = url + suffix;
                }

                String head = StringResolver.resolve("").intern();
                Logger2.debug(logTag, head + keyInfo + StringResolver.resolve("").intern() + url);
                SendResult response = ReportSender.post(context, url, data, keyIndex, 3, 1);
                int code = response.getCode();
                // A -3 answer is treated as final for all targets: cache files for this device's
                // MAC address are cleared and no further addresses are tried.
                if (code != -3) {
                    String message;
                    if (code != -1) {
                        if (code == 0) {
                            return 0;
                        }
                        message = head + keyInfo + StringResolver.resolve("").intern();
                    } else {
                        message = head + keyInfo + StringResolver.resolve("").intern() + response.getBody();
                    }
                    Logger2.debug(logTag, message);
                    continue;
                }

                CacheFileManager.clearCacheFiles(context, new String[]{ReportHelper.getMacAddress(context)});
                return -2;
            }

            return -1;
        }

        Logger2.warn(logTag, emptyMessage);
        return -2;
    }

    /**
     * Turns text into bytes with the resolved charset, optionally gzips them, then AES-encrypts
     * them with a key string built from a fresh random index plus the fixed key picked by keyType.
     * Any keyType other than 1 or 2, an encoding failure, a gzip IOException or a crypto exception
     * yields null, which callers treat as an encode failure.
     */
    private static Pair<byte[], Integer> encodePayload(String text, boolean compress, int keyType) {
        byte[] data;
        try {
            data = text.getBytes(StringResolver.resolve("").intern());
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        if (compress) {
            try {
                data = StreamUtils.gzipCompress(data);
            } catch (IOException e) {
                return null;
            }
        }

        int index = CryptoUtils.randomId();
        String indexKey = CryptoUtils.hashLong(index);
        String key;
        switch (keyType) {
            case 1:
                key = primaryKey;
                break;
            case 2:
                key = secondaryKey;
                break;
            default:
                return null;
        }

        try {
            byte[] encrypted = CryptoUtils.aesCrypt(data, indexKey, key, true);
            return new Pair<>(encrypted, index);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Token without the salt: the secret is derived from stored preference strings.
     */
    public static String buildToken(Context context, String content, String extra) {
        return buildTokenForMode(context, content, extra, false);
    }

    /**
     * Builds uid, separator, digest and extra, then Base64-encodes the result with flags 10, which
     * is URL_SAFE plus NO_WRAP, giving a single-line URL-safe string. Returns null when content is
     * empty, when no uid is stored (0), when the digest is blank, or when encoding throws.
     */
    public static String buildTokenForMode(Context context, String content, String extra, boolean useSalt) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        long uid = ActionDispatcher.read(context, PrefEntry.createLongZeroCommitAlt()).longValue();
        if (uid == 0L) {
            Logger2.debug(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
            return null;
        }

        String secret;
        if (useSalt) {
            secret = salt;
        } else {
            String stored = ActionDispatcher.read(context, PrefEntry.createStringCommitSyncAlt());
            // Prefers the first stored string and falls back to the second only when the first is
            // empty; either way the secret is the UTF-8 hex digest of that value.
            secret = StringUtils.digestUtf8Hex(TextUtils.isEmpty(stored) ? ActionDispatcher.read(context, PrefEntry.createStringCommitOnly()) : stored);
        }

        String digest = StringUtils.toDigestSafe(uid + secret + content);
        if (StringUtils.isBlank(digest)) {
            return null;
        }

        String separator = StringResolver.resolve("").intern();
        String raw = uid + separator + digest + separator + extra;
        String token = null;
        try {
            token = Base64.encodeToString(raw.getBytes(), 10);
        } catch (Exception e) {
            Logger2.error(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
        }

        return token;
    }

    /**
     * Runs CryptoUtils.rsaEncryptToBase64 with the primary IV pair from CryptoKeys; any throwable
     * is logged and turned into null.
     */
    public static String decryptWithPrimaryKey(String text) {
        String result;
        try {
            result = CryptoUtils.rsaEncryptToBase64(text, CryptoKeys.primaryIv(), CryptoKeys.primaryIvValue);
        } catch (Throwable e) {
            Logger2.error(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
            result = null;
        }

        return result;
    }

    // 从末尾开始分批：单批不超过 batchLimit，总量不超过 totalLimit
    private static ArrayList<JSONArray> splitIntoBatches(JSONArray array, int batchLimit, int totalLimit) {
        ArrayList<JSONArray> batches = new ArrayList<>();
        if (array != null && array.length() != 0) {
            // A one-element array is returned as its own batch with no size check, so neither
            // limit applies to it.
            if (array.length() == 1) {
                batches.add(array);
                return batches;
            }

            JSONArray batch = new JSONArray();
            int index = array.length() - 1;
            int total = 0;
            int batchSize = 0;
            for (; index >= 0; index--) {
                JSONObject item = array.optJSONObject(index);
                try {
                    int size = JsonUtils.encodedLength(item);
                    if (size != 0) {
                        int newTotal = total + size;
                        // The first item that would push the running total past totalLimit ends
                        // the whole split, and the older items before it are dropped, not
                        // deferred.
                        if (newTotal > totalLimit) {
                            break;
                        }

                        int newBatchSize = batchSize + size;
                        // An item bigger than batchLimit on its own still goes into a batch by
                        // itself; only the non-empty batch before it gets flushed.
                        if (newBatchSize > batchLimit) {
                            if (batch.length() > 0) {
                                batches.add(batch);
                            }
                            batch = new JSONArray();
                            batch.put(item);
                        } else {
                            batch.put(item);
                            size = newBatchSize;
                        }
                        batchSize = size;
                        total = newTotal;
                    }
                } catch (Throwable e) {
                    String message = StringResolver.resolve("").intern() + e;
                    Logger2.warn(StringResolver.resolve("").intern(), message);
                }
            }

            if (batch.length() > 0) {
                batches.add(batch);
            }

            return batches;
        }

        return batches;
    }

    /**
     * Returns addresses in insertion order without duplicates, which sets the order in which
     * sendPayload tries them. When resolveEnvKey returns something other than the resolved
     * default, as with testValue in a test environment, that single value is the whole list.
     * Otherwise it holds the stored targets for the keys, then the prefixed env key, then the
     * prefixed hosts from preferences that pass the preferFlag filter.
     */
    public static LinkedHashSet<String> collectTargets(Context context, Set<String> keys) {
        LinkedHashSet<String> targets = new LinkedHashSet<>();
        String envKey = resolveEnvKey();
        if (!StringResolver.resolve("").intern().equals(envKey)) {
            targets.add(envKey);
            return targets;
        }

        Set<String> stored = a_2.a().b(context).b(keys);
        if (stored != null) {
            for (String target : stored) {
                if (!TextUtils.isEmpty(target)) {
                    targets.add(target);
                }
            }
        }

        String urlPrefix = DebugFlags.Endpoints.prefix;
        if (!TextUtils.isEmpty(envKey)) {
            targets.add(urlPrefix + envKey);
        }

        String hosts = ActionDispatcher.read(context, PrefEntry.createStringByFlag(true));
        if (!TextUtils.isEmpty(hosts)) {
            for (String host : hosts.split(StringResolver.resolve("").intern())) {
                // A host that matches neither check is always kept; only the two flagged kinds
                // depend on preferFlag.
                if (StringUtils.isMatchingPattern(host)) {
                    if (!preferFlag) {
                        continue;
                    }
                } else if (StringUtils.hasDuplicateSeparator(host)) {
                    if (preferFlag) {
                        continue;
                    }
                }

                targets.add(urlPrefix + host);
            }
        }

        String message = StringResolver.resolve("").intern() + keys
                + StringResolver.resolve("").intern() + targets;
        Logger2.debug(StringResolver.resolve("").intern(), message);
        return targets;
    }

    /**
     * A null object gives an empty set; otherwise the ids of the objects under the resolved array
     * key, with missing ids counted as the empty string.
     */
    public static Set<String> parseIdSet(JSONObject object) {
        if (object == null) {
            return new HashSet<>();
        }
        return buildIdSet(object.optJSONArray(StringResolver.resolve("").intern()));
    }

    /**
     * Returns null when there is no stored uid, when the MAC address is blank, or on any thrown
     * error; callers use null to mean a batch cannot be sent yet. Network type and the cached pair
     * are optional and only logged when missing.
     */
    public static JSONObject buildBaseInfo(Context context) {
        String logTag = StringResolver.resolve("").intern();

        try {
            JSONObject info = new JSONObject();
            info.put(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
            long uid = ActionDispatcher.read(context, PrefEntry.createLongZeroCommitAlt()).longValue();
            if (uid == 0L) {
                Logger2.warn(logTag, "");
                return null;
            }
            info.put(StringResolver.resolve("").intern(), uid);

            String mac = ReportHelper.getMacAddress(context);
            if (StringUtils.isBlank(mac)) {
                Logger2.error(logTag, "");
                return null;
            }
            info.put(StringResolver.resolve("").intern(), mac);

            ActionManager.getInstance().wrapSdkVersionInfo(info);
            info.put(StringResolver.resolve("").intern(), CoreBootstrap.sdkTag);

            String networkType = ReportHelper.getNetworkType(context);
            if (!StringUtils.isBlank(networkType)) {
                info.put(StringResolver.resolve("").intern(), networkType);
            } else {
                Logger2.warnFile(logTag, StringResolver.resolve("").intern());
            }

            Pair pair = JCoreEventHandler.getCachedPair(context);
            if (pair != null && !StringUtils.isBlank((String) pair.first)) {
                info.put(StringResolver.resolve("").intern(), pair.first);
            } else {
                Logger2.warnFile(logTag, StringResolver.resolve("").intern());
            }

            String config = PackageHelper.queryConfigStringC(context);
            info.put(StringResolver.resolve("").intern(), config);
            return info;
        } catch (Throwable e) {
            Logger2.warn(logTag, StringResolver.resolve("").intern() + e);
            return null;
        }
    }

    /**
     * Places the batch under its array key and then merges baseInfo into the same object; a failed
     * put leaves only the merged base fields.
     */
    private static JSONObject wrapBatch(JSONArray batch, JSONObject baseInfo) {
        JSONObject wrapped = new JSONObject();

        try {
            wrapped.put(StringResolver.resolve("").intern(), batch);
        } catch (JSONException e) {
        }

        JsonUtils.mergeInto(wrapped, baseInfo);
        return wrapped;
    }

    /**
     * Takes the same values that submitReportWithTag hands to the upload queue, plus a result
     * code. A code of 0 finishes the cleanup, and -3 clears this device's cache files. Any other
     * code gets one direct retry through sendPayload, whose code then replaces the original. The
     * callback always gets the final code, and untagged files are unlocked last, even after a
     * caught error.
     */
    public static void onSendResult(Context context, int code, JSONObject payload, byte[] data, int keyIndex, File file, Set<String> keys, ReportCallBack callback, String tag) {
        try {
            Logger2.debug(StringResolver.resolve("").intern(),
                    StringResolver.resolve("").intern() + keys + StringResolver.resolve("").intern() + code);
            if (code != -3) {
                if (code != 0) {
                    code = sendPayload(context, data, keyIndex, keys);
                    if (code == 0) {
                        String appKey = JConstants.APP_KEY;
                        if (!TextUtils.isEmpty(tag)) {
                            cancelPendingTask(tag);
                        } else {
                            FileUtils.deleteFile(file);
                        }
                    }
                } else {
                    String appKey = JConstants.APP_KEY;
                    if (!TextUtils.isEmpty(tag)) {
                        cancelPendingTask(tag);
                    } else {
                        FileUtils.deleteFile(file);
                    }
                }
            } else {
                CacheFileManager.clearCacheFiles(context, new String[]{ReportHelper.getMacAddress(context)});
            }
        } catch (Throwable e) {
            // 出错时仍按当前结果回调并释放文件
        }

        if (callback != null) {
            callback.onFinish(code);
        }

        if (TextUtils.isEmpty(tag)) {
            CacheFileManager.unlockFile(file);
        }
    }

    /**
     * Hands processing of reportable data to an executor task, then asks CacheFileManager to
     * schedule cleanup, which happens whether or not the data was reportable.
     */
    public static void scheduleReport(final Context context, final Object data) {
        String logTag = StringResolver.resolve("").intern();

        try {
            if (isReportable(data)) {
                ExecutorManager.execute(StringResolver.resolve("").intern(), new TaskCallback(StringResolver.resolve("").intern()) {
                    @Override
                    public void runTask() {
                        String message = StringResolver.resolve("").intern();
                        String taskTag = StringResolver.resolve("").intern();
                        Logger2.debug(taskTag, message);

                        try {
                            JSONArray array = toJsonArray(data);
                            if (array != null) {
                                Set<String> ids = buildIdSet(array);
                                // When the ids include one of the flag keys, every batch is
                                // written to a file before sending. Otherwise the batch is sent
                                // first and the file write is delayed so that a fast success can
                                // cancel it.
                                if (containsFlagKey(ids)) {
                                    writeBatchesToFiles(context, array, ids);
                                } else {
                                    sendBatchesAsync(context, array, ids);
                                }
                            } else {
                                Logger2.debug(taskTag, StringResolver.resolve("").intern()
                                        + String.valueOf(data)
                                        + StringResolver.resolve("").intern());
                            }
                        } catch (Throwable e) {
                        }

                        Logger2.debug(taskTag, StringResolver.resolve("").intern());
                    }
                });
            } else {
                Logger2.debug(logTag, StringResolver.resolve("").intern());
            }

            CacheFileManager.scheduleCleanup(context);
        } catch (Throwable e) {
            Logger2.warn(logTag, StringResolver.resolve("").intern() + e);
        }
    }

    /**
     * Forwards the event name and the string form of reportable data as a Bundle through
     * CoreBootstrap.dispatchAction; data that fails isReportable is left out, but the action is
     * still dispatched.
     */
    public static void logEvent(Context context, String name, Object data) {
        String message = StringResolver.resolve("").intern();
        String logTag = StringResolver.resolve("").intern();

        try {
            Logger2.debug(logTag, StringResolver.resolve("").intern());
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(name)) {
                bundle.putString(StringResolver.resolve("").intern(), name);
            }

            if (isReportable(data)) {
                bundle.putString(StringResolver.resolve("").intern(), data.toString());
            }

            CoreBootstrap.dispatchAction(context, StringResolver.resolve("").intern(), bundle);
        } catch (Throwable e) {
            try {
                Logger2.errorTrace(logTag, message, e);
            } catch (Throwable e1) {
                Logger2.errorTrace(logTag, message, e1);
            }
        }
    }

    /**
     * Sends one JSON object as a batch of one with base info attached; see reportInternal.
     */
    public static void report(Context context, JSONObject object, ReportCallBack callback) {
        reportInternal(context, object, callback);
    }

    // 延迟 500ms 将数据写入缓存文件，若期间发送成功则取消
    private static void scheduleDelayedWrite(String dirName, JSONObject payload, String taskKey) {
        Context appContext = JConstants.getAppContext(null);
        if (appContext == null) {
            return;
        }

        try {
            PendingWriteTask task = new PendingWriteTask(appContext, taskKey, dirName, payload);
            handler.postDelayed(task, 500L);
            pendingTasks.put(task.taskKey, task);
            Logger2.debug("", "" + task.createdAt + "" + task.taskKey);
        } catch (Throwable e) {
        }
    }

    /**
     * Returns false for a blank name, a null context, or any thrown error; a null object writes an
     * empty string rather than failing.
     */
    public static boolean writeCacheFile(Context context, String fileName, JSONObject object) {
        String logTag = StringResolver.resolve("").intern();

        try {
            if (StringUtils.isBlank(fileName)) {
                Logger2.debug(logTag, StringResolver.resolve("").intern());
                return false;
            }

            if (context == null) {
                Logger2.debug(logTag, StringResolver.resolve("").intern() + fileName);
                return false;
            }

            String content = object != null ? object.toString() : "";
            return FileUtils.writeEncodedText(FileUtils.fileInDir(context, fileName), content);
        } catch (Throwable e) {
            Logger2.debug(logTag, StringResolver.resolve("").intern() + e);
            return false;
        }
    }

    /**
     * Example: an encrypted length of 30679 can be queued, but 30680 cannot. Null keys or either
     * of the two excluded keys also force a direct send.
     */
    private static boolean canUseCache(Set<String> keys, int length) {
        return enabled && length < 30680 && keys != null
                && !keys.contains(StringResolver.resolve("").intern())
                && !keys.contains(StringResolver.resolve("").intern());
    }

    /**
     * getLooper waits until the started thread has prepared its looper, so the Handler field is
     * always built on a live looper. Throwables escaping the loop are swallowed, which ends that
     * thread without crashing the process.
     */
    private static Looper createLooper() {
        HandlerThread thread = new HandlerThread(StringResolver.resolve("").intern()) {
            @Override
            public void run() {
                try {
                    super.run();
                } catch (Throwable e) {
                }
            }
        };
        thread.start();
        return thread.getLooper();
    }

    /**
     * Same as decryptWithPrimaryKey, but with the secondary IV pair from CryptoKeys.
     */
    public static String decryptWithSecondaryKey(String text) {
        String result;
        try {
            result = CryptoUtils.rsaEncryptToBase64(text, CryptoKeys.secondaryIv(), CryptoKeys.secondaryIvValue);
        } catch (Throwable e) {
            Logger2.error(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
            result = null;
        }

        return result;
    }

    /**
     * Returns null only for a null object; a present object without the id key gives optString's
     * empty-string default.
     */
    private static String optIdString(JSONObject object) {
        if (object != null) {
            return object.optString(StringResolver.resolve("").intern());
        }
        return null;
    }

    /**
     * Keeps only entries that are non-empty JSONObjects, so nested arrays, primitives and {} are
     * dropped. A null or empty input is returned as is, so null stays null.
     */
    private static JSONArray filterNonEmpty(JSONArray array) {
        if (array != null && array.length() != 0) {
            JSONArray filtered = new JSONArray();
            for (int index = 0; index < array.length(); index++) {
                JSONObject item = array.optJSONObject(index);
                if (item != null && item.length() > 0) {
                    filtered.put(item);
                }
            }
            return filtered;
        }
        return array;
    }

    /**
     * Does nothing for a null or empty object apart from scheduling cleanup. When base info cannot
     * be built, the callback gets -1 and nothing is sent. Otherwise the object is wrapped as a
     * one-item batch and sent with the set of its single id.
     */
    private static void reportInternal(Context context, JSONObject object, ReportCallBack callback) {
        String logTag = StringResolver.resolve("").intern();
        if (object != null) {
            try {
                if (object.length() > 0) {
                    JSONObject baseInfo = buildBaseInfo(context);
                    if (baseInfo == null) {
                        Logger2.error(logTag, StringResolver.resolve("").intern());
                        if (callback != null) {
                            callback.onFinish(-1);
                        }
                    } else {
                        String id = optIdString(object);
                        JSONObject wrapped = wrapBatch(new JSONArray().put(object), baseInfo);
                        HashSet<String> ids = new HashSet<>();
                        ids.add(id);
                        Logger2.debug(logTag, StringResolver.resolve("").intern() + id);
                        submitReport(context, ids, wrapped, null, callback);
                    }
                }
            } catch (Throwable e) {
                Logger2.error(logTag, StringResolver.resolve("").intern() + e);
            }
        }
        CacheFileManager.scheduleCleanup(context);
    }

    /**
     * Strings need more than two characters, so "{}" and "[]" are rejected. Objects must have at
     * least one key, and arrays at least one non-empty object entry. Every other type is rejected.
     */
    private static boolean isReportable(Object data) {
        if (data instanceof String) {
            return ((String) data).length() > 2;
        }
        if (data instanceof JSONObject) {
            return ((JSONObject) data).length() > 0;
        }
        if (data instanceof JSONArray) {
            return filterNonEmpty((JSONArray) data).length() > 0;
        }
        return false;
    }

    private static boolean containsFlagKey(Set<String> keys) {
        if (keys == null) {
            return false;
        }
        return keys.contains(StringResolver.resolve("").intern())
                || keys.contains(StringResolver.resolve("").intern())
                || keys.contains(StringResolver.resolve("").intern())
                || keys.contains(StringResolver.resolve("").intern())
                || keys.contains(StringResolver.resolve("").intern());
    }

    /**
     * Outside a test environment, or when testValue is empty, this falls back to the resolved
     * default, which collectTargets treats as the normal case.
     */
    private static String resolveEnvKey() {
        if (JCoreManager.isTestEnv() && !TextUtils.isEmpty(testValue)) {
            return testValue;
        }
        return StringResolver.resolve("").intern();
    }

    /**
     * Objects without an id, and non-object entries, all add the empty string, so several of them
     * collapse into one set entry.
     */
    private static Set<String> buildIdSet(JSONArray array) {
        HashSet<String> ids = new HashSet<>();
        if (array != null) {
            for (int index = 0; index < array.length(); index++) {
                String id = optIdString(array.optJSONObject(index));
                if (id == null) {
                    id = "";
                }
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * A string is parsed as an array first and then as a single object, wrapped into an array of
     * one. The result is then filtered with filterNonEmpty, and null is returned when nothing
     * usable is left or parsing fails.
     */
    private static JSONArray toJsonArray(Object data) {
        try {
            JSONArray array;
            if (data instanceof String) {
                try {
                    array = new JSONArray((String) data);
                } catch (Throwable e) {
                    try {
                        array = new JSONArray().put(new JSONObject((String) data));
                    } catch (Throwable e1) {
                        array = null;
                    }
                }
            } else if (data instanceof JSONObject) {
                array = new JSONArray().put(data);
            } else if (data instanceof JSONArray) {
                array = (JSONArray) data;
            } else {
                array = null;
            }

            JSONArray filtered = filterNonEmpty(array);
            if (filtered != null && filtered.length() > 0) {
                return filtered;
            }
        } catch (Throwable e) {
            String message = StringResolver.resolve("").intern() + e;
            Logger2.warn(StringResolver.resolve("").intern(), message);
        }

        return null;
    }

    /**
     * Each batch is saved to a cache file before any send. When base info exists, the batch is
     * also submitted untagged with that file, so a success deletes the file and any other result
     * unlocks it for a later attempt. Without base info, batches are only stored, under the other
     * directory name. A failing batch is logged and the loop moves on.
     */
    private static void writeBatchesToFiles(Context context, JSONArray array, Set<String> keys) {
        String logTag = StringResolver.resolve("").intern();

        try {
            // Result of a_2.a().a(context).a(keys), used as the first directory level for the
            // files.
            String cacheKey = a_2.a().a(context).a(keys);
            JSONObject baseInfo = buildBaseInfo(context);
            boolean hasBaseInfo = baseInfo != null;

            String separator = File.separator;
            String dirName = separator + cacheKey + separator
                    + (hasBaseInfo ? StringResolver.resolve("").intern() : StringResolver.resolve("").intern());
            for (JSONArray batch : splitIntoBatches(array, 40960, 204800)) {
                try {
                    JSONObject wrapped = wrapBatch(batch, baseInfo);
                    File file = CacheFileManager.saveCacheFile(context, dirName, wrapped, hasBaseInfo);
                    Logger2.debug(logTag, StringResolver.resolve("").intern() + keys + StringResolver.resolve("").intern() + dirName
                            + File.separator + file.getName());
                    if (hasBaseInfo) {
                        submitReport(context, keys, wrapped, file, null);
                    }
                } catch (Throwable e) {
                    Logger2.warnFileTrace(logTag, StringResolver.resolve("").intern(), e);
                }
            }
        } catch (Throwable e) {
            Logger2.error(logTag, StringResolver.resolve("").intern() + e);
        }
    }

    /**
     * An empty key is ignored, as is a key with no registered task, such as an already cancelled
     * one. The entry is always removed after handling. Example: created at 1000ms and cancelled at
     * 1300ms is 300ms, so the pending callback is removed; cancelled at 1600ms is 600ms, so the
     * written file is deleted and unlocked.
     */
    private static void cancelPendingTask(String taskKey) {
        String message = StringResolver.resolve("").intern() + taskKey;
        Logger2.debug(StringResolver.resolve("").intern(), message);
        if (TextUtils.isEmpty(taskKey)) {
            return;
        }

        PendingWriteTask task = pendingTasks.get(taskKey);
        if (task != null) {
            // 已超过延迟时间说明文件已写入，需要删除；否则直接取消写入
            if (SystemClock.elapsedRealtime() - task.createdAt > 500L) {
                File cacheFile = task.cacheFile;
                if (cacheFile != null) {
                    FileUtils.deleteFile(cacheFile);
                }
                CacheFileManager.unlockFile(task.cacheFile);
            } else {
                handler.removeCallbacks(task);
            }
            pendingTasks.remove(task.taskKey);
        }
    }

    /**
     * With base info, each batch gets a random tag, a delayed file write and a tagged send;
     * success through cancelPendingTask stops or undoes the write. Without base info, batches are
     * saved straight to files, unlocked and unsent.
     */
    private static void sendBatchesAsync(Context context, JSONArray array, Set<String> keys) {
        String logTag = StringResolver.resolve("").intern();

        try {
            String cacheKey = a_2.a().a(context).a(keys);
            JSONObject baseInfo = buildBaseInfo(context);
            boolean hasBaseInfo = baseInfo != null;

            String separator = File.separator;
            String dirName = separator + cacheKey + separator
                    + (hasBaseInfo ? StringResolver.resolve("").intern() : StringResolver.resolve("").intern());
            for (JSONArray batch : splitIntoBatches(array, 40960, 204800)) {
                try {
                    JSONObject wrapped = wrapBatch(batch, baseInfo);
                    if (hasBaseInfo) {
                        String taskKey = UUID.randomUUID().toString();
                        // Scheduling comes before the send, so the tag is already in pendingTasks
                        // when a fast success looks it up.
                        scheduleDelayedWrite(dirName, wrapped, taskKey);
                        submitReportWithTag(context, keys, wrapped, null, null, taskKey);
                        continue;
                    }

                    File file = CacheFileManager.saveCacheFile(context, dirName, wrapped, false);
                    Logger2.debug(logTag, StringResolver.resolve("").intern() + keys + StringResolver.resolve("").intern() + dirName
                            + File.separator + file.getName());
                } catch (Throwable e) {
                    Logger2.warnFileTrace(logTag, StringResolver.resolve("").intern(), e);
                }
            }
        } catch (Throwable e) {
            Logger2.error(logTag, StringResolver.resolve("").intern() + e);
        }
    }

    /**
     * Runnable posted on the background handler that writes one batch to a cache file and stores
     * the file on the pendingTasks entry for its tag, so cancelPendingTask can delete it later.
     */
    private static class PendingWriteTask extends TaskCallback {
        public File cacheFile;
        public Context context;
        public String taskKey;
        public String dirName;
        public JSONObject payload;
        /**
         * elapsedRealtime at construction; cancelPendingTask compares it against 500ms to decide
         * whether the write has probably already happened.
         */
        public long createdAt;

        public PendingWriteTask(Context context, String taskKey, String dirName, JSONObject payload) {
            this.context = context;
            this.taskKey = taskKey;
            this.dirName = dirName;
            this.payload = payload;
            this.createdAt = SystemClock.elapsedRealtime();
        }

        @Override
        public void runTask() {
            String head = StringResolver.resolve("").intern();
            String message = head + this.taskKey + StringResolver.resolve("").intern();
            String logTag = StringResolver.resolve("").intern();
            Logger2.debug(logTag, message);
            // Always passes true, which matches writeBatchesToFiles only when base info exists,
            // since these tasks are created only in that case.
            this.cacheFile = CacheFileManager.saveCacheFile(this.context, this.dirName, this.payload, true);
            if (this.cacheFile != null) {
                PendingWriteTask registered = ReportCacheManager.pendingTasks.get(this.taskKey);
                // A missing entry means the task was cancelled in the meantime; the file then
                // stays on disk, and this task keeps it in its own field only.
                if (registered != null) {
                    registered.cacheFile = this.cacheFile;
                    ReportCacheManager.pendingTasks.replace(this.taskKey, registered);
                }

                Logger2.debug(logTag, head + this.taskKey + StringResolver.resolve("").intern() + this.dirName
                        + StringResolver.resolve("").intern() + this.cacheFile.getAbsolutePath());
            }
        }
    }
}
