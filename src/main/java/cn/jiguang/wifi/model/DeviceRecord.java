/*
 * Mutable record with public fields for channel, count, frequency, index, label, name, address,
 * signal level and time. toString joins them between constant separators in the order time, index,
 * count, level, channel, frequency, name, address, label.
 */
package cn.jiguang.wifi.model;

import apkmanager.stringen.v1.Hfb866664;

public class DeviceRecord {
    public int channel;
    public int count;
    public int frequency;
    public int index;
    public String label;
    public String name;
    public String address;
    public int level;
    public long time;

    @Override
    public String toString() {
        return Hfb866664._se_v1("").intern() + this.time + Hfb866664._se_v1("").intern() + this.index + Hfb866664._se_v1("").intern() + this.count + Hfb866664._se_v1("").intern() + this.level + Hfb866664._se_v1("").intern() + this.channel + Hfb866664._se_v1("").intern() + this.frequency + Hfb866664._se_v1("").intern() + this.name + Hfb866664._se_v1("").intern() + this.address + Hfb866664._se_v1("").intern() + this.label + "";
    }
}
