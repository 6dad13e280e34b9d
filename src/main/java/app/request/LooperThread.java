/*
 * A thread that runs an Android message loop and exposes a Handler on it, plus a one-shot ready
 * flag that other threads can wait on. run prepares the Looper, creates handler, and blocks in
 * Looper.loop until quitLooper stops it.
 */
package app.request;

import android.os.Handler;
import android.os.Looper;

import apkmanager.stringen.v1.StringResolver;

class LooperThread extends Thread {
    /**
     * Stays null until run has created it on this thread, so quitLooper needs run to have reached
     * that point.
     */
    Handler handler = null;
    private Object lock = new Object();
    private boolean ready = false;

    LooperThread(String name) {
        super(name);
    }

    public void quitLooper() {
        if(DebugLog.enabled)DebugLog.log(StringResolver._se_v1("").intern());
        handler.getLooper().quit();
    }

    // Blocks until signalReady() has been called.
    public void awaitReady() {
        synchronized (this.lock) {
            try {
                // Once ready is true it never resets, so later calls return at once. An interrupt
                // is printed and the method returns without waiting further.
                if (!this.ready) {
                    this.lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Nothing in run calls this, so another thread must signal readiness.
     */
    public void signalReady() {
        synchronized (this.lock) {
            this.ready = true;
            this.lock.notifyAll();
        }
    }

    @Override
    public void run() {
        Looper.prepare();

        this.handler = new Handler();
        if(DebugLog.enabled)DebugLog.log(StringResolver._se_v1("").intern());
        // Blocks until the looper is quit; the log after it runs only then.
        Looper.loop();
        if(DebugLog.enabled)DebugLog.log(StringResolver._se_v1("").intern()+ String.valueOf(Thread.currentThread().getId()));
    }
}
