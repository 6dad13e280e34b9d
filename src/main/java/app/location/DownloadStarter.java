/*
 * Handler task that forwards to startDownload on the owning updater.
 */
package app.location;

class DownloadStarter implements Runnable {
    final OfflineDataUpdater owner;

    DownloadStarter(OfflineDataUpdater owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.startDownload();
    }
}
