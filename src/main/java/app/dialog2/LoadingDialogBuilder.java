/*
 * Builds TimedDialog instances that show a rotating spinner inside a container with a loaded
 * background. One rootLayout and one spinner view are reused for every dialog this builder makes.
 * The constructor prepares the views once, and createDialog detaches them from any earlier dialog
 * before attaching them to the new one.
 */
package app.dialog2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import apkmanager.stringen.v1.StringResolver;

import app.device.DisplayUtil;
import app.device.NinePatchUtil;

public class LoadingDialogBuilder {

	private Context context;
	private LinearLayout rootLayout;
	private LinearLayout.LayoutParams spinnerParams;
	
	private ImageView spinnerView;
	
	public LoadingDialogBuilder(Context context) {
		
		this.context=context;		
		rootLayout=new LinearLayout(this.context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundDrawable(NinePatchUtil.loadDrawable(this.context, StringResolver._se_v1("").intern()));
		rootLayout.setGravity(Gravity.CENTER);
		
		Drawable loadingSpinner=NinePatchUtil.loadDrawable(this.context, StringResolver._se_v1("").intern());
		// One full turn about the center every 500 ms, repeating without end.
		Animation rotate=new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		
		rotate.setDuration(500);
		rotate.setRepeatCount(Animation.INFINITE);
		
		spinnerView=new ImageView(this.context);
		spinnerView.setBackgroundDrawable(loadingSpinner);
		// The animation starts here, once per builder, before the view is attached to any dialog.
		spinnerView.startAnimation(rotate);
		spinnerParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		spinnerParams.setMargins(DisplayUtil.dp(this.context, 10), DisplayUtil.dp(this.context, 10), DisplayUtil.dp(this.context, 10), DisplayUtil.dp(this.context, 10));
		
	}

	public TimedDialog createDialog() {
		
		// The byte overload gives this package access to TimedDialog's private constructor.
		TimedDialog dialog=new TimedDialog(context, (byte) 0);
		
		LinearLayout.LayoutParams containerParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// a second dialog from this builder takes over its views from the first
		if (rootLayout.getParent() != null) {
			((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
		}
		// Removing the spinner and adding it back keeps it the only child and avoids adding a view
		// that already has a parent, which would throw IllegalStateException.
		rootLayout.removeView(spinnerView);
		dialog.addContentView(rootLayout, containerParams);
		rootLayout.addView(spinnerView, spinnerParams);
		
		Window window=dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		WindowManager.LayoutParams wlmp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		// Only the gravity changes; the other attributes are written back as they were.
		window.setAttributes(wlmp);
		
		dialog.setContentView(rootLayout);
		
		return dialog;
		
	}
	
}
