/*
 * Runs on the Timer thread when the tracked page URL has not been seen again within timeoutMillis:
 * it clears the loader's tracking and timer, sets pageFinished so onPageFinished keeps the view
 * hidden, and sends message 1.
 */
package app.sync;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask
{
    final WebPageLoader owner;

    @Override
    public final void run()
    {
        owner.currentUrl = null;
        if (owner.timeoutTimer != null) {
            owner.timeoutTimer.cancel();
            owner.timeoutTimer.purge();
            owner.timeoutTimer = null;
        }
        owner.pageFinished = true;
        owner.callbackHandler.sendEmptyMessage(1);
    }


    TimeoutTask(WebPageLoader loader)
    {
        owner = loader;
    }
}
