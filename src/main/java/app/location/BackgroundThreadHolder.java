package app.location;

import android.os.HandlerThread;

import apkmanager.stringen.v1.StringResolver;

public class BackgroundThreadHolder {
    private static HandlerThread thread = null;

    // Single shared background HandlerThread (lazy singleton),
    // started once with priority 10.
    public synchronized static HandlerThread getThread() {
        if (thread == null) {
            thread = new HandlerThread(StringResolver._se_v1("").intern(), 10);
            thread.start();
        }

        return thread;
    }
}
