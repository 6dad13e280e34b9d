/*
 * Picks the freshest cached location among three providers, but only after canLocate confirms a
 * permission, the background-location setting, a stored preference flag and an enabled provider.
 * lastLocateTime is static and shared by every caller. It throttles background lookups to one per
 * 30 seconds; foreground calls skip the throttle but still reset the timestamp.
 */
package cn.jpush.android.dispatch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.cache.PreferenceCache;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushConstants;

public class LocationHelper {
	/**
	 * Wall-clock milliseconds of the last lookup that passed the checks; it starts at 0, so the
	 * first background call is never throttled.
	 */
	private static long lastLocateTime = 0;

	@SuppressLint("MissingPermission")
	public static Location getLastLocation(Context context, LocationManager locationManager, boolean isBackground) {
		// Example: a background call 20000 ms after the previous lookup gives false and returns
		// null, while one at 30000 ms or later proceeds.
		boolean gotInInterval = !isBackground || (System.currentTimeMillis() - lastLocateTime >= 30000);

		Location location = null;

		// Only looks up locations while gotInInterval holds
		if (locationManager == null || !canLocate(context, locationManager) || !gotInInterval) {
			return location;
		}
		// Stamped before the providers are read, so the interval counts from this attempt even if
		// every cache turns out empty.
		lastLocateTime = System.currentTimeMillis();

		Location gpsCache = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location networkCache = locationManager.getLastKnownLocation("");
		Location passiveCache = locationManager.getLastKnownLocation(StringResolver._se_v1("").intern());

		Logger.v(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + gpsCache);
		Logger.v(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + networkCache);
		Logger.v(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + passiveCache);
		//再依据时间进行选择
		long gpsTime = gpsCache == null ? 0 : gpsCache.getTime();
		long networkTime = networkCache == null ? 0 : networkCache.getTime();
		long passiveTime = passiveCache == null ? 0 : passiveCache.getTime();
		// A missing fix counts as time 0, and ties fall to the later branch. With gps at 5000, no
		// network fix and passive at 5000, gps beats network but not passive, so passiveCache is
		// returned. If all three are null, the result is null.
		if (gpsTime > networkTime) {
			if (gpsTime > passiveTime) {
				location = gpsCache;
			} else {
				location = passiveCache;
			}
		} else {
			if (networkTime > passiveTime) {
				location = networkCache;
			} else {
				location = passiveCache;
			}
		}

		return location;
	}

	/**
	 * Checks run in order and stop at the first failure. The result is true only when one of the
	 * three queried providers reports enabled. A null manager gives false, and so does an
	 * exception while querying, after it is logged.
	 */
	public static boolean canLocate(Context context, LocationManager locationManager) {
		boolean permissionGranted = cn.jpush.android.ac.a_2.a(context, StringResolver._se_v1("").intern());
		String tag = StringResolver._se_v1("").intern();
		if (!permissionGranted) {
			Logger.w(tag, StringResolver._se_v1("").intern());
			Logger.dd(tag, StringResolver._se_v1("").intern());
			return false;
		}

		if (!JPushConstants.canGetLbsInBackGround(context)) {
			Logger.ww(tag, StringResolver._se_v1("").intern());
			return false;
		}

		if (!PreferenceCache.getBooleanValue4(context)) {
			Logger.ww(tag, StringResolver._se_v1("").intern());
			return false;
		}

		if (locationManager != null) {
			try {
				if (locationManager.isProviderEnabled(StringResolver._se_v1("").intern())
						|| locationManager.isProviderEnabled(StringResolver._se_v1("").intern())
						|| locationManager.isProviderEnabled(StringResolver._se_v1("").intern())) {
					return true;
				} else {
					return false;
				}
			} catch (SecurityException e) {
				Logger.ww(tag, StringResolver._se_v1("").intern());
			} catch (IllegalArgumentException ex) {
				Logger.ww(tag, StringResolver._se_v1("").intern());
			} catch (Throwable t) {
				Logger.ww(tag, StringResolver._se_v1("").intern() + t);
			}
		}

		return false;
	}

}
