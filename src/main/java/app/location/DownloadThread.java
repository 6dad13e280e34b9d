/*
 * Worker thread that processes the data file only after the patch file step succeeds.
 */
package app.location;

class DownloadThread extends Thread {
    final OfflineDataUpdater owner;

    DownloadThread(OfflineDataUpdater owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (this.owner.ensurePatchFile()) {
            this.owner.processDataFile();
        }

    }
}
