/*
 * Base for report records: each instance stamps its tag, a fresh event id and its creation time,
 * and shares one session id with every other record in the process. toJson wraps the subclass
 * payload from buildPayload together with those four values in one JSON envelope.
 */
package cn.jiguang.report.core;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log2.Logger2;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报数据抽象类
 */
public abstract class ReportEntry {
    /**
     * Generated once when the class loads, so every record in the same process carries the same
     * session id.
     */
    private static String sessionId = UUID.randomUUID().toString();
    private String eventId;
    private String tag;
    private long timestamp;

    public ReportEntry(String event) {
        this.tag = event;
        eventId = UUID.randomUUID().toString();
        timestamp = System.currentTimeMillis();
    }

    public abstract JSONObject buildPayload();

    public JSONObject toJson() {
        // buildPayload runs here and again for the put below; a null first result returns null
        // with no envelope.
        if (this.buildPayload() != null) {
            JSONObject data = new JSONObject();
            try {
                data.put(StringResolver._se_v1("").intern(), this.tag);
                data.put(StringResolver._se_v1("").intern(), sessionId);
                data.put(StringResolver._se_v1("").intern(), eventId);
                data.put(StringResolver._se_v1("").intern(), timestamp);
                data.put(StringResolver._se_v1("").intern(), this.buildPayload());
                return data;
            } catch (JSONException e) {
                String exception = StringResolver._se_v1("").intern() + e.getMessage();
                Logger2.debug(StringResolver._se_v1("").intern(), exception);
                return null;
            }
        }
        return null;
    }

    public String getEventId() {
        return eventId;
    }

}
