package com.alrevo.captcha;

/**
 * Base directory of the client's file log: the app's external files directory, set when a client is made.
 */
public final class StorageHelper {
    private static String baseDir;

    private StorageHelper() {
    }

    public static void setPath(String path) {
        baseDir = path;
    }

    public static String getBaseDir() {
        return baseDir;
    }
}
