package cn.jpush.android.data;

import java.io.Serializable;

import org.json.JSONObject;

// A notification the app schedules on the device itself, shown at its broadcast time.
public class JPushLocalNotification implements Serializable {
    private long notificationId;
    private long broadcastTime;
    private int builderId;
    private String title;
    private String content;
    private String extras;

    public long getNotificationId() {
        return notificationId;
    }

    public long getBroadcastTime() {
        return broadcastTime;
    }

    public String toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("n_id", notificationId).put("n_time", broadcastTime).put("n_builder_id", builderId)
                    .put("n_title", title).put("n_content", content);
            if (extras != null) {
                json.put("n_extras", new JSONObject(extras));
            }
        } catch (Throwable ignored) {
        }
        return json.toString();
    }
}
