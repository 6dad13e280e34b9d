package cn.jiguang.config4;

import java.util.List;

// Settings of the Wi-Fi scan report (WifiScanner): switch, signal floor, list size, the least share (percent) of
// new BSSIDs that makes a scan worth reporting, and the BSSIDs of the last reported scan.
public class ReportConfig {
    public static boolean enabled = true;
    public static int minRssi = -200;
    public static int maxCount = 10;
    public static int minPercent = 30;
    public static List<Long> savedBssids;
}
