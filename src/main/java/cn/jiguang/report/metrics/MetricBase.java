/*
 * Adds four generic fields (status, name, value and count) to the timed metric; subclasses fill
 * them through the setters, and buildFields writes them into the payload.
 */
package cn.jiguang.report.metrics;

import android.content.Context;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.event2.CoreEvents;

import org.json.JSONException;
import org.json.JSONObject;

public class MetricBase extends TimedMetric {
    private int count;
    private String name = "";
    private String value = "";
    /**
     * Fixed when the object is built: 1 if CoreEvents.enabled is false at that moment, otherwise
     * 0; later changes to the flag do not alter it.
     */
    private int status = !CoreEvents.enabled ? 1 : 0;

    public MetricBase(Context context, String tag) {
        super(context, tag);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    JSONObject buildFields() throws JSONException {
        JSONObject metrics = new JSONObject();
        metrics.put(StringResolver._se_v1("").intern(), status);
        metrics.put(StringResolver._se_v1("").intern(), name);
        metrics.put(StringResolver._se_v1("").intern(), value);
        metrics.put(StringResolver._se_v1("").intern(), count);
        return metrics;
    }
}
