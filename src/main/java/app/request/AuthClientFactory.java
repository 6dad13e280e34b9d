package app.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import apkmanager.stringen.v1.StringResolver;

import net.jalvovia.Config;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The app-key authorisation client. A request goes to the authorisation servers (the host list of the setting);
 * its outcome reaches each listener through CallbackHandler, on the looper of the thread that made the client.
 * Later requests reuse the last outcome while it is fresh, unless its server failed.
 */
public class AuthClientFactory {
    /** Status while a request is running */
    private static final int RUNNING = 602;
    /** Status of an outcome older than a day */
    private static final int EXPIRED = 601;
    private static final long LIFETIME = 24 * 60 * 60 * 1000L;

    static final Map<String, AuthListener> listeners = new Hashtable<>();
    static String hostList = null;
    /** Released once the first outcome is in: a request made while another runs waits on it */
    static LooperThread thread = null;

    private static AuthClientFactory instance = null;

    private final Context context;
    private final CallbackHandler callbackHandler;
    private final Set<String> failedUrls = Collections.synchronizedSet(new HashSet<String>());
    private int status = -1;
    private String lastResult = null;
    private long lastResultTime = 0L;

    private AuthClientFactory(Context context) {
        this.context = context;
        hostList = Config.getAuthHosts();
        thread = new LooperThread(AuthClientFactory.class.getSimpleName());
        Looper looper = Looper.myLooper();
        callbackHandler = new CallbackHandler(this, looper != null ? looper : Looper.getMainLooper());
    }

    public static synchronized AuthClientFactory getInstance(Context context) {
        if (instance == null) {
            instance = new AuthClientFactory(context);
        }
        return instance;
    }

    public String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** A second id, derived from the device id */
    public String getSecondaryId() {
        String deviceId = getDeviceId(context);
        return deviceId == null ? null : UUID.nameUUIDFromBytes(deviceId.getBytes()).toString();
    }

    /** Authorises the key; the outcome goes to the listener. A stale request skips the last outcome. */
    public void authenticate(boolean stale, String key, Hashtable<String, String> params, AuthListener listener) {
        listeners.put(key, listener);
        Hashtable<String, String> request = params == null ? new Hashtable<String, String>() : params;
        request.put("key", key);
        request.put("package", context.getPackageName());
        String deviceId = getDeviceId(context);
        if (deviceId != null) {
            request.put("device", deviceId);
        }
        String[] hosts = HostParser.parse(hostList);
        int code = status;
        if (code != RUNNING && lastResult != null && System.currentTimeMillis() - lastResultTime > LIFETIME) {
            code = EXPIRED;
        }
        new Thread(new RequestTask(this, code, stale, hosts.length > 0 ? hosts[0] : null, key, request)).start();
    }

    /** True when the last request to the server failed */
    boolean isBlocked(String url) {
        return failedUrls.contains(url);
    }

    void requestEach(boolean stale, String tag, Hashtable params, String[] hosts, String url) {
        status = RUNNING;
        new FallbackRequester(context).execute(toHashMap(params), hosts, new TextResultListener(this, url));
    }

    void requestSingle(boolean stale, String tag, Hashtable params, String url) {
        status = RUNNING;
        new FallbackRequester(context).execute(toHashMap(params), new String[]{url}, new TextResultCallback(this, url));
    }

    private static HashMap<String, String> toHashMap(Hashtable params) {
        HashMap<String, String> map = new HashMap<>();
        for (Object key : params.keySet()) {
            map.put(key.toString(), params.get(key).toString());
        }
        return map;
    }

    /** Hands the server's reply (null: the last outcome) to every listener */
    synchronized void notifyResult(String result, String url) {
        if (result == null) {
            result = lastResult;
        } else {
            lastResult = result;
            lastResultTime = System.currentTimeMillis();
        }
        int code;
        String message;
        try {
            JSONObject json = new JSONObject(result);
            code = json.getInt(StringResolver._se_v1("").intern());
            message = json.optString(StringResolver._se_v1("").intern());
        } catch (Exception e) {
            code = -1;
            message = String.valueOf(e.getMessage());
        }
        status = code;
        if (code == 0) {
            failedUrls.remove(url);
        } else if (url != null) {
            failedUrls.add(url);
        }
        thread.signalReady();
        for (String key : listeners.keySet()) {
            Message msg = callbackHandler.obtainMessage(code, message);
            Bundle data = new Bundle();
            data.putString(StringResolver._se_v1("").intern(), key);
            msg.setData(data);
            msg.sendToTarget();
        }
    }
}
