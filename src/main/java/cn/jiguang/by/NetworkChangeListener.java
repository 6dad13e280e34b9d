/*
 * Watches connectivity and turns network gains and losses into core events. getInstance builds one
 * listener with a request covering cellular and Wi-Fi transports. register hands that listener to
 * the system ConnectivityManager, after which the platform calls onAvailable and onLost. Each
 * callback fetches the application context and sends JCoreManager event 80 with a Bundle flag set
 * to true on a gain and false on a loss.
 */
package cn.jiguang.by;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.log2.Logger2;
import cn.jiguang.internal.JConstants;

/**
 * Requires API 21, where NetworkCallback and NetworkRequest are available.
 */
@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
public class NetworkChangeListener extends ConnectivityManager.NetworkCallback {

    private static volatile NetworkChangeListener instance = null;

    /**
     * Stays null if building failed in the constructor; register then does nothing.
     */
    private NetworkRequest request;

    private NetworkChangeListener() {
        try {
            // A request with several transport types matches networks that have any one of them.
            request = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build();
        } catch (Throwable throwable) {
            Logger2.warn(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + throwable.getMessage());
        }
    }

    public static NetworkChangeListener getInstance() {
        if (instance == null) {
            synchronized (NetworkChangeListener.class) {
                if (instance == null) {
                    instance = new NetworkChangeListener();
                }
            }
        }
        return instance;
    }

    /**
     * Returns silently on a null context or a missing request; any failure from the system service
     * or from registration is logged rather than thrown.
     */
    public void register(Context context) {
        String tag = StringResolver._se_v1("").intern();
        if (context == null || request == null) {
            return;
        }
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(StringResolver._se_v1("").intern());
            if (connectivityManager != null) {
                connectivityManager.registerNetworkCallback(request, this);
                Logger2.debug(tag, StringResolver._se_v1("").intern());
            }
        } catch (Throwable e) {
            Logger2.warn(tag, StringResolver._se_v1("").intern() + e.getMessage());
        }
    }


    @Override
    public void onAvailable(Network network) {
        String tag = StringResolver._se_v1("").intern();
        try {
            String n1 = "";
            if (network != null) {
                n1 = network.toString();
            }
            Logger2.debug(tag, StringResolver._se_v1("").intern() + n1);
            // The callback holds no context of its own, so the application context is fetched each
            // time; without one the event is dropped.
            Context context = JConstants.getAppContext(null);
            if (context == null) {
                Logger2.debug(tag, StringResolver._se_v1("").intern());
                return;
            }
            Bundle data = new Bundle();
            data.putBoolean(StringResolver._se_v1("").intern(), true);
            // Event 80 with the flag true marks a network as available; onLost sends the same
            // event with false.
            JCoreManager.onEvent(context, "", 80, null, data);
        } catch (Throwable throwable) {
            Logger2.warn(tag, StringResolver._se_v1("").intern() + throwable.getMessage());
        }
    }

    @Override
    public void onLost(Network network) {
        String mTag = StringResolver._se_v1("").intern();
        try {
            String n1 = "";
            if (network != null) {
                n1 = network.toString();
            }
            // Losses go through warnFile, while gains are logged only at debug level.
            Logger2.warnFile(mTag, StringResolver._se_v1("").intern() + n1);
            Context context = JConstants.getAppContext(null);
            if (context == null) {
                Logger2.debug(mTag, StringResolver._se_v1("").intern());
                return;
            }
            Bundle data = new Bundle();
            data.putBoolean(StringResolver._se_v1("").intern(), false);
            JCoreManager.onEvent(context, "", 80, null, data);
        } catch (Throwable throwable) {
            Logger2.warn(mTag, StringResolver._se_v1("").intern() + throwable.getMessage());
        }
    }
}
