// Stand-in for the game-server look-up SDK (com.draviria.sdk.Kiwi), a native and remote service that no registry
// serves. Its table of servers comes from a setting: the system property "kiwi.<name>" holds "<key> <value>" for the
// server of that name (for example "kiwi.game=127.0.0.1 7001").
package com.draviria.sdk;

public class Kiwi {
    public static final int ERROR_UNKNOWN_SERVER = -1;
    private static String appKey;

    public static int Init(String key) {
        appKey = key;
        return 0;
    }

    public static int ServerToLocal(String name, StringBuffer key, StringBuffer value) {
        String entry = System.getProperty("kiwi." + name);
        if (entry == null) {
            return ERROR_UNKNOWN_SERVER;
        }
        String[] parts = entry.trim().split("\\s+", 2);
        key.append(parts[0]);
        value.append(parts.length > 1 ? parts[1] : "");
        return 0;
    }
}
