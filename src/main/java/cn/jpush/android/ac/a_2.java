/*
 * Static helpers for an Android push library: version comparison, intent parsing, manifest
 * component lookup, hashing with hex output, WebView hardening, permission, network and storage
 * checks, and validation of the app's manifest setup. Most methods catch Throwable and fall back
 * to null, false or an empty string, logging through Logger with tags and text taken from
 * StringDecryptor._se_v1. Three static fields cache the application label, the process name and
 * one reflectively read property; each is reused only while non-empty, so a failed lookup is
 * retried on the next call. g runs a chain of checks, and h, together with the component lookup
 * a(Context,String,Class), decides whether the notify activity is usable, so setup errors show up
 * as log lines plus a false result.
 */
package cn.jpush.android.ac;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import apkmanager.stringen.v1.StringDecryptor;

import cn.jpush.android.appinfo.ProcessNameUtil;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.service.JNotifyActivity;
import cn.jpush.android.ui.PopWinActivity;
import cn.jpush.android.ui.PushActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class a_2 {

	/**
	 * 版本号比较
	 */
	public static int a(String sdk_v1, String sdk_v2) {
		// Both versions are split on the pattern returned here. sdk_v1 is dereferenced before the
		// try, so it must not be null.
		String regex = StringDecryptor._se_v1("").intern(); //$NON-NLS-1$
		// Equal strings return 0 at once, including equal strings that would not parse as numbers.
		if(sdk_v1.equals(sdk_v2)) {
			return 0;
		}

		try {
			String[] verParts = sdk_v1.split(regex);
			String[] expVerParts = sdk_v2.split(regex);

			// Arrays.copyOf pads the shorter array with nulls, and the loop reads those as 0. For
			// example, parts [1,2] against [1,2,0] become [1,2,null] and [1,2,0], every pair
			// compares equal, and the result is 0.
			if (verParts.length > expVerParts.length) {
				expVerParts = Arrays.copyOf(expVerParts, verParts.length);
			} else if (verParts.length < expVerParts.length) {
				verParts = Arrays.copyOf(verParts, expVerParts.length);
			}

			for (int i = 0; i < verParts.length; i++) {
				String part = verParts[i];
				String expPart = expVerParts[i];
				long p1 = TextUtils.isEmpty(part) ? 0 : Long.parseLong(part);
				long p2 = TextUtils.isEmpty(expPart) ? 0 : Long.parseLong(expPart);
				// Only the sign is used, so the method returns exactly -1, 0 or 1 on this path.
				// For example, [1,10] against [1,9] gives 10 - 9 > 0 at index 1 and returns 1.
				long result = p1 - p2;
				if (result > 0) {
					return 1;
				} else if (result < 0) {
					return -1;
				}
			}
			return 0;
		} catch (Throwable t) {
		}
		// Reached when any part fails Long.parseLong. The lexicographic compareTo fallback can
		// return any int, not just -1, 0 or 1.
		return sdk_v1.compareTo(sdk_v2);
	}

	/**
	 * 解析intent uri，返回处理后的intent
	 */
	public static Intent a(String intentScheme, int flags) throws URISyntaxException {
		// Empty input returns null. A malformed URI is not caught here, so URISyntaxException
		// reaches the caller.
		if (TextUtils.isEmpty(intentScheme)) {
			return null;
		}
		Intent intent = Intent.parseUri(intentScheme, flags);
		// After adding the category, the explicit component and the selector are cleared. The
		// returned intent can then only be resolved from its action, data and categories.
		intent.addCategory(StringDecryptor._se_v1("").intern());
		intent.setComponent(null);
		intent.setSelector(null);
		return intent;
	}

	/**
	 * Returns the first manifest entry, in manifest order, whose class is clazz or a subclass of
	 * it. Returns null on bad arguments, an unknown component kind or no match.
	 */
	public static ComponentInfo a(Context context, String pkgName, Class<?> clazz) {
		String tag = StringDecryptor._se_v1("").intern();
		if (null == context || TextUtils.isEmpty(pkgName) || null == clazz) {
			Logger.w(tag, StringDecryptor._se_v1("").intern() + context + StringDecryptor._se_v1("").intern() + pkgName + StringDecryptor._se_v1("").intern() + clazz);
			return null;
		}
		try {
			// type stays 0 when clazz is not a Service, receiver, Activity or ContentProvider. The
			// switch then leaves components null, and the method returns null.
			int type = 0;
			if (Service.class.isAssignableFrom(clazz)) {
				type = PackageManager.GET_SERVICES;
			} else if (BroadcastReceiver.class.isAssignableFrom(clazz)) {
				type = PackageManager.GET_RECEIVERS;
			} else if (Activity.class.isAssignableFrom(clazz)) {
				type = PackageManager.GET_ACTIVITIES;
			} else if (ContentProvider.class.isAssignableFrom(clazz)) {
				type = PackageManager.GET_PROVIDERS;
			}
			// Only the flag for one component kind is requested, so only the matching array of
			// pkgInfo is filled.
			PackageInfo pkgInfo = JCoreHelper.getPackageInfo(context, pkgName, type);
			if (pkgInfo == null) {
				return null;
			}

			ComponentInfo[] components = null;
			switch (type) {
				case PackageManager.GET_SERVICES:
					components = pkgInfo.services;
					break;
				case PackageManager.GET_RECEIVERS:
					components = pkgInfo.receivers;
					break;
				case PackageManager.GET_ACTIVITIES:
					components = pkgInfo.activities;
					break;
				case PackageManager.GET_PROVIDERS:
					components = pkgInfo.providers;
					break;
				default:
					break;
			}
			if (components == null) {
				return null;
			}

			for (ComponentInfo info : components) {
				try {
					// initialize=false loads each declared class without running its static
					// initializers. A class that cannot be loaded is skipped, and the scan goes
					// on.
					Class<?> cls = Class.forName(info.name, false, clazz.getClassLoader());
					if (clazz.isAssignableFrom(cls)) {
						return info;
					}
				} catch (Throwable th) {
				}
			}

		} catch (Throwable th) {
			Logger.ww(tag, StringDecryptor._se_v1("").intern() + th.getMessage());
		}
		return null;
	}

	/**
	 * Truncates keyUrl at a marker, but only when the marker is found after index 0. It then
	 * returns the tail that starts at the last delimiter, delimiter included.
	 */
	public static String a(String keyUrl) {
		if (TextUtils.isEmpty(keyUrl)) {
			return "";
		}
		String nbwUrl = "";
		try {
			String nbwKey = StringDecryptor._se_v1("").intern();
			int keyIndex = keyUrl.indexOf(nbwKey);
			if (keyIndex > 0) {
				String keyUrl2 = keyUrl.substring(0, keyIndex);
				if (TextUtils.isEmpty(keyUrl2)) {
					return "";
				}
				keyUrl = keyUrl2;
			}
			String nbwDel = StringDecryptor._se_v1("").intern();
			int index = keyUrl.lastIndexOf(nbwDel);
			// If the delimiter is absent, lastIndexOf gives -1 and substring(-1) throws. The catch
			// then leaves the result as "".
			nbwUrl = keyUrl.substring(index);

		} catch (Throwable th) {
		}
		return nbwUrl;
	}

	/**
	 * Hashes the bytes with the algorithm named by StringDecryptor and hex-encodes the digest
	 * through b(byte[]). Null input or an unavailable algorithm yields null.
	 */
	public static String a(byte[] dataBytes) {
		if (dataBytes == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance(StringDecryptor._se_v1("").intern());
			md.update(dataBytes);
			byte[] digest = md.digest();
			return b(digest);
		} catch (Throwable t) {
		}
		return null;
	}

	/**
	 * Acts only on intents whose action equals one of two strings. Every matching receiver gets
	 * its own explicit copy of the intent.
	 */
	public static void a(Context context, Intent intent, String receiverPermission) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (!(StringDecryptor._se_v1("").intern().equals(action) || StringDecryptor._se_v1("").intern().equals(action))) {
			return;
		}

		List<String> receivers = b(context, intent, receiverPermission);
		String tag = StringDecryptor._se_v1("").intern();
		if (receivers == null || receivers.isEmpty()) {
			Logger.ww(tag, StringDecryptor._se_v1("").intern() + intent.getAction());
			return;
		}
		for (String receiver : receivers) {
			try {
				// A fresh clone per receiver leaves the caller's intent unchanged. Each receiver
				// class name is paired with this app's own package name.
				Intent clone = (Intent) intent.clone();
				clone.setComponent(new ComponentName(context.getPackageName(), receiver));
				if (TextUtils.isEmpty(receiverPermission)) {
					context.sendBroadcast(clone);
				} else {
					context.sendBroadcast(clone, receiverPermission);
				}
			} catch (Exception exception) {
				// A failed send is logged, and the loop moves on to the remaining receivers.
				Logger.ww(tag, StringDecryptor._se_v1("").intern() + exception.getMessage() + StringDecryptor._se_v1("").intern() + intent.getAction());
			}
		}
	}

	/**
	 * 通过反射调用设置方法并传入true
	 */
	public static void a(WebSettings settings) {
		String tag = StringDecryptor._se_v1("").intern();
		try {
			Logger.d(tag, StringDecryptor._se_v1("").intern());
			// The class and method names come from d_2.b applied to the byte fields c and d. The
			// method found is invoked with true, and any failure is only logged.
			Class<?> type = Class.forName(d_2.b(c));
			Method method = type.getMethod(d_2.b(d), new Class[]{boolean.class});
			method.invoke(settings, true);
		} catch (Throwable th) {
			Logger.w(tag, StringDecryptor._se_v1("").intern() + th.getMessage());
		}
	}

	/**
	 * First removes three named JavaScript interfaces and, on API 21 and above, forbids mixed
	 * content. If any step throws, an attach listener retries the removal through reflection
	 * instead.
	 */
	public static void a(final WebView webView) {
		try {
			int sdk = Build.VERSION.SDK_INT;
			//尝试调用高级别的删除本地接口方法
			webView.removeJavascriptInterface(StringDecryptor._se_v1("").intern());
			webView.removeJavascriptInterface(StringDecryptor._se_v1("").intern());
			webView.removeJavascriptInterface(StringDecryptor._se_v1("").intern());

			// setMixedContentMode exists from API 21, so older platforms skip it.
			if (sdk >= 21) {
				webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
			}
		} catch (Throwable e) {
			String str = StringDecryptor._se_v1("").intern() + e;
			Logger.e(StringDecryptor._se_v1("").intern(), str);
			// The listener is never removed, so its reflective calls run again each time the view
			// is attached.
			webView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
					WebSettings webSettings = webView.getSettings();
					if (webSettings != null) {
						try {
							// Looks up a WebView method by name that takes one String, then calls
							// it with each of three names.
							Method method = WebView.class.getDeclaredMethod(StringDecryptor._se_v1("").intern(), String.class);
							if (method != null) {
								method.invoke(webView, StringDecryptor._se_v1("").intern());
								method.invoke(webView, StringDecryptor._se_v1("").intern());
								method.invoke(webView, StringDecryptor._se_v1("").intern());
							}
						} catch (Throwable e) {
							String str = StringDecryptor._se_v1("").intern() + e;
							Logger.e(StringDecryptor._se_v1("").intern(), str);
						}
					}
				}

				@Override
				public void onViewDetachedFromWindow(View v) {

				}
			});
		}
	}

	/**
	 * c and d are used only as input to d_2.b, which yields the reflection names in
	 * a(WebSettings).
	 */
	private static final byte[] c = new byte[]{};
	private static final byte[] d = new byte[]{};

	/**
	 * Appends the high nibble and then the low nibble as two characters from a digit table, which
	 * must hold at least 16 characters. The & 0x0f masks undo sign extension: for (byte)0xAF,
	 * which is -81, (b >> 4) & 0x0f is 10 and b & 0x0f is 15.
	 */
	private static void a(StringBuffer buf, byte b) {
		String nbHexDigits = StringDecryptor._se_v1("").intern();
		buf.append(nbHexDigits.charAt((b >> 4) & 0x0f)).append(nbHexDigits.charAt(b & 0x0f));
	}

	/**
	 * True only when the external storage state equals one specific string. An exception leaves
	 * mounted false.
	 */
	public static boolean a() {
		String tag = StringDecryptor._se_v1("").intern();
		boolean mounted = false;
		try {
			mounted = Environment.getExternalStorageState().equals(StringDecryptor._se_v1("").intern());
		} catch (Throwable th) {
			Logger.w(tag, StringDecryptor._se_v1("").intern() + th);
		}
		if (!mounted) {
			Logger.d(tag, StringDecryptor._se_v1("").intern());
		}
		return mounted;
	}

	/**
	 * True only when the theme has no title, is translucent, has no content overlay drawable and
	 * no cache-hint drawable, and uses a window background color equal to android's transparent
	 * color.
	 */
	public static boolean a(Activity activity) {
		String tag = StringDecryptor._se_v1("").intern();
		if (activity != null) {
			try {
				int[] attr = new int[]{android.R.attr.windowNoTitle, android.R.attr.windowContentOverlay, android.R.attr.windowBackground, android.R.attr.windowIsTranslucent, android.R.attr.colorBackgroundCacheHint};
				TypedArray array = activity.getTheme().obtainStyledAttributes(attr);
				boolean windowNoTitle = array.getBoolean(0, false);
				Drawable drawable1 = array.getDrawable(1);
				// When the attribute has no color, the default is Color.WHITE. White is not the
				// transparent color, so that case returns false.
				int windowBack = array.getColor(2, Color.WHITE);
				boolean windownAlpha = array.getBoolean(3, false);
				Drawable drawable2 = array.getDrawable(4);
				Logger.d(tag, StringDecryptor._se_v1("").intern() + windowNoTitle + StringDecryptor._se_v1("").intern() + drawable1 + StringDecryptor._se_v1("").intern() + windowBack + StringDecryptor._se_v1("").intern() + windownAlpha + StringDecryptor._se_v1("").intern() + drawable2);
				// The TypedArray is recycled after all five values are read and before the
				// decision, so it is not touched afterwards.
				array.recycle();

				if (windowNoTitle && windownAlpha && drawable1 == null && drawable2 == null) {
					int transparent = activity.getResources().getColor(android.R.color.transparent);
					if (windowBack == transparent) {
						Logger.d(tag, StringDecryptor._se_v1("").intern());
						return true;
					}
				}
			} catch (Throwable th) {
				Logger.w(tag, StringDecryptor._se_v1("").intern() + th.getMessage());
			}
		}
		return false;
	}

	/**
	 * 判断网络是否连通
	 */
	public static boolean a(Context context) {
		boolean isConnected = false;
		try {
			ConnectivityManager conn = (ConnectivityManager) context.getSystemService(StringDecryptor._se_v1("").intern());
			NetworkInfo info = conn.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				isConnected = true;
			}
		} catch (Throwable e) {
		}
		return isConnected;
	}

	/**
	 * First tries to resolve an explicit intent for clazz. If nothing resolves, it falls back to
	 * the manifest scan, which also accepts declared subclasses of clazz.
	 */
	public static boolean a(Context context, Class<?> clazz) {
		if (null != context) {
			try {
				boolean found = context.getPackageManager().resolveActivity(new Intent(context, clazz), 0) != null;
				if (!found) {
					found = a(context, context.getPackageName(), clazz) != null;
				}
				return found;
			} catch (Throwable t) {
				String str = StringDecryptor._se_v1("").intern() + t.getMessage();
				Logger.dd(StringDecryptor._se_v1("").intern(), str);
			}
		}
		return false;
	}

	/**
	 * Below Android M, the permission counts as granted.
	 */
	public static boolean a(Context context, String permission) {
		boolean hasPermission = false;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// On M and above, an app targeting below M has its result decided by the app-op
				// mode, and a permission with no app op counts as granted. An app targeting M or
				// above uses checkSelfPermission instead.
				if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
					String op = AppOpsManager.permissionToOp(permission);
					if (op != null) {
						int mode = ((AppOpsManager) context.getSystemService(StringDecryptor._se_v1("").intern()))
								.noteProxyOpNoThrow(op, context.getPackageName());
						hasPermission = (mode == AppOpsManager.MODE_ALLOWED);
					} else {
						hasPermission = true;
					}
				} else {
					hasPermission = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
				}
			} else {
				hasPermission = true;
			}
		} catch (Throwable th) {
			String str = StringDecryptor._se_v1("").intern() + th.getMessage();
			Logger.w(StringDecryptor._se_v1("").intern(), str);
		}
		return hasPermission;
	}

	/**
	 * An installed package returns true at once. Otherwise the result depends on whether uriNormal
	 * resolves to an activity, limited to packageName.
	 */
	public static boolean a(Context context, String packageName, String uriNormal) {
		if (c(context, packageName)) {
			return true;
		}
		String msg = StringDecryptor._se_v1("").intern() + packageName;
		Logger.d(StringDecryptor._se_v1("").intern(), msg);
		try {
			return b(context, packageName, uriNormal);
		} catch (Throwable th) {
		}
		return false;
	}

	/**
	 * Returns the application label, cached in field a. An empty result is not cached, so a failed
	 * lookup is tried again on the next call.
	 */
	public static String b(Context context) {
		if (!TextUtils.isEmpty(a)) {
			return a;
		}
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
			a = context.getPackageManager().getApplicationLabel(info).toString();
		} catch (Throwable th) {
		}
		return a;
	}

	/**
	 * Each byte becomes two characters, so the output is twice the input length. Null input gives
	 * "", whereas a(byte[]) gives null.
	 */
	public static String b(byte[] dataBytes) {
		if (dataBytes == null) {
			return "";
		}
		StringBuffer buffer = new StringBuffer(dataBytes.length * 2);
		for (byte it : dataBytes) {
			a(buffer, it);
		}
		return buffer.toString();
	}

	/**
	 * Cache for the application label filled by b(Context).
	 */
	private static String a = "";

	/**
	 * Collects the class names of receivers that resolve the intent. When receiverPermission is
	 * given, only receivers whose package holds that permission are kept. On failure the list is
	 * empty or partial, but never null.
	 */
	public static List<String> b(Context context, Intent intent, String receiverPermission) {
		List<String> receivers = new ArrayList<String>();
		try {
			List<ResolveInfo> resolveInfos = context.getPackageManager().queryBroadcastReceivers(intent, 0);
			PackageManager pm = context.getPackageManager();

			for (ResolveInfo info : resolveInfos) {
				ActivityInfo activityInfo = info.activityInfo;
				if (activityInfo == null) {
					continue;
				}
				String name = activityInfo.name;
				if (TextUtils.isEmpty(name)) {
					continue;
				}
				boolean granted = TextUtils.isEmpty(receiverPermission) ||
						pm.checkPermission(receiverPermission, info.activityInfo.packageName) == PackageManager.PERMISSION_GRANTED;
				if (granted) {
					receivers.add(name);
				}
			}
		} catch (Throwable th) {
		}
		return receivers;
	}

	/**
	 * Cache for the process name filled by c(Context).
	 */
	private static String b;

	/**
	 * Starts the app's launch intent from f, adding data as an extra only when data is non-empty.
	 * A missing launch intent simply skips the start.
	 */
	public static void b(Context context, String data) {
		try {
			Intent intent = f(context);
			if (null != intent) {
				if (!TextUtils.isEmpty(data)) {
					intent.putExtra(StringDecryptor._se_v1("").intern(), data);
				}
				context.startActivity(intent);
			}
		} catch (Throwable t) {
			String msg = StringDecryptor._se_v1("").intern() + t.getMessage();
			Logger.dd(StringDecryptor._se_v1("").intern(), msg);
		}
	}

	/**
	 * Turns JavaScript, DOM storage and zoom on. Turns file access and saving of form data and
	 * passwords off, and loads without the cache.
	 */
	public static void b(WebSettings settings) {
		settings.setAllowFileAccess(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName(StringDecryptor._se_v1("").intern());
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
	}

	/**
	 * 是否支持当前设备
	 */
	public static boolean b() {
		String nbTagStr = StringDecryptor._se_v1("").intern();
		try {
			String systemVersion = c();
			Logger.d(nbTagStr, StringDecryptor._se_v1("").intern() + systemVersion);
			if (!Build.MANUFACTURER.equalsIgnoreCase(StringDecryptor._se_v1("").intern()) && !systemVersion.startsWith(StringDecryptor._se_v1("").intern())) {
				String secVersion = e(StringDecryptor._se_v1("").intern());
				Logger.d(nbTagStr, StringDecryptor._se_v1("").intern() + secVersion);
				if (secVersion == null) {
					return false;
				} else if (TextUtils.isEmpty(secVersion.trim())) {
					return false;
				}
			}
			return true;
		} catch (Throwable th) {
		}
		return false;
	}

	/**
	 * Builds an intent from a fixed action plus the parsed URI, restricted to packageName when one
	 * is given. Returns whether any activity resolves it.
	 */
	public static boolean b(Context context, String packageName, String uriNormal) {
		try {
			if (TextUtils.isEmpty(uriNormal)) {
				return false;
			}
			String str = StringDecryptor._se_v1("").intern() + uriNormal;
			Logger.d(StringDecryptor._se_v1("").intern(), str);
			Intent vi = new Intent(StringDecryptor._se_v1("").intern(), Uri.parse(uriNormal));
			if (!TextUtils.isEmpty(packageName)) {
				vi.setPackage(packageName);
			}
			return context.getPackageManager().resolveActivity(vi, 0) != null;
		} catch (Throwable th) {
		}
		return false;
	}

	/**
	 * Trims the input and matches it against a pattern. Unlike c(String), errors here are
	 * swallowed and give false.
	 */
	public static boolean b(String pathTarget) {
		if (TextUtils.isEmpty(pathTarget)) {
			return false;
		}
		boolean tagVer = false;
		try {
			String trimTarget = pathTarget.trim();
			tagVer = trimTarget.matches(StringDecryptor._se_v1("").intern());
			if (!tagVer) {
				String str = StringDecryptor._se_v1("").intern() + trimTarget;
				Logger.w(StringDecryptor._se_v1("").intern(), str);
			}
		} catch (Throwable th) {
		}
		return tagVer;
	}

	/**
	 * Cache for the property value read by c().
	 */
	private static String e = "";

	/**
	 * Caches the property read through e(String). That method returns "" on failure, which is
	 * never cached, so the read repeats next time.
	 */
	private static String c() {
		if (!TextUtils.isEmpty(e)) {
			return e;
		}
		e = e(StringDecryptor._se_v1("").intern());
		return e;
	}

	/**
	 * Caches the process name from ProcessNameUtil. A null or empty result is looked up again on
	 * the next call.
	 */
	public static String c(Context context) {
		if (!TextUtils.isEmpty(b)) {
			return b;
		}
		try {
			b = ProcessNameUtil.getProcessName(JPushConstants.getAppContext(context));
		} catch (Throwable th) {
			String mStr3 = StringDecryptor._se_v1("").intern() + th.getMessage();
			Logger.ww(StringDecryptor._se_v1("").intern(), mStr3);
		}
		return b;
	}

	/**
	 * True when JCoreHelper returns package info for packageName with flags 0. An empty name gives
	 * false.
	 */
	public static boolean c(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		return JCoreHelper.getPackageInfo(context, packageName, 0) != null;
	}

	/**
	 * Same pattern test as b(String), but exceptions from matches propagate to the caller.
	 */
	public static boolean c(String pathTarget) {
		if (TextUtils.isEmpty(pathTarget)) {
			return false;
		}
		String trimTarget = pathTarget.trim();
		boolean tagVer = trimTarget.matches(StringDecryptor._se_v1("").intern());
		if (!tagVer) {
			String str = StringDecryptor._se_v1("").intern() + trimTarget;
			Logger.w(StringDecryptor._se_v1("").intern(), str);
		}
		return tagVer;
	}

	/**
	 * getBytes uses the platform default charset, so the hash of non-ASCII text depends on it.
	 * Null or empty input gives null.
	 */
	public static String d(String s) {
		if (s == null || "".equals(s)) {
			return null;
		}
		return a(s.getBytes());
	}

	/**
	 * From API 28, WebView needs a distinct data directory per process. Only processes whose name
	 * differs from the package name get a suffix, namely their own name.
	 */
	public static void d(Context context) {
		//WebView多进程隔离数据
		String tag = StringDecryptor._se_v1("").intern();
		try {
			if (Build.VERSION.SDK_INT >= 28) {
				String processName = c(context);
				String packageName = context.getPackageName();
				if (processName != null && packageName != null &&
						!packageName.equals(processName)) {
					// This call must come before the process first uses WebView. If it comes
					// later, the exception is caught and logged.
					WebView.setDataDirectorySuffix(processName);
					Logger.d(tag, StringDecryptor._se_v1("").intern() + processName);
				}
			}
		} catch (Throwable e) {
			Logger.e(tag, StringDecryptor._se_v1("").intern() + e);
		}
	}

	/**
	 * Resolves an intent made from the action plus the package name as a category. Only a null
	 * resolution gives false, and an exception falls through to true.
	 */
	public static boolean d(Context context, String action) {
		try {
			PackageManager pkgManager = context.getPackageManager();
			Intent intent = new Intent(action);
			intent.addCategory(context.getPackageName());
			ResolveInfo info = pkgManager.resolveActivity(intent, 0);
			if (info == null) {
				return false;
			}
		} catch (Throwable th) {
			String msg = StringDecryptor._se_v1("").intern() + th.getMessage();
			Logger.dd(StringDecryptor._se_v1("").intern(), msg);
		}

		return true;
	}

	/**
	 * Joins this app's package name and componentName with a separator from StringDecryptor.
	 */
	public static String e(Context context, String componentName) {
		return context.getPackageName() + StringDecryptor._se_v1("").intern() + componentName;
	}

	/**
	 * Reflectively calls a static String-to-String method named by StringDecryptor, passing key.
	 * It gives "" on failure, and null if the method itself returns null.
	 */
	private static String e(String key) {
		String tag = StringDecryptor._se_v1("").intern();
		try {
			Class[] typeArgs = new Class[1];
			typeArgs[0] = String.class;
			Object[] valueArgs = new Object[1];
			valueArgs[0] = key;
			Class classType = Class.forName(StringDecryptor._se_v1("").intern());
			Method method = classType.getDeclaredMethod(StringDecryptor._se_v1("").intern(), typeArgs);
			String value = (String) method.invoke(classType, valueArgs);
			Logger.i(tag, StringDecryptor._se_v1("").intern() + key + StringDecryptor._se_v1("").intern() + value);
			return value;
		} catch (Throwable th) {
			String msg = StringDecryptor._se_v1("").intern() + key + StringDecryptor._se_v1("").intern() + th.getMessage();
			Logger.e(tag, msg);
		}
		return "";
	}

	/**
	 * Same as b(Context,String) without an extra.
	 */
	public static void e(Context context) {
		b(context, null);
	}

	/**
	 * Returns this package's launch intent with FLAG_ACTIVITY_NEW_TASK, which lets the intent
	 * start from a non-Activity context. Null when the package name is empty or no launch activity
	 * exists.
	 */
	public static Intent f(Context context) {
		String tag = StringDecryptor._se_v1("").intern();
		Intent intent = null;
		try {
			PackageManager pkgManager = context.getPackageManager();
			String packageName = context.getApplicationContext().getPackageName();
			//应用程序包名为空
			if (TextUtils.isEmpty(packageName)) {
				Logger.ww(tag, StringDecryptor._se_v1("").intern());
				return null;
			}
			intent = pkgManager.getLaunchIntentForPackage(packageName);
			if (intent == null) {
				Logger.ww(tag, StringDecryptor._se_v1("").intern());
				return null;
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} catch (Throwable th) {
			Logger.w(tag, StringDecryptor._se_v1("").intern() + th.getMessage());
		}
		return intent;
	}

	/**
	 * The first three checks only log. Only h(context) and a configured message receiver class
	 * decide the result.
	 */
	public static boolean g(Context context) {
		String message = StringDecryptor._se_v1("").intern();
		String tag = StringDecryptor._se_v1("").intern();
		Logger.dd(tag, message);
		if (!a(context, PushActivity.class)) {
			//未找到已注册的PushActivity
			Logger.ww(tag, StringDecryptor._se_v1("").intern() + PushActivity.class.getCanonicalName());
			Logger.ww(tag, StringDecryptor._se_v1("").intern());
		}
		if (!a(context, PopWinActivity.class)) {
			//未找到已注册的PopWinActivity
			Logger.ww(tag, StringDecryptor._se_v1("").intern() + PopWinActivity.class.getCanonicalName());
			Logger.ww(tag, StringDecryptor._se_v1("").intern());
		}
		if (!d(context, StringDecryptor._se_v1("").intern())) {
			//没有Activity能响应该action
			Logger.w(tag, StringDecryptor._se_v1("").intern());
		}
		if (!h(context)) {
			return false;
		}

		if (TextUtils.isEmpty(JPushConstants.getMessageReceiverClass(context))) {
			//未配置消息接收类
			Logger.ke(tag, StringDecryptor._se_v1("").intern());
			return false;
		}
		return true;
	}

	/**
	 * 检查JNotifyActivity配置
	 */
	public static boolean h(Context context) {
		String tag = StringDecryptor._se_v1("").intern();
		if (context == null) {
			return false;
		}
		try {
			String pkgName = context.getPackageName();
			PackageManager manager = context.getPackageManager();
			ResolveInfo info = manager.resolveActivity(
					new Intent(context, JNotifyActivity.class), 0);
			ComponentInfo componentInfo = info == null ? null : a(context,
					pkgName, JNotifyActivity.class);
			if (info == null || componentInfo == null) {
				Logger.ke(tag, StringDecryptor._se_v1("").intern() + JNotifyActivity.class.getCanonicalName() + StringDecryptor._se_v1("").intern());
				return false;
			}
			// For example, core version 335 with SDK code 483 fails. Core 336 or SDK code 482
			// passes this check.
			if (JCoreHelper.getJCoreSDKVersionInt() < 336 && JPushConstants.SDK_VERSION_CODE >= 483) {
				Logger.ke(tag, StringDecryptor._se_v1("").intern() + JPushConstants.SDK_VERSION_CODE + StringDecryptor._se_v1("").intern());
				return false;
			}
			int theme = info.activityInfo.theme;
			Resources resources = context.getResources();
			String rClassName = StringDecryptor._se_v1("").intern();
			// Looks the theme up by name in this package. The activity's declared theme id must
			// equal it exactly.
			int systemTheme = resources.getIdentifier(rClassName, StringDecryptor._se_v1("").intern(), pkgName);
			if (theme != systemTheme) {
				//JNotifyActivity的主题与期望的主题资源不一致
				Logger.ke(tag, StringDecryptor._se_v1("").intern());
				return false;
			}

			Intent intent = new Intent();
			intent.setAction(StringDecryptor._se_v1("").intern());
			intent.addCategory(StringDecryptor._se_v1("").intern());
			intent.addCategory(context.getPackageName());
			ResolveInfo resolveInfo = manager.resolveActivity(intent, 0);
			if (resolveInfo == null) {
				//没有Activity响应该intent
				Logger.ke(tag, StringDecryptor._se_v1("").intern());
				Logger.ke(tag, StringDecryptor._se_v1("").intern());
				Logger.ke(tag, StringDecryptor._se_v1("").intern());
				Logger.ke(tag, StringDecryptor._se_v1("").intern());
				return false;
			}
			return true;
		} catch (Throwable e) {
			Logger.kd(tag, StringDecryptor._se_v1("").intern() + e.getMessage());
		}
		return false;
	}

	/**
	 * The result depends only on the shared flag JPushConstants.isForeGround being 0.
	 */
	public static boolean i(Context context) {
		return JPushConstants.isForeGround == 0;
	}

	/**
	 * 找到顶层的activity
	 */
	public static Activity j(Context context) {
		String nbTagStr = StringDecryptor._se_v1("").intern();
		if (context != null) {
			try {
				Class<?> activityThreadClz = Class.forName(StringDecryptor._se_v1("").intern());
				Method currentMethod = activityThreadClz.getMethod(StringDecryptor._se_v1("").intern());
				Object activityThread = currentMethod.invoke(null);
				Field activitiesField = activityThreadClz.getDeclaredField(StringDecryptor._se_v1("").intern());
				activitiesField.setAccessible(true);
				Map activities = (Map) activitiesField.get(activityThread);
				if (activities == null) {
					Logger.w(nbTagStr, StringDecryptor._se_v1("").intern());
					return null;
				}
				for (Object activityRecord : activities.values()) {
					Class<?> activityRecordClz = activityRecord.getClass();
					Field pausedField = activityRecordClz.getDeclaredField(StringDecryptor._se_v1("").intern());
					pausedField.setAccessible(true);
					if (!pausedField.getBoolean(activityRecord)) {
						Field activityField = activityRecordClz.getDeclaredField(StringDecryptor._se_v1("").intern());
						activityField.setAccessible(true);
						Activity activity = (Activity) activityField.get(activityRecord);
						// The search stops at the first unpaused record. A null activity, or one
						// from another package, returns null without checking further records.
						if (activity == null) {
							Logger.w(nbTagStr, StringDecryptor._se_v1("").intern());
							return null;
						}
						if (!activity.getPackageName().equals(context.getPackageName())) {
							Logger.w(nbTagStr, StringDecryptor._se_v1("").intern() + activity.getPackageName() + StringDecryptor._se_v1("").intern() + context.getPackageName());
							return null;
						} else {
							Logger.d(nbTagStr, StringDecryptor._se_v1("").intern() + activity.getLocalClassName());
							return activity;
						}
					}
				}
			} catch (Throwable th) {
				Logger.w(nbTagStr, StringDecryptor._se_v1("").intern() + th.getMessage());
			}
		}
		return null;
	}
}
