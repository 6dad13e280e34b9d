/*
 * Writes error and debug messages to the Android log under one resolved tag, but only while
 * MeiQiaService.debug is true; otherwise both calls do nothing.
 */
package com.meiqia.core.crash;

import android.util.Log;

import apkmanager.stringen.v1.StringResolver;

import com.meiqia.core.MeiQiaService;

import okhttp3.Request;

public class Logger2 {

    public static void logError(String message) {
        if (MeiQiaService.debug)
            Log.e(StringResolver._se_v1("").intern(), message);
    }

    public static void logRequest(Request req) {

    }

    public static void logDebug(String message) {
        if (MeiQiaService.debug)
            Log.d(StringResolver._se_v1("").intern(), message);
    }
}
