/*
 * Untitled dialog that cannot be cancelled and dismisses itself ten seconds after each show,
 * through a TimedDismissTask on a java.util.Timer. dismiss cancels and clears the timer, so the
 * next show creates a fresh one. Code in this package reaches the private constructor through the
 * byte overload.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import app.logging.LogFactory;
import app.logging.Logger2;

import java.util.Timer;

public class TimedDialog extends Dialog {

	
	private Timer timer;
	private static Logger2 logger;
	
	static {
		logger=LogFactory.getLogger(TimedDialog.class.getSimpleName());
	}
	
	private TimedDialog(Context context) {
		
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setFeatureDrawable(Window.FEATURE_NO_TITLE, new ColorDrawable(0));
		
		setCanceledOnTouchOutside(false);
		setCancelable(false);		
		
		timer=new Timer();
		
	}
	
	// Package-level entry to the private constructor.
	TimedDialog(Context context, byte marker) {
		this(context);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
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
		
		// Delay of 10000 ms. Calling show again before dismiss schedules a second task on the same
		// timer.
		timer.schedule(new TimedDismissTask(this), 10000L);
		
	}
	
}
