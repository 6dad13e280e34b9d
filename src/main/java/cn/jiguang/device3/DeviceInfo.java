/*
 * Gathers device, build and app properties into public fields once per process and turns them into
 * a JSONObject. getInstance builds the single instance under a lock, and the constructor's
 * populate fills the fields, reading each rule-gated value only when RuleManager allows its
 * numeric id. toJson copies the fields out, and getAppVersion keeps the version name in a static
 * cache shared across calls.
 */
package cn.jiguang.device3;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.action4.ActionDispatcher;
import cn.jiguang.info.DeviceInfoReader;
import cn.jiguang.internal.JConstants;
import cn.jiguang.log3.Logger2;
import cn.jiguang.rule.RuleManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Collects device and app properties once and exposes them as JSON.
 */
public class DeviceInfo {

	public String osVersion;

	public String model;

	public String deviceId;

	public String device;

	public String manufacturer;

	public String brand;

	public String macAddress;

	public String serial;
	public String androidId;

	public String product;

	public String fingerprint;

	public String appVersion;

	public String netType;

	public int rooted;
	public String ipAddress;
	public String advertisingId;

	public String sdkVersion;
	public String targetSdkVersion;

	/**
	 * Volatile, so a thread that sees a non-null value outside the lock also sees the fields
	 * populate wrote.
	 */
	private static volatile DeviceInfo instance = null;
	private static final Object lock = new Object();
	/**
	 * Stays null after a failed lookup, so the next getAppVersion call tries again.
	 */
	private static String versionName;
	private transient AtomicBoolean initialized = new AtomicBoolean(false);

	private DeviceInfo(Context context) {
		populate(context);
	}

	/**
	 * Only the first call's context is used; later contexts are ignored once the instance exists.
	 * If that first context is null, populate returns early and the cached instance keeps every
	 * field at its default.
	 */
	public static DeviceInfo getInstance(Context context) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new DeviceInfo(context);
				}
			}
		}
		return instance;
	}
	
	private String trimOrNull(String input) {
		return input == null ? null : input.trim();
	}

	private void populate(Context context) {
		// The flag is set only on the last line, so an exception partway through leaves it false.
		// The constructor then throws, and instance stays null.
		if (initialized.get() || context == null) {
			return;
		}
		osVersion = trimOrNull(Build.VERSION.RELEASE) + StringResolver._se_v1("").intern() + Build.VERSION.SDK_INT;
		// Each gated field stays null unless checkAllowed returns true for its id, and toJson then
		// leaves that key out.
		if (RuleManager.getInstance().checkAllowed(2009)) {
			model = trimOrNull(Build.MODEL);
		}
		if (RuleManager.getInstance().checkAllowed(2001)) {
			deviceId = cn.jiguang.device.DeviceInfo.reflectStaticString(context, StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
		}
		if (RuleManager.getInstance().checkAllowed(2008)) {
			manufacturer = trimOrNull(Build.MANUFACTURER);
		}
		if (RuleManager.getInstance().checkAllowed(2002)) {
			brand = trimOrNull(Build.BRAND);
		}
		if (RuleManager.getInstance().checkAllowed(2012)) {
			macAddress = cn.jiguang.device.DeviceInfo.getScreenResolution(context);
		}
        if (RuleManager.getInstance().checkAllowed(2000)) {
            androidId = cn.jiguang.device.DeviceInfo.getAndroidId(context);
        }
		// The resolved default remains unless JConstants.isAndroidQ returns false and rule 2013 is
		// allowed, in which case Build.SERIAL replaces it.
		serial = StringResolver._se_v1("").intern();
		if (!JConstants.isAndroidQ(context, false, StringResolver._se_v1("").intern())) {
			if (RuleManager.getInstance().checkAllowed(2013)) {
				serial = Build.SERIAL;
			}
		}
		device = trimOrNull(Build.DEVICE);
		product = trimOrNull(Build.PRODUCT);
		fingerprint = trimOrNull(Build.FINGERPRINT);
		appVersion = getAppVersion(context);
		netType = DeviceInfoReader.getPackageName(context);
		rooted = cn.jiguang.device.DeviceInfo.isSystemApp(context) ? 1 : 0;
		ipAddress = cn.jiguang.device.DeviceInfo.getSubscriberId2(context, "");
		// Only a String result is stored; any other result or null leaves advertisingId null.
		Object advertisingIdObj = ActionDispatcher.dispatch(context, StringResolver._se_v1("").intern(), null, null);
		if (advertisingIdObj instanceof String) {
			advertisingId = (String) advertisingIdObj;
		}
		sdkVersion = "" + Build.VERSION.SDK_INT;
		targetSdkVersion = "" + context.getApplicationInfo().targetSdkVersion;

		initialized.set(true);
	}

	// Cached app version name, cut to at most 30 bytes
	private static String getAppVersion(Context context) {
		String failMsg = StringResolver._se_v1("").intern();
		String TAG = StringResolver._se_v1("").intern();
		if (versionName == null) {
			try {
				PackageInfo packageInfo = cn.jiguang.device.DeviceInfo.getPackageInfo2(context, 0);
				if (packageInfo != null) {
					String name = packageInfo.versionName;
					// Cuts by bytes, not characters: a 35-byte name keeps bytes 0 to 29, while a
					// 12-byte name is returned as is. A null versionName throws here, is caught
					// and logged, and the cache stays null.
					byte[] bytes = name.getBytes(StringResolver._se_v1("").intern());
					versionName = bytes.length > 30 ? new String(bytes, 0, 30) : name;
				} else {
					Logger2.debugPlain(TAG, failMsg);
				}
			} catch (Throwable e) {
				Logger2.debugPlain(TAG, failMsg);
			}
		}
		// Callers get an empty string rather than null when no version could be read.
		return versionName == null ? "" : versionName;
	}

	/**
	 * On Android's org.json, putting a null value removes the key, so null fields are simply
	 * absent. Any exception stops the copying, and the keys added so far are returned.
	 */
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(StringResolver._se_v1("").intern(), osVersion);
			jsonObject.put(StringResolver._se_v1("").intern(), model);
			jsonObject.put(StringResolver._se_v1("").intern(), deviceId);
			jsonObject.put(StringResolver._se_v1("").intern(), manufacturer);
			jsonObject.put(StringResolver._se_v1("").intern(), brand);
			jsonObject.put(StringResolver._se_v1("").intern(), macAddress);
			jsonObject.put(StringResolver._se_v1("").intern(), androidId);
			jsonObject.put(StringResolver._se_v1("").intern(), serial);
			jsonObject.put(StringResolver._se_v1("").intern(), device);
			jsonObject.put(StringResolver._se_v1("").intern(), product);
			jsonObject.put(StringResolver._se_v1("").intern(), fingerprint);
			jsonObject.put(StringResolver._se_v1("").intern(), appVersion);
			jsonObject.put(StringResolver._se_v1("").intern(), netType);
			jsonObject.put(StringResolver._se_v1("").intern(), rooted);
			jsonObject.put(StringResolver._se_v1("").intern(), ipAddress);
			jsonObject.put(StringResolver._se_v1("").intern(), advertisingId);
			jsonObject.put(StringResolver._se_v1("").intern(), sdkVersion);
			jsonObject.put(StringResolver._se_v1("").intern(), targetSdkVersion);
		} catch (Throwable t) {

		}
		return jsonObject;
	}
}
