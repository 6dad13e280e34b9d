/*
 * Empty Runnable, queued by scheduleUpdate five seconds ahead of the update check.
 */
package app.location;

class NoOpTask implements Runnable {
    final OfflineDataUpdater owner;

    NoOpTask(OfflineDataUpdater owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
    }
}
