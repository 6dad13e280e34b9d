/*
 * TimerTask that dismisses its TimedDialog when it fires, running on the timer's thread.
 */
package app.dialog2;

import java.util.TimerTask;

final class TimedDismissTask extends TimerTask {

	final TimedDialog owner;
	
	TimedDismissTask(TimedDialog dialog) {
		super();
		this.owner=dialog;
	}
	
	@Override
	public final void run() {
		
		owner.dismiss();

	}

}
