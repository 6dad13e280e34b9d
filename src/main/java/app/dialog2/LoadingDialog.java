/*
 * Spinner dialog that dismisses itself ten seconds after each show and notifies an UpdateListener
 * on every dismissal. The constructor builds a container and a rotating spinner image. buildDialog
 * creates a second LoadingDialog from the same context and listener and assembles that one, so
 * callers show the returned instance. show schedules a LoadingDismissTask on a java.util.Timer,
 * whose thread then calls dismiss. dismiss cancels the timer and drops it, so the next show starts
 * a fresh one.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import apkmanager.stringen.v1.StringResolver;

import app.device.DisplayUtil;
import app.device.NinePatchUtil;
import app.logging.LogFactory;
import app.logging.Logger2;
import app.ui.UpdateListener;

import java.util.Timer;

public class LoadingDialog extends Dialog {

	private Context context;
	private LinearLayout container;
	private LinearLayout.LayoutParams spinnerParams;
	private static Logger2 logger;
	
	static {
		logger=LogFactory.getLogger(LoadingDialog.class.getSimpleName());
	}
	
	private ImageView spinnerView;
	private UpdateListener listener;
	private Timer timer;
	
	public LoadingDialog(Context context, UpdateListener listener) {
		
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Puts a transparent color, value 0, in the title feature slot.
		setFeatureDrawable(Window.FEATURE_NO_TITLE, new ColorDrawable(0));
		
		this.context=context;
		container=new LinearLayout(this.context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundDrawable(NinePatchUtil.loadDrawable(this.context, StringResolver._se_v1("").intern()));
		container.setGravity(Gravity.CENTER);
		
		Drawable loadingSpinner=NinePatchUtil.loadDrawable(this.context, StringResolver._se_v1("").intern());
		// Turns a full circle about the view's center (0.5 of its width and height).
		Animation rotate=new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		
		rotate.setDuration(500);
		rotate.setRepeatCount(Animation.INFINITE);
		
		spinnerView=new ImageView(this.context);
		spinnerView.setBackgroundDrawable(loadingSpinner);
		spinnerView.startAnimation(rotate);
		spinnerParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		spinnerParams.setMargins(DisplayUtil.dp(this.context, 10), DisplayUtil.dp(this.context, 10), DisplayUtil.dp(this.context, 10), DisplayUtil.dp(this.context, 10));
		
		this.listener=listener;
		timer=new Timer();
		
	}

	public LoadingDialog buildDialog() {
		
		// The new instance is assembled from its own container and spinner, not from this
		// object's.
		LoadingDialog dialog=new LoadingDialog(context, listener);
		
		LinearLayout.LayoutParams containerParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		
		dialog.addContentView(dialog.container, containerParams);
		dialog.container.addView(dialog.spinnerView, dialog.spinnerParams);
		
		Window window=dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		WindowManager.LayoutParams wlmp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		window.setAttributes(wlmp);
		
		dialog.setContentView(dialog.container);
		
		return dialog;
		
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Runs on every dismiss, the timer-driven one included, so listener must not be null.
		listener.onFinish();
		if(timer!=null) {
			timer.cancel();
			// A cancelled Timer cannot schedule again; show() creates a new one.
			timer=null;
		}
		
	}
	
	@Override
	public void show() {
		
		super.show();
		
		if(timer==null) {
			timer=new Timer();
		}
		
		// After 10000 ms the task calls dismiss from the timer thread.
		timer.schedule(new LoadingDismissTask(this), 10000L);
		
	}
	
}
