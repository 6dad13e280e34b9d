/*
 * Delayed update check that calls getRequest on the updater, but returns without a request when
 * both WifiScanner.isOnWifi and isWifiConnected report false.
 */
package app.location;

import app.wifi.WifiScanner;

import com.baidu.location.f_2;

class UpdateCheckTask implements Runnable {
    final OfflineDataUpdater owner;

    UpdateCheckTask(OfflineDataUpdater owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!WifiScanner.isOnWifi() && !this.owner.isWifiConnected(f_2.b())) {
            return;
        }

        this.owner.getRequest();
    }
}
