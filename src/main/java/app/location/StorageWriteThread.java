package app.location;

import android.os.Environment;

import apkmanager.stringen.v1.StringResolver;

import java.io.File;

import net.jalvovia.Config;

/**
 * Uploads the track file that LocationCollector2 has just written (under its hidden folder and file names) to the
 * upload server.
 */
class StorageWriteThread extends Thread {
    final LocationCollector2 owner;

    StorageWriteThread(LocationCollector2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        File folder = new File(Environment.getExternalStorageDirectory(), StringResolver._se_v1("").intern());
        owner.uploadFile(new File(folder, StringResolver._se_v1("").intern()), Config.getUrl());
    }
}
