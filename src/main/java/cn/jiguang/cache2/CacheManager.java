/*
 * Keeps one lazily created CacheManager that refreshes a single cached file per cache id from a
 * remote config. requestFile checks a stored request time and, once it has expired, hands a
 * FetchTask to ReflectHelper.invokeJCore. The task picks a request key and calls fetchFile, which
 * posts a JSON body describing the cache id, version, app and device, encrypted when
 * useDefaultPath is set, and decrypts the reply. resolveConfig turns the reply into a RemoteConfig
 * and branches on its priority to download, reuse or clear the file, reporting each outcome to
 * ReportManager. The request time is saved only when there is no callback or the callback returns
 * true.
 */
package cn.jiguang.cache2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log.JLogger;
import cn.jiguang.report5.EventType;
import cn.jiguang.report5.RemoteConfig;
import cn.jiguang.report.CacheCallbacks.FileCallback;
import cn.jiguang.dy.ReportKeys;
import cn.jiguang.dy.ReportManager;
import cn.jiguang.bh.a_2;
import cn.jiguang.util.CipherUtils;
import cn.jiguang.util.ConfigFetcher;
import cn.jiguang.util.DateFormatCache;
import cn.jiguang.util.FileUtils;
import cn.jiguang.util.HttpUtils2;
import cn.jiguang.util.MetaDataUtils;
import cn.jiguang.util.ReflectHelper;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class CacheManager {
    /**
     * Fallback request keys used by FetchTask.run when the caller gives an empty key; tempPath is
     * chosen while useDefaultPath is true, defaultPath otherwise.
     */
    private static final String defaultPath = new String(new byte[]{});
    private static final String tempPath = new String(new byte[]{});

    private CacheManager() {
    }

    private static CacheManager instance;
    /**
     * When true, fetchFile encrypts the request body and decrypts the reply with encryptKey and
     * encryptIv; no shown code changes it after construction.
     */
    private boolean useDefaultPath = true;
    /**
     * The same key and IV are passed to CipherUtils for both encryption and decryption, so both
     * directions depend on this one pair.
     */
    private String encryptKey = new String(new byte[]{});
    private String encryptIv = new String(new byte[]{});

    /**
     * Double-checked creation: the unsynchronized check skips the lock once instance is set, and
     * the inner check stops two racing threads from each building an instance.
     */
    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Parses the decrypted reply and acts on the first config object it holds; any parse failure,
     * nonzero result code or missing object is reported with status 2 and gives null.
     */
    private File resolveConfig(Context context, int cacheId, int cacheVersion, String decryptedData) {
        File file = null;
        String TAG = StringResolver._se_v1("").intern();
        String keyResponse = StringResolver._se_v1("").intern();
        String responseObj = StringResolver._se_v1("").intern();
        JSONObject jObject = null;
        try {
            JSONObject jo = new JSONObject(decryptedData);
            int resultCode = jo.getInt(StringResolver._se_v1("").intern());
            // A nonzero result code is treated as failure, and the server's message text is both
            // logged and sent with the report.
            if (0 != resultCode) {
                JLogger.errorRemote(TAG, keyResponse + resultCode);
                JLogger.errorRemote(TAG, keyResponse + jo.getString(responseObj));

                ReportManager.getInstance().report(context, cacheId, cacheVersion, EventType.PUSH_CLICKED, 2, jo.getString(responseObj));
                return null;
            }
            // 获取成功
            JSONArray ja = jo.getJSONArray(StringResolver._se_v1("").intern());
            // optJSONObject returns null instead of throwing for an empty array or a non-object
            // first entry; that case is reported here and then stops the method at the check
            // below.
            jObject = ja.optJSONObject(0);
            if (jObject == null) {
                ReportManager.getInstance().report(context, cacheId, cacheVersion, EventType.PUSH_CLICKED, 2, StringResolver._se_v1("").intern());
            }
        } catch (Throwable t) {
            // A missing key or malformed JSON lands here, leaving jObject null so the method
            // returns null just below.
            JLogger.errorRemote(TAG, StringResolver._se_v1("").intern() + t);
            ReportManager.getInstance().report(context, cacheId, cacheVersion, EventType.PUSH_CLICKED, 2, t.getMessage());
        }
        if (jObject == null) {
            JLogger.errorRemote(TAG, StringResolver._se_v1("").intern());
            return null;
        }

        RemoteConfig config = RemoteConfig.fromJson(jObject);
        if(config != null) {
            int priority = config.priority;
            // Both flags are applied before the priority switch, so they take effect even when the
            // priority is unknown.
            ReportManager.getInstance().setEnabled(context, config.enabled);
            ReportManager.getInstance().setForced(context, config.forced);
            switch (priority) {
                case 0: {
                    // shouldDownload returns true only when no usable local file was found, so
                    // true here means a download is needed rather than that one succeeded.
                    boolean isDownloadSuccess = shouldDownload(config, context);
                    if(isDownloadSuccess) {
                        // 先报送 receive/show 事件，然后再检查下载结果
                        ReportManager.getInstance().report(context, cacheId, cacheVersion, EventType.PUSH_RECEIVED, 0, null);
                        ReportManager.getInstance().report(context, cacheId, cacheVersion, EventType.PUSH_SHOWN, 0, null);
                        // title is the download source passed to HttpUtils2.downloadFile, so
                        // without it both events fail; this return also skips the click report at
                        // the end of the method.
                        if(TextUtils.isEmpty(config.title)) {
                            String prefix = StringResolver._se_v1("").intern();
                            String suffix = StringResolver._se_v1("").intern();
                            JLogger.debug(TAG, prefix + cacheId + suffix);
                            ReportManager.getInstance().report(context, cacheId, cacheVersion, EventType.PUSH_RECEIVED, 2, prefix + cacheId + suffix);
                            ReportManager.getInstance().report(context, cacheId, cacheVersion, EventType.PUSH_SHOWN, 2, prefix + cacheId + suffix);
                            return null;
                        }
                        file = downloadFile(context, config);
                        // downloadFile returns null when the target is missing afterwards,
                        // including when a digest mismatch deleted it.
                        if(file == null || !file.exists()) {
                            ReportManager.getInstance().report(context, cacheId, cacheVersion, EventType.PUSH_RECEIVED, 2, StringResolver._se_v1("").intern());
                        }
                    } else {
                        // the cached file that shouldDownload has just verified
                        file = CacheFileUtils.getCacheFile(context, config.url, config.id, config.count);
                    }
                    break;
                }
                case 1: {
                    String msg = StringResolver._se_v1("").intern();
                    JLogger.debug(TAG, msg);
                    // Priorities 1 and 2 take identical steps and differ only in the logged
                    // message.
                    file = a_2.a(context, config, true);
                    break;
                }
                case 2: {
                    String msg = StringResolver._se_v1("").intern();
                    JLogger.debug(TAG, msg);
                    file = a_2.a(context, config, true);
                    break;
                }
                case 3: {
                    // Priority 3 deletes the cached file and leaves file null, so the caller
                    // receives null even though this priority is reported as handled.
                    clearCache(context, cacheId);
                    a_2.a(context, cacheId, "", false);
                    break;
                }
                default: {
                    JLogger.error(TAG, StringResolver._se_v1("").intern() + priority);
                    break;
                }
            }
            // The range check mirrors the switch: priorities 0 to 3 report the click with status
            // 1, any other value with status 2 and the number appended; for example priority 5
            // hits the default branch and then this failure report.
            if(0 > priority || 3 < priority) {
                ReportManager.getInstance().report(context, cacheId, cacheVersion, EventType.PUSH_CLICKED, 2, StringResolver._se_v1("").intern() + priority);
            } else {
                ReportManager.getInstance().report(context, cacheId, cacheVersion, EventType.PUSH_CLICKED, 1, null);
            }
        } else {
            // A null RemoteConfig is logged with the raw reply and reported as a failure, leaving
            // file null.
            JLogger.debug(TAG, StringResolver._se_v1("").intern() + decryptedData);
            ReportManager.getInstance().report(context, cacheId, cacheVersion, EventType.PUSH_CLICKED, 2, StringResolver._se_v1("").intern());
        }
        return file;
    }

    /**
     * Builds and sends the request for one cache id; cacheVersion starts at -1 so reports from the
     * outer catch still carry a value if getCacheVersion throws.
     */
    private File fetchFile(Context context, int cacheId, String requestKey) {
        String TAG = StringResolver._se_v1("").intern();
        String requestFailed = StringResolver._se_v1("").intern();
        String requestStart = StringResolver._se_v1("").intern();
        File file = null;

        int cacheVersion = -1;
        try {
            JLogger.debug(TAG, StringResolver._se_v1("").intern() + cacheId + StringResolver._se_v1("").intern() + requestKey);
            cacheVersion = getCacheVersion(context, cacheId);
            JSONObject clickInfo = new JSONObject();
            clickInfo.put(ReportKeys.KEY_CACHE_ID, cacheId);
            clickInfo.put(ReportKeys.KEY_CACHE_VERSION, cacheVersion);

            // This string must parse as an int; an empty or non-numeric value ends the fetch with
            // null before any network call or click report is made.
            String requestCode = a_2.a(cacheId, 4);
            if (!TextUtils.isEmpty(requestCode)) {
                try {
                    clickInfo.put(ReportKeys.KEY_STATUS_CODE, Integer.parseInt(requestCode));
                } catch (Throwable t) {
                    JLogger.error(TAG, StringResolver._se_v1("").intern() + t.getMessage());
                    JLogger.debug(TAG, requestStart + cacheId + requestFailed);
                    return null;
                }
            } else {
                JLogger.debug(TAG, StringResolver._se_v1("").intern());
                JLogger.debug(TAG, requestStart + cacheId + requestFailed);
                return null;
            }

            // The click is reported with status 0 only once the status code check has passed.
            ReportManager.getInstance().report(context, cacheId, cacheVersion, EventType.PUSH_CLICKED, 0, null);

            JSONArray items = new JSONArray();
            items.put(clickInfo);
            long seq = ReflectHelper.queryLong(context);
            String appKey = MetaDataUtils.getLowerCaseValue(context);
            String channel = MetaDataUtils.getFilteredValue(context);
            // Null app key, channel, version name and device info are swapped for empty strings
            // because JSONObject.put with a null value removes the key rather than storing it.
            String versionName = "";
            PackageInfo pi = ReflectHelper.queryPackageInfo(context, 0);
            if (pi != null) {
                versionName = pi.versionName;
            }
            String name = "";
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo != null) {
                name = context.getPackageManager().getApplicationLabel(applicationInfo).toString();
            }
            JSONObject deviceObj = ConfigFetcher.fetchConfig(context);
            JSONObject data = new JSONObject();
            data.put(ReportKeys.KEY_ITEMS, items);
            data.put(ReportKeys.KEY_TIMESTAMP, System.currentTimeMillis());
            data.put(ReportKeys.KEY_APP_KEY, appKey == null ? "" : appKey);
            data.put(ReportKeys.KEY_SEQUENCE, seq);
            data.put(ReportKeys.KEY_CHANNEL, channel == null ? "" : channel);
            data.put(ReportKeys.KEY_APP_VERSION, versionName == null ? "" : versionName);
            data.put(ReportKeys.KEY_APP_NAME, name);
            data.put(ReportKeys.KEY_PACKAGE_NAME, context.getPackageName());
            data.put(ReportKeys.KEY_DEVICE_INFO, deviceObj == null ? "" : deviceObj);

            JLogger.debug(TAG, StringResolver._se_v1("").intern() + requestKey);

            String jsonData = data.toString();
            JLogger.debug(TAG, StringResolver._se_v1("").intern() + jsonData);
            String postData;
            // Without useDefaultPath the JSON goes out as plain text; otherwise it is encrypted to
            // Base64 and an empty result aborts the fetch with null.
            if (!useDefaultPath) {
                postData = jsonData;
            } else {
                postData = CipherUtils.encryptToBase64(data.toString().getBytes(), encryptKey, encryptIv);
                JLogger.debug(TAG, StringResolver._se_v1("").intern() + postData);
                if (TextUtils.isEmpty(postData)) {
                    JLogger.debug(TAG, requestStart + cacheId + requestFailed);
                    return null;
                }
            }
            // decryptFile only posts postData to requestKey with a 10000 ms timeout and returns
            // the response body.
            String decryptedData = decryptFile(requestKey, postData);
            JLogger.debug(TAG, StringResolver._se_v1("").intern() + decryptedData);

            // The reply is decrypted only in encrypted mode and only when non-empty; new
            // String(bytes) uses the platform default charset.
            if (useDefaultPath && !TextUtils.isEmpty(decryptedData)) {
                decryptedData = new String(CipherUtils.decryptBytes(decryptedData, encryptKey, encryptIv));
                JLogger.debug(TAG, StringResolver._se_v1("").intern() + decryptedData);
            }

            // An empty reply is reported as a request failure and returns null without calling
            // resolveConfig.
            if (!TextUtils.isEmpty(decryptedData)) {
                file = resolveConfig(context, cacheId, cacheVersion, decryptedData);
            } else {
                ReportManager.getInstance().report(context, cacheId, cacheVersion, EventType.PUSH_CLICKED, 2, StringResolver._se_v1("").intern());//reqeust error
                JLogger.debug(TAG, requestStart + cacheId + requestFailed);
                return null;
            }

        } catch (Throwable t) {
            // Exceptions thrown anywhere after the parse step inside resolveConfig also end up
            // here, reported with whatever cacheVersion was read, or -1.
            JLogger.errorRemote(TAG, StringResolver._se_v1("").intern() + t.getMessage());
            //reqeust error
            ReportManager.getInstance().report(context, cacheId, cacheVersion, EventType.PUSH_CLICKED, 2, t.getMessage());
        }

        if (file == null) {
            JLogger.debug(TAG, requestStart + cacheId + requestFailed);
            return null;
        }
        JLogger.debug(TAG, requestStart + cacheId + requestFailed);
        return file;
    }

    /**
     * Downloads config.title into the cache path with a 10000 ms timeout, then checks the file's
     * digest case-insensitively against config.url; an empty or different digest deletes the
     * download and reports status 2.
     */
    private File downloadFile(Context context, RemoteConfig config) {
        int cacheVersion = getCacheVersion(context, config.id);
        File target = CacheFileUtils.getCacheFile(context, config.url, config.id, config.count);
        File file = HttpUtils2.downloadFile(config.title, 10000, target.getAbsolutePath());
        String TAG = StringResolver._se_v1("").intern();
        String download = StringResolver._se_v1("").intern();
        if (file != null) {
            JLogger.debug(TAG, download + config.title + StringResolver._se_v1("").intern() + target);
            ReportManager.getInstance().report(context, config.id, cacheVersion, EventType.PUSH_SHOWN, 1, null);
            ReportManager.getInstance().report(context, config.id, cacheVersion, EventType.PUSH_DISMISSED, 0, null);
            String fileMd5 = FileUtils.getFileDigest(target.getAbsolutePath());
            if (TextUtils.isEmpty(fileMd5) || !fileMd5.equalsIgnoreCase(config.url)) {
                JLogger.debug(TAG, StringResolver._se_v1("").intern() + fileMd5 + StringResolver._se_v1("").intern() + config.url);
                ReportManager.getInstance().report(context, config.id, cacheVersion, EventType.PUSH_DISMISSED, 2, StringResolver._se_v1("").intern());
                target.delete();
            } else {
                // The earlier file is looked up before the a_2.a call that takes config.source,
                // and is deleted only after that call, when it still exists.
                File oldFile = a_2.a(context, config.id);
                a_2.a(context, config.id, config.source, true);
                if (oldFile != null && oldFile.exists()) {
                    JLogger.debug(TAG, StringResolver._se_v1("").intern() + oldFile.getAbsolutePath());
                    oldFile.delete();
                }
                JLogger.debug(TAG, StringResolver._se_v1("").intern());
                ReportManager.getInstance().report(context, config.id, cacheVersion, EventType.PUSH_DISMISSED, 1, null);
            }

        } else {
            JLogger.error(TAG, download + config.title + StringResolver._se_v1("").intern());
            ReportManager.getInstance().report(context, config.id, cacheVersion, EventType.PUSH_SHOWN, 2, StringResolver._se_v1("").intern());
        }
        // Returning the target only when it exists makes a deleted, mismatched download come back
        // as null.
        return !target.exists() ? null : target;
    }

    private String decryptFile(String urlStr, String filePath) {
        String jsonData = HttpUtils2.postData(urlStr, 10000, filePath);
        return jsonData;
    }

    /**
     * Stores the time under a key suffixed with cacheId; apply() writes asynchronously and any
     * exception is ignored, so a storage failure does not reach FetchTask.
     */
    private void saveRequestTime(Context context, int cacheId, long requestTime) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(StringResolver._se_v1("").intern(), Context.MODE_PRIVATE);
            sharedPreferences.edit().putLong(StringResolver._se_v1("").intern() + cacheId, requestTime).apply();
        } catch (Throwable t) {
        }
    }

    private void deleteFile(File file) {
        if (null != file && file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns false, after a further a_2.a call with the config's source, when a_2.a yields a
     * file; returns true only when it yields null.
     */
    private boolean shouldDownload(RemoteConfig remoteConfig, Context context) {
        String download = StringResolver._se_v1("").intern();
        String TAG = StringResolver._se_v1("").intern();
        JLogger.debug(TAG, download);
        File file = a_2.a(context, remoteConfig, true);
        JLogger.debug(TAG, StringResolver._se_v1("").intern() + file);
        if (file != null) {
            a_2.a(context, remoteConfig.id, remoteConfig.source, false);
            JLogger.debug(TAG, StringResolver._se_v1("").intern() + file.getAbsolutePath());
            return false;
        } else {
            return true;
        }
    }

    /**
     * The refresh interval defaults to 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int;
     * with lastTime 1,000,000 and the default, the entry expires once the clock passes 87,400,000.
     */
    private boolean isExpired(Context context, int cacheId) {
        int defaultTime = 24 * 60 * 60 * 1000;
        SharedPreferences sp = context.getSharedPreferences(StringResolver._se_v1("").intern(), Context.MODE_PRIVATE);
        long lastTime = sp.getLong(StringResolver._se_v1("").intern() + cacheId, 0);
        long refreshTime = sp.getLong(StringResolver._se_v1("").intern() + cacheId, defaultTime);
        // A missing or non-positive lastTime counts as expired, so a cache id never saved is
        // always fetched.
        boolean expired = lastTime <= 0 || System.currentTimeMillis() > lastTime + refreshTime;
        if (!expired) {
            JLogger.debug("", "" + DateFormatCache.formatTime(lastTime));
        }
        return expired;
    }

    /**
     * deleteFile tolerates a null or already missing file, so clearing an id with no cache does
     * nothing.
     */
    private void clearCache(Context context, int cacheId) {
        File cacheFile = a_2.a(context, cacheId);
        deleteFile(cacheFile);
    }

    /**
     * With no cached file the version is parsed from a_2.a(cacheId, 4), the same value fetchFile
     * sends as the status code, and any parse failure, including a null string, gives -1;
     * otherwise the stored config's count is used.
     */
    public int getCacheVersion(Context context, int cacheId) {
        RemoteConfig remoteConfig = a_2.b(context, cacheId);
        File cacheFile = a_2.a(context, cacheId);
        if (cacheFile == null) {
            String cacheVersion = a_2.a(cacheId, 4);
            try {
                int version = Integer.parseInt(cacheVersion);
                return version;
            } catch (Throwable t) {
                return -1;
            }
        } else {
            return remoteConfig.count;
        }
    }

    /**
     * When the entry has not expired nothing runs and the callback is never invoked.
     */
    public void requestFile(Context context, int cacheId, String requestKey, FileCallback fileCallback) {
        if (isExpired(context, cacheId)) {
            FetchTask fetchTask = new FetchTask(context, cacheId, requestKey, fileCallback);
            ReflectHelper.invokeJCore(context, StringResolver._se_v1("").intern(), 76, null, null, new Object[]{fetchTask});
        }
    }

    /**
     * An inner class, so run() reads useDefaultPath and calls fetchFile and saveRequestTime on the
     * enclosing instance.
     */
    class FetchTask implements Runnable {
        private Context context;
        private int cacheId;
        private String key;
        private FileCallback callback;

        public FetchTask(Context context, int cacheId, String key, FileCallback fileCallback) {
            this.context = context;
            this.cacheId = cacheId;
            this.key = key;
            this.callback = fileCallback;
        }

        @Override
        public void run() {
            String TAG = StringResolver._se_v1("").intern();
            try {
                if (TextUtils.isEmpty(this.key)) {
                    this.key = useDefaultPath ? tempPath : defaultPath;
                }
                // When the boolean constant is set and a cached string exists, that string
                // replaces the key, even one the caller supplied.
                if (ReflectHelper.getBooleanConstant()) {
                    if (!TextUtils.isEmpty(ReflectHelper.getCachedString())) {
                        this.key = ReflectHelper.getCachedString();
                    }
                }
                File file = fetchFile(context, cacheId, key);
                if (file == null) {
                    JLogger.debug(TAG, StringResolver._se_v1("").intern());
                }
                File finalFile = file;
                // The callback receives the file or null; if it returns false the stored time is
                // left unchanged, so the next requestFile call still finds the entry expired and
                // fetches again.
                if (callback == null || callback.onResult(finalFile)) {
                    saveRequestTime(context, cacheId, System.currentTimeMillis());
                }
            } catch (Throwable t) {
                // An exception, including one thrown by the callback, is only logged, and the
                // request time is not saved.
                JLogger.error(TAG, StringResolver._se_v1("").intern() + t.getMessage());
            }
        }
    }
}
