// Stand-in for the chat library's client info (com.meiqia), which no registry serves: the attributes the host
// application gave the chat library, none here, as JSON.
package com.meiqia.core;

import org.json.JSONObject;

public class ClientInfo {
    private static final JSONObject info = new JSONObject();

    public static JSONObject getInfo() {
        return info;
    }
}
