/*
 * Returns a cached ZXID from shared preferences. When the ZX SDK class is present and no id is
 * cached or the cached one is close to expiry, it also starts the SDK to fetch a new one. Fetching
 * goes through initSdk, which configures ZXManager and checks permission without a dialog.
 * requestZxid asks for the id only on authorization, and ZxidCallback stores the result.
 */
package com.alrevo.captcha;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import apkmanager.stringen.v1.Hfb866664;

import com.zx.sdk.api.PermissionCallback;
import com.zx.sdk.api.ZXManager;


public final class ZxidHelper {
   public static final ZxidHelper INSTANCE = new ZxidHelper();

   private ZxidHelper() {
   }

   public static String getCachedZxid(Context context) {
      // Returned when there is no usable cached id, when the SDK class is missing or when anything
      // throws.
      String result = Hfb866664._se_v1("").intern();
      try {
         if (isSdkAvailable()) {
            SharedPreferences prefs = context.getSharedPreferences(Hfb866664._se_v1("").intern(), 0);
            String zxid = prefs.getString(Hfb866664._se_v1("").intern(), null);
            long expiredTime = prefs.getLong(Hfb866664._se_v1("").intern(), 0L);
            if (zxid != null && !StringUtils.isBlank(zxid) && expiredTime > 0L) {
               // Refresh in the background when the cached id expires within a day.
               if (expiredTime - System.currentTimeMillis() < 86400000L) {
                  initSdk(context);
               }
               // The cached id is returned even while a refresh is starting, including when
               // expiredTime has already passed; with expiry one hour ahead, 3600000 < 86400000,
               // so initSdk runs and the old id is returned.
               return zxid;
            }
            initSdk(context);
         }
         return result;
      } catch (Exception e) {
         e.printStackTrace();
         return result;
      }
   }

   private static boolean isSdkAvailable() {
      boolean available;
      try {
         Class.forName(Hfb866664._se_v1("").intern());
      } catch (Exception e) {
         return false;
      }

      available = true;
      return available;
   }

   public static final void requestZxid(final Context context) {
      ZXManager.getZXID(new ZxidCallback(context));
   }

   private static final void initSdk(final Context context) {
      ZXManager.init(context);
      ZXManager.setDebug(false);
      ZXManager.setEnable(true);
      ZXManager.allowPermissionDialog(false);
      // The cast requires context to be an Activity; any other Context throws ClassCastException,
      // which getCachedZxid catches.
      ZXManager.checkPermission((Activity)context, new PermissionCallback() {
         public final void onAuthorized() {
            Logger2.debug(Hfb866664._se_v1("").intern(), Hfb866664._se_v1("").intern());
            ZxidHelper helper = ZxidHelper.INSTANCE;
            ZxidHelper.requestZxid(context);
         }

         public final void onUnauthorized() {
            Logger2.debug(Hfb866664._se_v1("").intern(), Hfb866664._se_v1("").intern());
         }
      });
   }
}
