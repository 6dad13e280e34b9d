package app.request;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a comma-separated host list into its base URLs; never null.
 */
class HostParser {
    static String[] parse(String hostList) {
        List<String> hosts = new ArrayList<>();
        if (hostList != null) {
            for (String host : hostList.split(",")) {
                if (!host.trim().isEmpty()) {
                    hosts.add(host.trim());
                }
            }
        }
        return hosts.toArray(new String[0]);
    }
}
