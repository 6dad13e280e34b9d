/*
 * Forwards requests from this module to JCoreManager.onEvent, each call passing code 100 and an
 * action name from StringResolver. Settings and HTTP requests are first flattened into Bundles
 * under resolved key names, and the objects a Bundle can't hold are passed as extra positional
 * arguments. Replies are type-checked with instanceof. A mismatch or a caught Throwable yields a
 * fixed default such as 0, false, "", null or an empty map. The class keeps no state, so the
 * methods can be called in any order.
 */
package cn.jiguang.action4;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.action3.ActionInfo;
import cn.jiguang.net.HttpRequest;
import cn.jiguang.api.JCoreManager;
import cn.jiguang.log3.Logger2;
import cn.jiguang.setting.Setting;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

/**
 * 模块间通信
 */
public class EventBridge {

	/**
	 * A null reply, a non-Byte reply or any Throwable all yield 0, so callers can't tell failure
	 * from a real zero.
	 */
	public static byte getByteValue(Context ctx) {
		try {
			Object result = JCoreManager
					.onEvent(ctx, null, 100, StringResolver._se_v1("").intern(), null);
			if (result instanceof Byte) {
				return (Byte) result;
			}
		} catch (Throwable ignored) {
		}
		return 0;
	}


	/**
	 * 构建请求Bundle
	 */
	private static <T> Bundle buildRequestBundle(Setting<T> setting) {
		// The receiver gets the setting's key, tag and both flags so it can identify the setting;
		// the value itself travels separately as an extra argument.
		String key = setting.getKey();
		String tag = setting.getTag();
		boolean isActive = setting.isActive();
		boolean isReady = setting.isReady();

		Bundle args = new Bundle();
		args.putString(StringResolver._se_v1("").intern(), key);
		args.putString(StringResolver._se_v1("").intern(), tag);
		args.putBoolean(StringResolver._se_v1("").intern(), isActive);
		args.putBoolean(StringResolver._se_v1("").intern(), isReady);
		return args;
	}

	/**
	 * 构建网络请求Bundle
	 */
	private static Bundle buildNetworkBundle(HttpRequest request, boolean queue) {
		// Eleven entries are produced: the URL, the connect and read timeouts, seven boolean
		// options taken from the request, and the caller's queue flag.
		String url = request.getUrl();
		int method = request.getConnectTimeout();
		int timeout = request.getReadTimeout();
		boolean useHttps = request.isDoOutPut();
		boolean autoRedirect = request.isDoInPut();
		boolean gzip = request.isUseCaches();
		boolean verbose = request.isHaveRspData();
		boolean keepAlive = request.isRspDatazip();
		boolean skipPreview = request.isNeedErrorInput();
		boolean disableCache = request.isNeedRetryIfHttpsFailed();

		Bundle args = new Bundle();
		args.putString(StringResolver._se_v1("").intern(), url);
		args.putInt(StringResolver._se_v1("").intern(), method);
		args.putInt(StringResolver._se_v1("").intern(), timeout);
		args.putBoolean(StringResolver._se_v1("").intern(), useHttps);
		args.putBoolean(StringResolver._se_v1("").intern(), autoRedirect);
		args.putBoolean(StringResolver._se_v1("").intern(), gzip);
		args.putBoolean(StringResolver._se_v1("").intern(), verbose);
		args.putBoolean(StringResolver._se_v1("").intern(), keepAlive);
		args.putBoolean(StringResolver._se_v1("").intern(), skipPreview);
		args.putBoolean(StringResolver._se_v1("").intern(), disableCache);
		args.putBoolean(StringResolver._se_v1("").intern(), queue);
		return args;
	}

	public static ActionInfo request(Context ctx, HttpRequest request, boolean queue) {
		// A null request returns null without reaching the core.
		if (request == null) {
			return null;
		}

		try {

			// Body, headers, params, trust manager and hostname verifier go alongside the Bundle
			// as trailing arguments in this order, which the receiver relies on positionally.
			Object body = request.getBody();
			Map<String, String> headers = request.getRequestProperties();
			Map<String, String> params = request.getParasMap();
			X509TrustManager trustManager = request.getSslTrustManager();
			HostnameVerifier hostnameVerifier = request.getHostnameVerifier();

			Bundle args = buildNetworkBundle(request, queue);

			Object result = JCoreManager.onEvent(ctx, null, 100, StringResolver._se_v1("").intern(), args,
					body, headers, params, trustManager, hostnameVerifier);
			// Only an Object[] reply is parsed; null or any other type falls through to return
			// null.
			if (result instanceof Object[]) {
				Object[] objs = (Object[]) result;
				return parseResponse(objs);
			}
		} catch (Throwable e) {
			// A malformed reply makes parseResponse throw during a cast or an index, and it ends
			// up here, so it is logged and turned into null.
			Logger2.info(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + e);
		}
		return null;
	}

	/**
	 * 解析响应数据
	 */
	private static ActionInfo parseResponse(Object... objs) {
		// objs[0] must be a Bundle and objs[1] the header map; fewer elements or other types
		// throw.
		Bundle result = (Bundle) objs[0];
		Map<String, Object> headers = (Map<String, Object>) objs[1];
		String url = result.getString(StringResolver._se_v1("").intern());
		String key = result.getString(StringResolver._se_v1("").intern());
		int code = result.getInt(StringResolver._se_v1("").intern());
		long time = result.getLong(StringResolver._se_v1("").intern());
		boolean valid = result.getBoolean(StringResolver._se_v1("").intern());
		int type = result.getInt(StringResolver._se_v1("").intern());
		int size = result.getInt(StringResolver._se_v1("").intern());
		ActionInfo ret = new ActionInfo(url);

		ret.setName(key);
		ret.setExtras(headers);
		ret.setCount(code);
		// getLong returns 0 for a missing key, so an absent time and an explicit 0 both leave
		// ActionInfo's own timestamp unchanged.
		if (0 != time) {
			ret.setTimestamp(time);
		}
		ret.setFlag(valid);
		ret.setCode(type);
		ret.setIndex(size);
		return ret;
	}


	public static <T> T executeRequest(Context ctx, Setting<T> setting) {
		try {
			T value = setting.getValue();
			Bundle args = buildRequestBundle(setting);

			// The cast to T is unchecked because of erasure, so a reply of the wrong type surfaces
			// as a ClassCastException where the caller uses it, not here.
			return (T) JCoreManager.onEvent(ctx, null, 100, StringResolver._se_v1("").intern(), args, value);
		} catch (Throwable e) {
			return null;
		}
	}

	public static Object sendEvent(Context ctx, String pName, int searchMode) {
		try {
			Bundle args = new Bundle();
			args.putString(StringResolver._se_v1("").intern(), pName);
			args.putInt(StringResolver._se_v1("").intern(), searchMode);
			// The raw reply is returned unchecked, and it is null if the call throws.
			return JCoreManager
					.onEvent(ctx, null, 100, StringResolver._se_v1("").intern(), args);
		} catch (Throwable e) {
			return null;
		}
	}

	public static String queryStringByKey(int key) {
		try {
			Bundle args = new Bundle();
			args.putInt(StringResolver._se_v1("").intern(), key);
			// This runs with no Context; a non-String reply or a failure gives "".
			Object result = JCoreManager.onEvent(null, null, 100, StringResolver._se_v1("").intern(), args);
			if (result instanceof String) {
				return (String) result;
			}
		} catch (Throwable ignored) {
		}
		return "";
	}

	public static void reportJson(Context ctx, JSONObject serviceIntent) {
		try {
			// Fire-and-forget: the JSON is passed as an extra argument, and errors are swallowed.
			JCoreManager.onEvent(ctx, null, 100, StringResolver._se_v1("").intern(), null, serviceIntent);
		} catch (Throwable ignored) {
		}
	}

	public static void executeAll(Context ctx, Setting<?>... settingPairs) {
		// A null or empty array sends no event.
		if (settingPairs == null || settingPairs.length <= 0) {
			return;
		}

		// The two arrays are index-aligned: bundles[i] describes setting i and args[i] holds its
		// value, and both go to the core in a single call.
		Bundle[] bundles = new Bundle[settingPairs.length];
		Object[] args = new Object[settingPairs.length];

		for (int i = 0; i < settingPairs.length; i++) {

			// A null element throws here, outside the try below, so the exception reaches the
			// caller and no event is sent.
			Object value = settingPairs[i].getValue();
			Bundle bundle = buildRequestBundle(settingPairs[i]);
			args[i] = value;
			bundles[i] = bundle;
		}
		try {
			JCoreManager.onEvent(ctx, null, 100, StringResolver._se_v1("").intern(), null, bundles, args);
		} catch (Throwable ignored) {
		}
	}

	public static void reportCrash(Thread t, Throwable e) {
		try {
			// Thread and throwable are passed with no Context; swallowing failures keeps crash
			// reporting from throwing itself.
			JCoreManager.onEvent(null, null, 100, StringResolver._se_v1("").intern(), null, t, e);
		} catch (Throwable ignored) {
		}
	}

	public static boolean isEnabled() {
		try {
			// false covers a non-Boolean reply and a failure alike.
			Object result = JCoreManager.onEvent(null, null, 100, StringResolver._se_v1("").intern(), null);
			if (result instanceof Boolean) {
				return (Boolean) result;
			}
		} catch (Throwable ignored) {
		}
		return false;
	}

	public static <T> T executeRequestOnce(Context ctx, Setting<T> setting) {
		try {
			T value = setting.getValue();
			Bundle args = buildRequestBundle(setting);

			// Same flow as executeRequest: the setting's Bundle plus its value, with the reply
			// cast unchecked to T and null on failure.
			return (T) JCoreManager.onEvent(ctx, null, 100, StringResolver._se_v1("").intern(), args, value);
		} catch (Throwable e) {
			return null;
		}
	}

	public static String queryString(Context ctx) {
		try {
			// Returns "" instead of null when the reply is missing or not a String.
			Object result = JCoreManager.onEvent(ctx, null, 100, StringResolver._se_v1("").intern(), null);
			if (result instanceof String) {
				return (String) result;
			}
		} catch (Throwable ignored) {
		}
		return "";
	}

	public static void uploadJson(Context ctx, JSONObject serviceIntent) {
		try {
			// Errors are swallowed, so the caller gets no sign of whether the upload happened.
			JCoreManager.onEvent(ctx, null, 100, StringResolver._se_v1("").intern(), null, serviceIntent);
		} catch (Throwable ignored) {
		}
	}

	public static boolean isReady() {
		try {
			// false covers a non-Boolean reply and a failure alike.
			Object result = JCoreManager.onEvent(null, null, 100, StringResolver._se_v1("").intern(), null);
			if (result instanceof Boolean) {
				return (Boolean) result;
			}
		} catch (Throwable ignored) {
		}
		return false;
	}

	public static long getLongValue() {
		try {
			// Only a Long reply counts; anything else gives 0.
			Object result = JCoreManager.onEvent(null, null, 100, StringResolver._se_v1("").intern(), null);
			if (result instanceof Long) {
				return (Long) result;
			}
		} catch (Throwable ignored) {
		}
		return 0;
	}

	public static Pair<String, Long> getStringLongPair(Context ctx) {
		try {
			Object result = JCoreManager.onEvent(ctx, null, 100, StringResolver._se_v1("").intern(), null);
			if (result instanceof Pair) {
				// Only the Pair type is checked, not its element types, so a Pair holding other
				// types passes here and fails later.
				return (Pair<String, Long>) result;
			}
		} catch (Throwable ignored) {
		}
		return null;
	}

	public static Map<Integer, Bundle> getBundleMap() {
		try {
			Object result = JCoreManager.onEvent(null, null, 100, StringResolver._se_v1("").intern(), null);
			if (result instanceof Map) {
				return (Map<Integer, Bundle>) result;
			}
		} catch (Throwable ignored) {
		}
		// A fresh empty map on failure lets callers iterate without a null check.
		return new HashMap<>();
	}
}
