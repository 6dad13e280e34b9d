package com.alrevo.captcha;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebView;

import apkmanager.stringen.v1.StringResolver;

import com.alrevo.captcha.views.BOCWebView;

/**
 * State, session and listeners of one captcha verification.
 */
public final class CaptchaTask {
   public static final CaptchaTask.ConstructorMarker MARKER = new CaptchaTask.ConstructorMarker((byte) 0);
   public int state;
   public CaptchaController session;
   public BOCaptchaClient.OnSuccessListener successListener;
   public BOCaptchaClient.OnFailureListener failureListener;
   public BOCaptchaClient.OnWebViewShowListener webViewShowListener;
   public final Context context;
   final CaptchaConfig flow;
   public Phase.Status status;
   public Phase phase;

   public CaptchaTask(Context context, CaptchaConfig flow) {
      x2.c_2.d(context, StringResolver._se_v1("").intern());
      x2.c_2.d(flow, StringResolver._se_v1("").intern());
      this.context = context;
      this.flow = flow;
      this.status = Phase.Status.NONE;
      this.phase = Phase.FLOWING;
   }

   public static final BOCaptchaClient.OnWebViewShowListener accessWebViewShowListener(CaptchaTask task) {
      return task.webViewShowListener;
   }

   public static final BOCaptchaClient.OnFailureListener accessFailureListener(CaptchaTask task) {
      return task.failureListener;
   }

   public static final BOCaptchaClient.OnSuccessListener accessSuccessListener(CaptchaTask task) {
      return task.successListener;
   }

   public final void initSession(Context context, CaptchaConfig config, CaptchaCallback callback) {
      x2.c_2.d(context, StringResolver._se_v1("").intern());
      x2.c_2.d(config, StringResolver._se_v1("").intern());
      x2.c_2.d(callback,
              StringResolver._se_v1("")
              .intern());
      CaptchaController controller = session;
      if (controller != null) {
         controller.prepare(context, config, callback);
      }
   }

   public final void setStatus(Phase.Status status) {
      x2.c_2.d(status, StringResolver._se_v1("").intern());
      this.status = status;
   }

   public final void setPhase(Phase phase) {
      x2.c_2.d(phase, StringResolver._se_v1("").intern());
      this.phase = phase;
   }

   public final void notifyFailure(String message) {
      x2.c_2.d(message, StringResolver._se_v1("").intern());
      try {
         Logger logger = Logger.INSTANCE;
         Logger.debug(StringResolver._se_v1("")
                 .intern().concat(String.valueOf(message)));
         if (isCancelled()) {
            return;
         }
         if (!x2.c_2.a(Looper.getMainLooper(), Looper.myLooper())) {
            Context context = this.context;
            if (context == null) {
               throw new NullPointerException(StringResolver._se_v1("")
                       .intern());
            }
            ((Activity) context).runOnUiThread(new Runnable() {
               @Override
               public final void run() {
                  BOCaptchaClient.OnFailureListener listener = CaptchaTask.accessFailureListener(CaptchaTask.this);
                  if (listener != null) {
                     listener.onFailure(message);
                  }
               }
            });
         } else {
            BOCaptchaClient.OnFailureListener listener = this.failureListener;
            if (listener != null) {
               listener.onFailure(message);
            }
         }
         phase = Phase.CANCEL;
         return;
      } catch (Exception e) {
         e.printStackTrace();
         return;
      }
   }

   public final boolean isCancelled() {
      return phase == Phase.CANCEL;
   }

   public final void notifyWebViewShow() {
      CaptchaController controller = session;
      if (controller != null) {
         WebView webView = controller.webView;
         if (webView != null) {
            int sdkInt = Build.VERSION.SDK_INT;
            String script = StringResolver._se_v1("")
                    .intern();
            if (sdkInt >= 19) {
               if (webView != null) {
                  webView.evaluateJavascript(script, CaptchaController.EvaluateCallback.INSTANCE);
               }
            } else if (webView != null) {
               webView.loadUrl(script);
            }
         }
      }
      try {
         Logger.debug(StringResolver._se_v1("")
                 .intern());
         if (!isCancelled()) {
            if (!x2.c_2.a(Looper.getMainLooper(), Looper.myLooper())) {
               Context context = this.context;
               if (context == null) {
                  throw new NullPointerException(StringResolver._se_v1("")
                          .intern());
               }
               ((Activity) context).runOnUiThread(new Runnable() {
                  @Override
                  public final void run() {
                     BOCaptchaClient.OnWebViewShowListener listener = CaptchaTask.accessWebViewShowListener(CaptchaTask.this);
                     if (listener != null) {
                        listener.onWebViewShow();
                     }
                  }
               });
               return;
            }
            BOCaptchaClient.OnWebViewShowListener listener = this.webViewShowListener;
            if (listener != null) {
               listener.onWebViewShow();
            }
            return;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final void showSession(Context context, CaptchaConfig config, CaptchaCallback callback) {
      String observableName = StringResolver._se_v1("").intern();
      String contextName = StringResolver._se_v1("").intern();
      x2.c_2.d(context, contextName);
      String configName = StringResolver._se_v1("").intern();
      x2.c_2.d(config, configName);
      String callbackName = StringResolver._se_v1("")
              .intern();
      x2.c_2.d(callback, callbackName);
      CaptchaController controller = session;
      if (controller != null) {
         x2.c_2.d(context, contextName);
         x2.c_2.d(config, configName);
         x2.c_2.d(callback, callbackName);
         try {
            WebViewObservable observable = new WebViewObservable();
            observable.addObserver(callback);
            BOCWebView webView = controller.webView;
            if (webView != null) {
               webView.setWebViewObservable(observable);
            }
            JsBridge bridge = controller.bridge;
            if (bridge != null) {
               x2.c_2.d(observable, observableName);
               bridge.observable = observable;
               JsBridge.Handler handler = bridge.handler;
               if (handler == null) {
                  x2.c_2.l(StringResolver._se_v1("")
                          .intern());
               }
               String name = bridge.name;
               BOCWebView bridgeWebView = bridge.webView;
               x2.c_2.d(name, StringResolver._se_v1("").intern());
               x2.c_2.d(bridgeWebView, StringResolver._se_v1("").intern());
               x2.c_2.d(observable, observableName);
               handler.observable = observable;
               handler.webView = bridgeWebView;
               handler.name = name;
            }
            if (!x2.c_2.a(Looper.getMainLooper(), Looper.myLooper())) {
               ((Activity) context).runOnUiThread(new CaptchaController.ShowRunnable(controller, context, config, callback));
               return;
            }
            controller.show(context, config, callback);
            return;
         } catch (Exception e) {
            e.printStackTrace();
            return;
         }
      }
   }

   public final void dismissSession() {
      CaptchaController controller = session;
      if (controller != null) {
         controller.dismiss();
      }
   }

   public static final class ConstructorMarker {
      private ConstructorMarker() {
      }

      public ConstructorMarker(byte marker) {
         this();
      }
   }
}
