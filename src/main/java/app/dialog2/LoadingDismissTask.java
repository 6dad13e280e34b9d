/*
 * TimerTask that dismisses its LoadingDialog when the timer fires, running on the timer's thread.
 */
package app.dialog2;

import java.util.TimerTask;

final class LoadingDismissTask extends TimerTask {

	final LoadingDialog owner;
	
	LoadingDismissTask(LoadingDialog dialog) {
		super();
		this.owner=dialog;
	}
	
	@Override
	public final void run() {
		
		owner.dismiss();

	}

}
