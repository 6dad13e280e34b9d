/*
 * Public-field record for one access point as WifiScanner fills it: hashed ssid, bssid, level,
 * optional state and time in seconds.
 */
package cn.jiguang.wifi.model;

import apkmanager.stringen.v1.Hfb866664;

public class WifiAp {
    public String bssid;
    public int level;
    public String ssid;
    public String state;
    public long time;

    @Override
    public String toString() {
        return Hfb866664._se_v1("").intern() + this.time + Hfb866664._se_v1("").intern() + this.ssid + Hfb866664._se_v1("").intern() + this.state + Hfb866664._se_v1("").intern() + this.level + Hfb866664._se_v1("").intern() + this.bssid + "";
    }
}
