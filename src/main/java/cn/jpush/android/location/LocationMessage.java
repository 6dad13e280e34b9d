package cn.jpush.android.location;

import android.content.Context;

import cn.jpush.android.cache2.PushMessage;
import cn.jpush.android.helper.Logger;

import java.io.Serializable;

import org.json.JSONObject;

// A geofence: centre, radius (delay, metres; -1 invalid), expiry (seconds), trigger mode (extra), the message it shows,
// and its counters: last trigger time, triggers today (status, day stamp tag) and this period (priority, stamp route).
public class LocationMessage implements Serializable {
    public String id;
    public String requestId;
    public String extra;
    public String remark;
    public String tag;
    public String route;
    public long delay = -1;
    public long expireTime;
    public long lastTime;
    public long intervalMinutes;
    public double longitude;
    public double latitude;
    public boolean enabled;
    public int type = 1;
    public int status;
    public int priority;
    public int endHour;
    public int startHour;
    public PushMessage pushMessage;

    // A fence as the server sends it; null without an id.
    public static LocationMessage parse(JSONObject json) {
        if (json == null || json.optString("id").length() == 0) {
            return null;
        }
        LocationMessage lm = new LocationMessage();
        lm.id = json.optString("id");
        lm.requestId = lm.id;
        lm.updateFrom(json);
        return lm;
    }

    // A fence as toJson stored it, with its counters and message.
    public static LocationMessage parseWithContext(Context context, JSONObject json) {
        LocationMessage lm = parse(json);
        if (lm == null) {
            return null;
        }
        lm.remark = json.optString("remark", null);
        lm.tag = json.optString("tag", null);
        lm.route = json.optString("route", null);
        lm.lastTime = json.optLong("last_time");
        lm.status = json.optInt("count_day");
        lm.priority = json.optInt("count_period");
        String message = json.optString("message", null);
        if (message != null) {
            lm.pushMessage = PushMessage.fromJson(message);
        }
        return lm;
    }

    // Takes the fields the JSON carries.
    public void updateFrom(JSONObject json) {
        delay = json.optLong("radius", delay);
        expireTime = json.optLong("expire", expireTime);
        extra = json.optString("mode", extra);
        enabled = json.optBoolean("repeat", enabled);
        intervalMinutes = json.optLong("interval", intervalMinutes);
        longitude = json.optDouble("lon", longitude);
        latitude = json.optDouble("lat", latitude);
        type = json.optInt("type", type);
        endHour = json.optInt("max_day", endHour);
        startHour = json.optInt("max_period", startHour);
    }

    // Keeps the counters and last state of the fence this one replaces.
    public void mergeFrom(LocationMessage old) {
        remark = old.remark;
        lastTime = old.lastTime;
        tag = old.tag;
        status = old.status;
        route = old.route;
        priority = old.priority;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", requestId).put("radius", delay).put("expire", expireTime).put("mode", extra)
                    .put("repeat", enabled).put("interval", intervalMinutes).put("lon", longitude).put("lat", latitude)
                    .put("type", type).put("max_day", endHour).put("max_period", startHour).put("remark", remark)
                    .put("tag", tag).put("route", route).put("last_time", lastTime).put("count_day", status)
                    .put("count_period", priority);
            if (pushMessage != null) {
                json.put("message", pushMessage.toJsonString());
            }
        } catch (Throwable e) {
            Logger.ww("LocationMessage", "toJson failed", e);
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
