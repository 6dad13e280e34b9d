/*
 * Receives the result of the ZXManager.getZXID request made by ZxidHelper.requestZxid. A failure
 * is only logged through Logger2.debug. A success is logged, and its value and expiry time are
 * saved to private shared preferences.
 */
package com.alrevo.captcha;

import android.content.Context;
import android.content.SharedPreferences;

import apkmanager.stringen.v1.Hfb866664;

import com.zx.sdk.api.ZXID;
import com.zx.sdk.api.ZXIDListener;

public final class ZxidCallback implements ZXIDListener {
   final Context context;

   ZxidCallback(Context context) {
      this.context = context;
   }

   public final void onFailed(int errCode, String errInfo) {
      Logger2 logger = Logger2.INSTANCE;
      String text = Hfb866664._se_v1("").intern() + errCode + Hfb866664._se_v1("").intern() + errInfo;
      logger.debug(Hfb866664._se_v1("").intern(), text);
   }

   public final void onSuccess(ZXID zxid) {
      Logger2 logger = Logger2.INSTANCE;
      String text = Hfb866664._se_v1("").intern() + zxid.getValue();
      logger.debug(Hfb866664._se_v1("").intern(), text);

      try {
         SharedPreferences.Editor editor = this.context.getSharedPreferences(Hfb866664._se_v1("").intern(), 0).edit();
         editor.putLong(Hfb866664._se_v1("").intern(), zxid.getExpiredTime());
         editor.putString(Hfb866664._se_v1("").intern(), zxid.getValue());
         // apply updates the in-memory preferences at once and writes them to disk in the
         // background.
         editor.apply();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
