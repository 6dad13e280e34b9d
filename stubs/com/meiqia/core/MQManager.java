// Stand-in for the chat library's manager (com.meiqia), which no registry serves: only the members this project calls.
package com.meiqia.core;

public class MQManager {
    private static final String SDK_VERSION = "stand-in";

    public static String getMeiqiaSDKVersion() {
        return SDK_VERSION;
    }
}
