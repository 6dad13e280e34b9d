/*
 * Holds the state of one captcha verification run: the Context and options it was built with, the
 * CaptchaController that drives the web view and dialog, the three app listeners, and a Phase plus
 * Phase.Status pair that handlers read and update. The session methods forward to the controller
 * and do nothing while session is null, so it must be assigned before they are called. The notify
 * methods deliver events to listeners on the main looper, posting through the Context cast to
 * Activity when called from another thread. After notifyFailure completes, phase is CANCEL and
 * isCancelled makes later notifications and handler steps return early.
 */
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
   /**
    * Options given at construction; StartStep passes them, with context, into initSession.
    */
   final CaptchaOptions flow;
   /**
    * Starts as NONE; handlers overwrite it with the outcome of their step, for example StartStep
    * sets FLOWING, then SUCCESS or FAIL.
    */
   public Phase.Status status;
   /**
    * Starts as FLOWING; CANCEL is the value that stops notifications and the handler chain.
    */
   public Phase phase;

   public CaptchaTask(Context context, CaptchaOptions flow) {
      Checks.checkNotNullParameter(context, StringResolver._se_v1("").intern());
      Checks.checkNotNullParameter(flow, StringResolver._se_v1("").intern());
      this.context = context;
      this.flow = flow;
      this.status = Phase.Status.NONE;
      this.phase = Phase.FLOWING;
   }

   /**
    * These static readers let the posted Runnables fetch the listener when they run rather than
    * when they are posted, so a listener replaced in between is the one called.
    */
   public static final BOCaptchaClient.OnWebViewShowListener accessWebViewShowListener(CaptchaTask task) {
      return task.webViewShowListener;
   }

   public static final BOCaptchaClient.OnFailureListener accessFailureListener(CaptchaTask task) {
      return task.failureListener;
   }

   public static final BOCaptchaClient.OnSuccessListener accessSuccessListener(CaptchaTask task) {
      return task.successListener;
   }

   /**
    * Does nothing when session is null, so the callback never fires and a handler waiting on it
    * does not advance.
    */
   public final void initSession(Context context, CaptchaOptions config, CaptchaCallback callback) {
      Checks.checkNotNullParameter(context, StringResolver._se_v1("").intern());
      Checks.checkNotNullParameter(config, StringResolver._se_v1("").intern());
      Checks.checkNotNullParameter(callback,
              StringResolver._se_v1("")
              .intern());
      CaptchaController controller = session;
      if (controller != null) {
         controller.loadCaptcha(context, config, callback);
      }
   }

   public final void setStatus(Phase.Status status) {
      Checks.checkNotNullParameter(status, StringResolver._se_v1("").intern());
      this.status = status;
   }

   public final void setPhase(Phase phase) {
      Checks.checkNotNullParameter(phase, StringResolver._se_v1("").intern());
      this.phase = phase;
   }

   /**
    * Any exception, including the NullPointerException for a null context or a failed cast to
    * Activity, is printed and swallowed; phase then stays as it was, so the task is not cancelled.
    */
   public final void notifyFailure(String message) {
      Checks.checkNotNullParameter(message, StringResolver._se_v1("").intern());
      try {
         Logger2 logger = Logger2.INSTANCE;
         Logger2.debug(StringResolver._se_v1("")
                 .intern().concat(String.valueOf(message)));
         // Once a previous failure has set CANCEL, later calls return here without reaching the
         // listener.
         if (isCancelled()) {
            return;
         }
         // Looper.myLooper() is the main looper only on the UI thread, so this branch runs for
         // calls from any other thread.
         if (!Checks.areEqual(Looper.getMainLooper(), Looper.myLooper())) {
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
         // Set after the listener is called or posted: a direct listener still sees the old phase,
         // while a posted one runs after CANCEL is already set.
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

   /**
    * First runs a script in the controller's web view, then notifies the show listener; unlike
    * notifyFailure it leaves phase unchanged.
    */
   public final void notifyWebViewShow() {
      CaptchaController controller = session;
      if (controller != null) {
         WebView webView = controller.webView;
         if (webView != null) {
            int sdkInt = Build.VERSION.SDK_INT;
            String script = StringResolver._se_v1("")
                    .intern();
            // evaluateJavascript exists only from API 19, so older devices pass the same string to
            // loadUrl instead.
            if (sdkInt >= 19) {
               if (webView != null) {
                  webView.evaluateJavascript(script, ResultCallback.INSTANCE);
               }
            } else if (webView != null) {
               webView.loadUrl(script);
            }
         }
      }
      try {
         Logger2.debug(StringResolver._se_v1("")
                 .intern());
         // A cancelled task skips the listener but has still run the script above.
         if (!isCancelled()) {
            if (!Checks.areEqual(Looper.getMainLooper(), Looper.myLooper())) {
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

   /**
    * Builds a fresh SessionStore whose listener is the callback, wires it into the web view and
    * the JavaScript bridge so page events reach the callback, then shows the dialog on the UI
    * thread.
    */
   public final void showSession(Context context, CaptchaOptions config, CaptchaCallback callback) {
      String observableName = StringResolver._se_v1("").intern();
      String contextName = StringResolver._se_v1("").intern();
      Checks.checkNotNullParameter(context, contextName);
      String configName = StringResolver._se_v1("").intern();
      Checks.checkNotNullParameter(config, configName);
      String callbackName = StringResolver._se_v1("")
              .intern();
      Checks.checkNotNullParameter(callback, callbackName);
      CaptchaController controller = session;
      if (controller != null) {
         Checks.checkNotNullParameter(context, contextName);
         Checks.checkNotNullParameter(config, configName);
         Checks.checkNotNullParameter(callback, callbackName);
         try {
            SessionStore observable = new SessionStore();
            observable.addListener(callback);
            BOCWebView webView = controller.webView;
            if (webView != null) {
               webView.setWebViewObservable(observable);
            }
            CaptchaMessageHandler handler = controller.session;
            // The bridge is reached only through the controller's message handler; when either is
            // null the store is attached to the web view alone.
            CaptchaMessageHandler.JsBridge bridge = handler != null ? handler.jsBridge : null;
            if (bridge != null) {
               Checks.checkNotNullParameter(observable, observableName);
               bridge.host = observable;
            }
            // Off the main thread the dialog is shown through ShowRunnable on the UI thread; the
            // cast to Activity throws for other contexts and is caught below.
            if (!Checks.areEqual(Looper.getMainLooper(), Looper.myLooper())) {
               ((Activity) context).runOnUiThread(new CaptchaController.ShowRunnable(controller, context, config, callback));
               return;
            }
            controller.showDialog(context, config, callback);
            return;
         } catch (Exception e) {
            e.printStackTrace();
            return;
         }
      }
   }

   /**
    * Does nothing when no controller is set.
    */
   public final void dismissSession() {
      CaptchaController controller = session;
      if (controller != null) {
         controller.dismissDialog();
      }
   }

   /**
    * The byte overload only delegates to the private constructor; its argument is ignored.
    */
   public static final class ConstructorMarker {
      private ConstructorMarker() {
      }

      public ConstructorMarker(byte marker) {
         this();
      }
   }

   // Hands a result to the app's success listener on the UI thread.
   static final class ResultRunnable implements Runnable {
      private final CaptchaTask task;
      /**
       * Both values are passed unchanged to onSuccess.
       */
      private final boolean end;
      private final String result;

      ResultRunnable(CaptchaTask task, boolean end, String result) {
         this.task = task;
         this.end = end;
         this.result = result;
      }

      @Override
      public final void run() {
         // Read when the Runnable runs, so a null listener at that moment drops the result.
         BOCaptchaClient.OnSuccessListener listener = CaptchaTask.accessSuccessListener(task);
         if (listener != null) {
            listener.onSuccess(end, result);
         }
      }
   }
}
