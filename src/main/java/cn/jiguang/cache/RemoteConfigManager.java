package cn.jiguang.cache;

import static apkmanager.stringen.v1.StringResolver._se_v1;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.jiguang.action2.CoreBridge;
import cn.jiguang.action2.CoreConfig;
import cn.jiguang.action2.PrefsCache;
import cn.jiguang.action2.SafeRunnable;
import cn.jiguang.action3.ActionInfo;
import cn.jiguang.action4.EventBridge;
import cn.jiguang.crypto.AesCipher;
import cn.jiguang.device4.VendorPropertyReader;
import cn.jiguang.dispatch.ApiRequest;
import cn.jiguang.dispatch.CodecUtils;
import cn.jiguang.dispatch.IdentityManager;
import cn.jiguang.log3.Logger2;
import cn.jiguang.net.HttpRequest;
import cn.jiguang.report3.AppStatusReport;
import cn.jiguang.rule.RuleManager;
import cn.jiguang.setting.Setting;

import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteConfigManager {

    @SuppressLint("StaticFieldLeak")
    private static volatile RemoteConfigManager instance;
    private Context context;
    private int retryCount = 0;
    private String cachedConfig = "";
    private String serverTag = "";
    public static String customUrl = "";
    private static final Object lock = new Object();
    private static final String defaultUrl = CodecUtils.decodeString(new byte[]{});

    private int processResponse(Context context, String encryptedResponse) {
        synchronized (lock) {
            if (TextUtils.isEmpty(encryptedResponse)) {
                Logger2.debug(_se_v1("").intern(), _se_v1("").intern());
                return 0;
            }
            try {
                byte[] decrypted = AesCipher.decrypt(encryptedResponse, CoreConfig.DebugFlags.encryptKey,
                        CoreConfig.DebugFlags.encryptIv);
                String jsonStr = new String(decrypted, _se_v1("").intern());
                logLongMessage(_se_v1("").intern(), _se_v1("").intern() + jsonStr);
                JSONObject root = new JSONObject(jsonStr);
                int code = root.optInt(_se_v1("").intern());
                String message = root.optString(_se_v1("").intern());
                if (code == 2000) {
                    JSONObject data = root.optJSONObject(_se_v1("").intern());
                    if (data != null) {
                        RuleManager.getInstance().reset();
                        int flag = data.optInt(_se_v1("").intern());
                        cachedConfig = data.optString(_se_v1("").intern());
                        if (flag == 0) {
                            JSONArray timeList = data.optJSONArray(_se_v1("").intern());
                            if (timeList != null) {
                                for (int i = 0; i < timeList.length(); i++) {
                                    String timeStr = timeList.optString(i);
                                    if (!TextUtils.isEmpty(timeStr)) {
                                        String[] parts = timeStr.split(_se_v1("").intern());
                                        String[] entry = new String[]{parts[0], parts[1]};
                                        RuleManager.getInstance().timeRanges.add(entry);
                                    }
                                }
                            }
                            JSONArray grantArr = data.optJSONArray(_se_v1("").intern());
                            if (grantArr != null) {
                                for (int i = 0; i < grantArr.length(); i++) {
                                    JSONObject group = grantArr.optJSONObject(i);
                                    if (group != null) {
                                        PolicyItem item = new PolicyItem();
                                        item.setEnabled(true);
                                        item.setId(group.optInt(_se_v1("").intern()));
                                        item.setInterval(group.optInt(_se_v1("").intern()));
                                        item.setReportInterval(group.optInt(_se_v1("").intern()));
                                        item.setMode(group.optInt(_se_v1("").intern()));
                                        item.setReportTimeout(group.optInt(_se_v1("").intern()));
                                        item.setCount(group.optInt(_se_v1("").intern()));
                                        item.setTimeout(group.optInt(_se_v1("").intern()));
                                        RuleManager.getInstance().saveConfig(item);
                                    }
                                }
                            }
                        } else {
                            Logger2.debug(_se_v1("").intern(), _se_v1("").intern());
                        }
                        JSONObject encrypt = data.optJSONObject(_se_v1("").intern());
                        if (encrypt != null) {
                            String ak = encrypt.optString(_se_v1("").intern());
                            Logger2.debug(_se_v1("").intern(), _se_v1("").intern() + ak);
                            if (!TextUtils.isEmpty(ak) && !_se_v1("").intern().equals(ak)) {
                                CoreBridge.reportEvent(context, ak);
                            }
                        }
                        applyConfig(context, data.optJSONObject(_se_v1("").intern()));
                    }
                } else {
                    Logger2.debug(_se_v1("").intern(),
                            _se_v1("").intern() + code + _se_v1("").intern() + message);
                }
                return code;
            } catch (Throwable t) {
                Logger2.warn(_se_v1("").intern(), _se_v1("").intern() + t.getMessage());
            }
            return 0;
        }
    }

    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            synchronized (RemoteConfigManager.class) {
                if (instance == null) {
                    instance = new RemoteConfigManager();
                }
            }
        }
        return instance;
    }

    private String requestConfig(String current) {
        String TAG = _se_v1("").intern();
        try {
            String channel = CoreBridge.getChannel(context);
            if (TextUtils.isEmpty(channel)) {
                Logger2.warn(TAG, _se_v1("").intern());
                return null;
            }
            String endpoint = defaultUrl;
            if (CoreConfig.DebugFlags.debugMode && !TextUtils.isEmpty(customUrl)) {
                endpoint = customUrl;
            }
            JSONObject payload = new JSONObject();
            payload.put(_se_v1("").intern(), channel);
            payload.put(_se_v1("").intern(), _se_v1("").intern());
            payload.put(_se_v1("").intern(), _se_v1("").intern());
            payload.put(_se_v1("").intern(), current);
            String cached = CoreBridge.getCachedString(context);
            payload.put(_se_v1("").intern(), TextUtils.isEmpty(cached) ? "" : cached);
            String ch = CoreConfig.DebugFlags.presetId;
            ch = TextUtils.isEmpty(ch) ? "" : ch.trim();
            payload.put(_se_v1("").intern(), ch);
            if (!TextUtils.isEmpty(ch)) {
                String stored = EventBridge.executeRequest(context, Setting.ofBlankString());
                if (TextUtils.isEmpty(stored)) {
                    IdentityManager.getInstance().savePresetId(context, ch);
                }
            }
            String vendor = VendorPropertyReader.getVendorProperty();
            payload.put(_se_v1("").intern(), vendor);
            if (!TextUtils.isEmpty(vendor)) {
                String stored = EventBridge.executeRequest(context, Setting.ofDefaultString());
                if (!vendor.equalsIgnoreCase(stored)) {
                    IdentityManager.getInstance().saveVendor(context, vendor);
                }
            }
            payload.put(_se_v1("").intern(), Build.MODEL);
            if (!TextUtils.isEmpty(Build.MODEL)) {
                String stored = EventBridge.executeRequest(context, Setting.ofEmptyString());
                if (TextUtils.isEmpty(stored)) {
                    IdentityManager.getInstance().saveModel(context, Build.MODEL);
                }
            }
            String sdkStr = Integer.toString(Build.VERSION.SDK_INT);
            payload.put(_se_v1("").intern(), sdkStr);
            if (!TextUtils.isEmpty(sdkStr)) {
                String stored = EventBridge.executeRequest(context, Setting.ofPlaceholder());
                if (!sdkStr.equalsIgnoreCase(stored)) {
                    IdentityManager.getInstance().saveSdkVersion(context, sdkStr);
                }
            }
            String releaseStr = String.format(Locale.ENGLISH, Build.VERSION.RELEASE);
            if (!TextUtils.isEmpty(releaseStr)) {
                payload.put(_se_v1("").intern(), releaseStr);
            }
            String appVer = CoreBridge.getCoreInfo();
            if (!TextUtils.isEmpty(appVer)) {
                payload.put(_se_v1("").intern(), appVer);
            }
            String osName = CoreBridge.getErrorMessage(0);
            if (!TextUtils.isEmpty(osName)) {
                payload.put(_se_v1("").intern(), osName);
            }
            payload.put(_se_v1("").intern(), serverTag);
            Logger2.debug(TAG, _se_v1("").intern() + endpoint + _se_v1("").intern() + payload.toString());
            HttpRequest request = new HttpRequest(endpoint);
            request.setRequestProperty(_se_v1("").intern(), _se_v1("").intern());
            request.setRequestProperty(_se_v1("").intern(), _se_v1("").intern());
            request.setRequestProperty(_se_v1("").intern(), _se_v1("").intern());
            String encrypted = AesCipher.encryptToBase64(payload.toString().getBytes(), CoreConfig.DebugFlags.encryptKey,
                    CoreConfig.DebugFlags.encryptIv);
            Logger2.debug(TAG, _se_v1("").intern() + encrypted + _se_v1("").intern() + payload);
            request.setBody(encrypted);
            ActionInfo info = EventBridge.request(context, request, false);
            int status = info.getCode();
            Logger2.debug(TAG, _se_v1("").intern() + status);
            if (200 == status) {
                String body = info.getName();
                Logger2.debug(TAG, _se_v1("").intern() + status + _se_v1("").intern() + body);
                if (!TextUtils.isEmpty(body)) {
                    Logger2.debug(TAG, _se_v1("").intern());
                    return body;
                }
            }
        } catch (Throwable t) {
            Logger2.warn(TAG, _se_v1("").intern() + t.getMessage());
        }
        return null;
    }

    private void applyConfig(Context context, JSONObject data) {
        String TAG = _se_v1("").intern();
        if (data == null) {
            Logger2.debug(TAG, _se_v1("").intern());
            return;
        }
        JSONObject sub = data.optJSONObject(_se_v1("").intern());
        if (sub == null || TextUtils.isEmpty(sub.optString(_se_v1("").intern()))) {
            Logger2.debug(TAG, _se_v1("").intern());
            return;
        }
        serverTag = sub.optString(_se_v1("").intern());
        String key = sub.optString(_se_v1("").intern());
        if (TextUtils.isEmpty(key) || TextUtils.equals(_se_v1("").intern(), key)) {
            key = "";
        }
        if (!TextUtils.isEmpty(key)) {
            AppStatusReport.getInstance().runTask(context, key);
        }
        AppStatusReport.ReportConfig current = AppStatusReport.getInstance().getCallback();
        if (current != null && TextUtils.equals(serverTag, current.getSource())) {
            key = AppStatusReport.getInstance().loadData(context);
            Logger2.debug(TAG, _se_v1("").intern());
        }
        Logger2.debug(TAG, _se_v1("").intern() + key);
        AppStatusReport.ReportConfig cfg = new AppStatusReport.ReportConfig()
                .setSource(serverTag)
                .setEntries(key)
                .setEnabled(sub.optInt(_se_v1("").intern(), 1) != 0);
        AppStatusReport.getInstance().setCallback(cfg);
    }

    // Splits the message into chunks so each log line stays under 4000 characters including the tag.
    public static void logLongMessage(String tag, String msg) {
        int chunk = 4000 - tag.length();
        while (msg.length() > chunk) {
            Logger2.debug(tag, msg.substring(0, chunk));
            msg = msg.substring(chunk);
        }
        Logger2.debug(tag, msg);
    }

    public synchronized void refreshConfig(Context context) {
        if (retryCount >= 3) {
            Logger2.debug(_se_v1("").intern(), _se_v1("").intern());
            PrefsCache.saveCurrentTime(context, _se_v1("").intern());
            retryCount = 0;
            return;
        }
        if (PrefsCache.isWindowElapsed(context, _se_v1("").intern())) {
            loadCachedConfig(context);
            String resp = requestConfig(cachedConfig);
            if (!TextUtils.isEmpty(resp)) {
                int code = processResponse(context, resp);
                if (code == 2000) {
                    ApiRequest.putString(context, _se_v1("").intern(), resp);
                }
                PrefsCache.saveCurrentTime(context, _se_v1("").intern());
                retryCount = 0;
            } else {
                retryCount++;
            }
        } else {
            loadCachedConfig(context);
        }
    }

    public void runWithTimeout(Context context, int seconds) {
        try {
            this.context = context;
            FutureTask<Integer> task = new FutureTask<>(new RefreshTask(context));
            CoreBridge.postTask(task);
            task.get(seconds, TimeUnit.SECONDS);
        } catch (Throwable t) {
            Logger2.debug("", "");
        }
    }

    public void initAsync(Context context, BaseTask callback) {
        this.context = context;
        CoreBridge.postBackgroundTask(new SafeRunnable() {
            @Override
            public void execute() {
                try {
                    refreshConfig(context);
                } catch (Throwable t) {
                    Logger2.debug(_se_v1("").intern(), _se_v1("").intern() + t);
                }
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    public void loadCachedConfig(Context context) {
        synchronized (lock) {
            if (!TextUtils.isEmpty(cachedConfig)) {
                return;
            }
            String json = ApiRequest.getString(context, _se_v1("").intern());
            if (!TextUtils.isEmpty(json)) {
                processResponse(context, json);
            }
        }
    }

    private class RefreshTask implements Callable {
        private Context context;

        public RefreshTask(Context context) {
            this.context = context;
        }

        public Integer runRefresh() {
            refreshConfig(context);
            return 0;
        }

        @Override
        public Object call() {
            return runRefresh();
        }
    }
}
