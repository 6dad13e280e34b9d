/*
 * Keeps one shared device authorization status. requestAuth sends an authentication request
 * through the client that AuthClientFactory returns, with this object as the listener, and
 * onAuthResult stores the status code that comes back. isAuthorized checks that code against a
 * fixed set of success values. Once requestAuth has stored a context, isAuthorized also sends the
 * request again when the last attempt is more than a day old after a success, or more than ten
 * seconds old after a failure. Static helpers fetch the device identifiers and return null when
 * the client throws.
 */
package app.location;

import android.content.Context;
import android.util.Log;

import apkmanager.stringen.v1.StringResolver;

import app.request.AuthClientFactory;
import app.request.AuthListener;
import net.jalvovia.LocationLog;

/**
 * 处理设备鉴权
 */
public class AuthManager implements AuthListener {
    /**
     * Monitor for getInstance, so that threads racing on the first call still create only one
     * instance.
     */
    private static Object lock = new Object();
    private static AuthManager instance;
    /**
     * Starts at 0, which isAuthorized counts as authorized, so the manager reports authorized
     * until a result says otherwise.
     */
    private int authStatus = 0;
    private Context context = null;
    private long lastAuthTime = 0l;

    /**
     * 获取该manager实例
     */
    public static AuthManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new AuthManager();
            }
            return instance;
        }
    }

    /**
     * 获取设备id，失败时返回null
     */
    public static String getDeviceId(Context context) {
        // Any exception from the factory or the client is caught and printed, so callers must be
        // ready for a null id.
        String deviceId = null;
        try {

            AuthClientFactory client = AuthClientFactory
                    .getInstance(context);
            deviceId = client.getDeviceId(context);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * 获取第二设备id，失败时返回null
     */
    public static String getSecondaryId(Context context) {
        String deviceId = null;
        try {
            AuthClientFactory client = AuthClientFactory
                    .getInstance(context);
            deviceId = client.getSecondaryId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    @Override
    public void onAuthResult(int status, String msg) {
        // 记录授权状态
        authStatus = status;

        Log.i(LocationLog.tag, StringResolver.resolve("").intern() + status + StringResolver.resolve("").intern() + msg);
    }

    /**
     * 发起授权请求
     */
    public void requestAuth(Context context) {
        // Storing the context is what enables re-authentication in isAuthorized; before this call,
        // isAuthorized never re-requests.
        this.context = context;
        AuthClientFactory
                .getInstance(context)
                .authenticate(false, StringResolver.resolve("").intern(), null, this);

        // The time is taken when the request is sent, not when onAuthResult receives the result.
        lastAuthTime = System.currentTimeMillis();
    }

    public boolean isAuthorized() {
        boolean isauth = false;
        // Only codes 0, 601, 602, -10 and -11 count as authorized; for example, status 1 returns
        // false.
        if (authStatus == 0 || authStatus == 602 || authStatus == 601 || authStatus == -10 || authStatus == -11) {
            isauth = true;
        }

        if (context != null) {
            long now = System.currentTimeMillis();
            long timeDiff = now - lastAuthTime;
            boolean needReAuth = false;
            String ak = StringResolver.resolve("").intern();

            if (isauth) {// 重新验证的时间
                // 24 * 60 * 60 * 1000 = 86,400,000 ms.
                if (timeDiff > 24 * 60 * 60 * 1000) { // 一天后再次认证
                    needReAuth = true;
                }
            } else {// 认证异常的情况
                // A negative difference means the clock moved backwards, which also triggers a
                // retry. Example: a failed status with the last attempt 15,000 ms ago gives 15,000
                // > 10,000, so the request is sent again.
                if (timeDiff < 0 || timeDiff > 10 * 1000) { // 认证失败10秒后
                    needReAuth = true;
                }
            }

            if (needReAuth) { // 刷新授权
                AuthClientFactory
                        .getInstance(context)
                        .authenticate(false, ak, null, this);
                lastAuthTime = System.currentTimeMillis();
            }
        }

        // Returns the status as it was before any re-request; a new result only changes authStatus
        // later, through onAuthResult.
        return isauth;
    }
}
