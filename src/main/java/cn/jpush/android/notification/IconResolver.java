/*
 * Finds a drawable resource id for notifications by looking up a named resource of a given type in
 * the app's own package. If no such resource exists, it falls back to the application's icon from
 * PackageManager.
 */
package cn.jpush.android.notification;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.helper.Logger;

public class IconResolver {

	public static int getIconResId(Context context) {
		String TAG = StringResolver._se_v1("").intern();
		Resources resources = context.getResources();

		String resName = StringResolver._se_v1("").intern();
		String type = StringResolver._se_v1("").intern();

		String pkg = context.getPackageName();
		int resId = resources.getIdentifier(resName, type, pkg);

		// fall back to the application icon
		if (resId == 0) {
			// getIdentifier returns 0 when nothing matches. If this fallback lookup throws, the
			// error is logged and 0 is returned.
			try {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
						context.getPackageName(), 0);
				resId = ai.icon;
				Logger.i(TAG, StringResolver._se_v1("").intern());
			} catch (Throwable e) {
				Logger.ee(TAG, StringResolver._se_v1("").intern(), e);
			}
		}

		return resId;
	}

}
