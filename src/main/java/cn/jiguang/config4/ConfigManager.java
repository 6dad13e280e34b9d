package cn.jiguang.config4;

import cn.jiguang.rule.RuleManager;

// The server's word on the Wi-Fi scan report: the BSSID rule (1601) of the rule set.
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();

    public static ConfigManager getInstance() {
        return instance;
    }

    public boolean isAllowed() {
        return RuleManager.getInstance().isActionAllowed(1601);
    }
}
