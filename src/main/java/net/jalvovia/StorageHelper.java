package net.jalvovia;

/**
 * Where the location service keeps the files that several processes share, such as its lock file.
 */
public final class StorageHelper {
    public static String getDirectory() {
        return Config.getStoragePath();
    }
}
