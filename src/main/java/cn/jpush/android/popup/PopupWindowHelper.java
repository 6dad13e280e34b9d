/*
 * Shows a controller's web view as an overlay window through the system WindowManager, then
 * removes it later. show gets the WindowManager and records an Activity context's canonical class
 * name as owner. It builds layout params from the controller's WindowLayoutConfig, adds the view
 * and sets the attached flag. isShowing needs both a shown view and that flag, and dismiss removes
 * the view only in that state before destroying the controller. The windowManager, attached and
 * ownerActivity fields carry state from show to later calls, so dismiss removes nothing unless
 * show succeeded first.
 */
package cn.jpush.android.popup;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.helper.Logger;
import cn.jpush.android.window.WindowLayoutConfig;

public class PopupWindowHelper {
   private WindowManager windowManager;
   private boolean attached = false;
   private String ownerActivity = "";

   public static int getStatusBarHeight(Context context) {
      String tag = StringResolver._se_v1("").intern();
      // Fallback when the context is null or the lookup throws; any Throwable is logged and
      // swallowed.
      int height = 48;
      if (context != null) {
         try {
            // Resolves a dimension resource by name through getIdentifier, then reads its size in
            // pixels.
            height = context.getResources().getDimensionPixelSize(context.getResources().getIdentifier(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern()));
         } catch (Throwable e) {
            Logger.w(tag, StringResolver._se_v1("").intern() + e.getMessage());
         }
      }

      Logger.d(tag, StringResolver._se_v1("").intern() + height);
      return height;
   }

   private WindowManager.LayoutParams createLayoutParams(Context context, WindowLayoutConfig config) {
      // Returns null when either argument is null or construction throws, and show treats null as
      // failure.
      if (config != null && context != null) {
         try {
            // extra flags: alt-focusable IM, not touch modal, not focusable; translucent format
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(config.getWidth(), config.getHeight(), 1003, config.getFlags() | 131072 | 32 | 8, -3);
            params.x = 0;
            // The vertical offset equals the status bar height, which is 48 pixels if it can't be
            // read.
            params.y = getStatusBarHeight(context);
            params.dimAmount = 0.3F;
            params.gravity = config.getGravity();
            params.windowAnimations = 0;
            return params;
         } catch (Throwable e) {
            String message = StringResolver._se_v1("").intern() + e.getMessage();
            Logger.w(StringResolver._se_v1("").intern(), message);
         }
      }

      return null;
   }

   private WindowManager getWindowManager(Context context) {
      if (context == null) {
         Logger.w(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
         return null;
      } else {
         // The cast result may be null, which show checks and turns into a false return.
         return (WindowManager)context.getSystemService(StringResolver._se_v1("").intern());
      }
   }

   public boolean show(Context context, WebViewController controller) {
      String tag = StringResolver._se_v1("").intern();

      boolean result;
      try {
         // Resetting first means a failed show leaves no owner from an earlier call.
         this.ownerActivity = "";
         WindowLayoutConfig config = controller.getConfig();
         View view = controller.getWebView();
         if (view == null) {
            Logger.w(tag, StringResolver._se_v1("").intern());
            return false;
         }

         // The manager comes from the caller's context before an Activity is swapped for its
         // application context.
         this.windowManager = this.getWindowManager(context);
         if (context instanceof Activity) {
            this.ownerActivity = context.getClass().getCanonicalName();
            // From here the application context is used for the layout params and for
            // controller.show.
            context = context.getApplicationContext();
         }

         if (this.windowManager == null) {
            Logger.w(tag, StringResolver._se_v1("").intern());
            return false;
         }

         WindowManager.LayoutParams params = this.createLayoutParams(context, config);
         if (params != null) {
            this.windowManager.addView(view, params);
            controller.show(context);
            // Set only after both addView and controller.show return without throwing.
            this.attached = true;
            result = true;
            return result;
         }

         Logger.w(tag, StringResolver._se_v1("").intern());
      } catch (Throwable e) {
         Logger.w(tag, StringResolver._se_v1("").intern() + e.getMessage());
         return false;
      }

      result = false;
      return result;
   }

   public boolean isShowing(WebViewController controller) {
      boolean showing = false;
      if (controller != null && controller.getWebView() != null) {
         boolean shown = controller.getWebView().isShown();
         String message = StringResolver._se_v1("").intern() + shown + StringResolver._se_v1("").intern() + this.attached;
         Logger.d(StringResolver._se_v1("").intern(), message);
         // Both must hold, so a view that is visible but not marked attached, or attached but
         // hidden, counts as not showing.
         if (shown && this.attached) {
            showing = true;
         }
      }

      return showing;
   }

   public boolean isOwnedBy(String activityName) {
      String message = StringResolver._se_v1("").intern() + this.ownerActivity + StringResolver._se_v1("").intern() + activityName;
      Logger.d(StringResolver._se_v1("").intern(), message);
      // After dismiss, a failed show or a show from a non-Activity context the owner is "", so
      // only an empty name matches then; null never does.
      return TextUtils.equals(activityName, this.ownerActivity);
   }

   public void dismiss(Context context, WebViewController controller) {
      String tag = StringResolver._se_v1("").intern();

      try {
         if (controller == null || context == null) {
            Logger.w(tag, StringResolver._se_v1("").intern() + controller);
            return;
         }

         View view = controller.getWebView();
         if (view != null) {
            // Removal is skipped unless isShowing is true, but controller.destroy still runs
            // whenever the view exists.
            if (this.windowManager != null && this.isShowing(controller)) {
               this.windowManager.removeViewImmediate(view);
               this.attached = false;
               Logger.d(tag, StringResolver._se_v1("").intern());
            }

            controller.destroy();
         }

         // Cleared even when there was no view, though not on the early return for a null
         // controller or context.
         this.ownerActivity = "";
      } catch (Throwable e) {
         Logger.w(tag, StringResolver._se_v1("").intern() + e.getMessage());
      }
   }

   public boolean hasView(WebViewController controller) {
      // Checks only that a view exists, not that it was added or is visible as isShowing does.
      return controller != null && controller.getWebView() != null;
   }
}
