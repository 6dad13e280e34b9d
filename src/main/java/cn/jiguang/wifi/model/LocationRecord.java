/*
 * Mutable holder for a location fix: coordinates, altitude, direction, speed, accuracy, provider
 * and time, all public. toString lists time, provider, lat, lon, direction, altitude and speed,
 * but not accuracy.
 */
package cn.jiguang.wifi.model;

import apkmanager.stringen.v1.Hfb866664;

public class LocationRecord {
    public float accuracy;
    public double altitude;
    public double direction;
    public double lat;
    public double lon;
    public String provider;
    public double speed;
    public long time;

    @Override
    public String toString() {
        return Hfb866664._se_v1("").intern() + this.time + Hfb866664._se_v1("").intern() + this.provider + Hfb866664._se_v1("").intern() + this.lat + Hfb866664._se_v1("").intern() + this.lon + Hfb866664._se_v1("").intern() + this.direction + Hfb866664._se_v1("").intern() + this.altitude + Hfb866664._se_v1("").intern() + this.speed + "";
    }
}
