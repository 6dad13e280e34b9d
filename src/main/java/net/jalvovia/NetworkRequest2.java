/*
 * Base for a request holding url, params and response, with subclasses supplying onPrepare and
 * onComplete. postRequest, postHttps and getRequest each start a new thread that fills response
 * and calls both callbacks on that thread, not on the caller's. detectNetworkType sorts the active
 * connection into Wi-Fi with or without a system proxy, mobile with or without a proxy, or none.
 * The result is kept in the static networkType, shared by all instances. For mobile links
 * mobileNetworkType also writes the static proxyHost.
 */
package net.jalvovia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import apkmanager.stringen.v1.StringResolver;

import java.util.Map;

public abstract class NetworkRequest2 {
	// proxy host of the current mobile connection
	private static String proxyHost = "";
	/**
	 * Raised by the GET and POST threads when all retries fail and reset when one succeeds; the
	 * HTTPS thread does not touch it.
	 */
	protected static int failureCount = 0;
	
	/**
	 * Static, so each refreshNetworkType call replaces the value for all requests.
	 */
	public static int networkType = LocationLog.netTypeNone;
	
	/**
	 * Resolves the type of a mobile connection and records its proxy host.
	 */
	private static int mobileNetworkType(Context context,
			NetworkInfo activeNetInfo) {
		// Both candidates start as resolved constants and take the system proxy host only when
		// that host is non-empty and differs from ignoredHost.
		String secondaryHost = StringResolver._se_v1("").intern();
		String primaryHost = StringResolver._se_v1("").intern();
		if ((activeNetInfo != null) && (activeNetInfo.getExtraInfo() != null)) {
			String extraInfo = activeNetInfo.getExtraInfo().toLowerCase();
			if (extraInfo != null) {
				String ignoredHost = StringResolver._se_v1("").intern();
				String defaultHost;
				// Any of these three prefixes of the lowercased extra info selects primaryHost,
				// while the next check selects secondaryHost; both return the proxy type.
				if ((extraInfo.startsWith(StringResolver._se_v1("").intern()))
						|| (extraInfo.startsWith(StringResolver._se_v1("").intern()))
						|| (extraInfo.startsWith(StringResolver._se_v1("").intern()))) {
					defaultHost = Proxy.getDefaultHost();
					if ((defaultHost != null) && (!defaultHost.equals(""))
							&& (!defaultHost.equals(ignoredHost)))
						primaryHost = defaultHost;
					proxyHost = primaryHost;
					return LocationLog.netTypeMobileProxy;
				}
				if (extraInfo.startsWith( StringResolver._se_v1("").intern())) {
					defaultHost = Proxy.getDefaultHost();
					if ((defaultHost != null) && (!defaultHost.equals(""))
							&& (!defaultHost.equals(ignoredHost)))
						secondaryHost = defaultHost;
					proxyHost = secondaryHost;
					return LocationLog.netTypeMobileProxy;
				}
				// These four prefixes mean mobile without a proxy, and proxyHost is left
				// unchanged.
				if ((extraInfo.startsWith( StringResolver._se_v1("").intern()))
						|| (extraInfo.startsWith( StringResolver._se_v1("").intern()))
						|| (extraInfo.startsWith( StringResolver._se_v1("").intern()))
						|| (extraInfo.startsWith( StringResolver._se_v1("").intern())))
					return LocationLog.netTypeMobile;
			}
		}
		// Reached when the extra info is null or matches no prefix: a trimmed system proxy host
		// equal to either candidate stores it and returns the proxy type, while any other host or
		// none returns plain mobile.
		String defaultHost = android.net.Proxy.getDefaultHost();
		if ((defaultHost != null) && (defaultHost.length() > 0)) {
			if (primaryHost.equals(defaultHost.trim()))
				proxyHost = primaryHost;
			else if (secondaryHost.equals(defaultHost.trim()))
				proxyHost = secondaryHost;
			else
				return LocationLog.netTypeMobile;
			return LocationLog.netTypeMobileProxy;
		}
		return LocationLog.netTypeMobile;
	}


	public String url = null;
	/**
	 * Used by the GET and POST threads; 0 or less reports failure without any attempt.
	 */
	public int retryCount = 3;
	public String response = null;
	public Map<String, Object> params = null; // 参数
	public String body = null;

	/**
	 * Filled only by HttpPostThread when it was started with saveResponseBytes true.
	 */
	public byte[] responseBytes = null;
	public String fallbackUrl = null;

	/**
	 * Pre execute url request
	 */
	public abstract void onPrepare();

	/**
	 * Called when the url request has finished
	 * 
	 * @param isSuccess
	 */
	public abstract void onComplete(boolean isSuccess);

	/**
	 * 获取联网类型
	 */
	void refreshNetworkType() {
		networkType = detectNetworkType();
	}

	private int detectNetworkType() {
		Context context = com.baidu.location.f_2.b();
        // Any exception, including one from a null context, ends in netTypeNone.
        try {
          ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(StringResolver._se_v1("").intern());
          if (connectivityManager == null)
            return LocationLog.netTypeNone;
          NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
          // No active network, or one that is not available, falls through to netTypeNone.
          if ((networkInfo != null) && (networkInfo.isAvailable())) {
            // 1 is ConnectivityManager.TYPE_WIFI; every other type goes through mobileNetworkType.
            if (networkInfo.getType() == 1) {
              String defaultHost = android.net.Proxy.getDefaultHost();
              if ((defaultHost != null) && (defaultHost.length() > 0))
                return LocationLog.netTypeWifiProxy;
              return LocationLog.netTypeWifi;
            }
            return mobileNetworkType(context, networkInfo);
          }
        }
        catch (Exception e) {
          return LocationLog.netTypeNone;
        }
        
        return LocationLog.netTypeNone;
	}

	/**
	 * Returns at once; the result arrives later through onComplete on the new thread.
	 */
	public void postRequest(final boolean isSaveResponse, final String cookie) {
		(new HttpPostThread(this, cookie, isSaveResponse)).start();
	}

	public void postHttps(String url) {
		(new HttpsPostThread(this, url)).start();
	}

	public void getRequest() {
		(new HttpGetThread(this)).start();
	}


	public void request() {
		// Posts with a resolved cookie value and without keeping the response bytes.
		this.postRequest(false, StringResolver._se_v1("").intern());
	}

}
