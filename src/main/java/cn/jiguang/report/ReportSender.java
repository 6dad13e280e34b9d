/*
 * Collects stored error reports, splits them into pages and sends each page as its own JSON
 * payload through CoreBridge, then clears the stored reports. isAllowed always returns true, so
 * the only gate is the rule check at the start of finishTask. clearCache and checkCache just defer
 * to BaseTask.
 */
package cn.jiguang.report;

import android.content.Context;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.action2.BaseTask;
import cn.jiguang.action2.CoreBridge;
import cn.jiguang.log3.Logger2;
import cn.jiguang.report8.EventReporter;
import cn.jiguang.rule.RuleManager;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportSender extends BaseTask {
    private Context context;

    @Override
    protected String getName(Context context) {
        this.context = context;
        return StringResolver._se_v1("").intern();
    }

    @Override
    protected boolean isAllowed(Context context, String taskName) {
        return true;
    }

    @Override
    protected void clearCache(Context context, String taskName) {
        super.clearCache(context, taskName);
    }

    @Override
    protected void finishTask(Context context, String taskName) {
        String TAG = StringResolver._se_v1("").intern();
        // When rule 2600 is blocked the task stops before collecting anything, and the stored
        // reports are left in place.
        if (RuleManager.getInstance().isBlocked(2600)) {
            return;
        }

        try {
            JSONArray errors = ErrorReporter.collectReports(context);
            // With nothing to send it returns without clearing and without calling
            // super.finishTask.
            if (errors == null || errors.length() == 0) {
                Logger2.debug(TAG, StringResolver._se_v1("").intern());
                return;
            }

            ArrayList<JSONArray> chunks = EventReporter.splitByPageSize(errors);
            // An empty split also stops here, so the stored errors stay for a later run.
            if (chunks == null || chunks.isEmpty()) {
                Logger2.warn(TAG, StringResolver._se_v1("").intern());
                return;
            }

            // each chunk is sent with its position, the chunk count and a unique id
            int total = chunks.size();
            int index = 0;
            for (JSONArray chunk : chunks) {
                JSONObject payload = new JSONObject();
                // The pre-increment makes positions start at 1: three chunks are sent as 1, 2 and
                // 3 out of a total of 3.
                payload.put(StringResolver._se_v1("").intern(), ++index);
                payload.put(StringResolver._se_v1("").intern(), total);
                payload.put(StringResolver._se_v1("").intern(), chunk);
                payload.put(StringResolver._se_v1("").intern(), UUID.randomUUID().toString());
                CoreBridge.mergeJson(context, payload, StringResolver._se_v1("").intern());
                CoreBridge.reportObject(context, payload);
            }

            // Stored errors are cleared only after every chunk has been passed to reportObject; an
            // exception inside the loop skips both the clear and super.finishTask, so the errors
            // are kept.
            ErrorReporter.clear(context);
            super.finishTask(context, taskName);
        } catch (Throwable e) {
            // Any Throwable, Errors included, is caught here and only logged.
            Logger2.warn(TAG, StringResolver._se_v1("").intern() + e.getMessage());
        }
    }

    @Override
    protected boolean checkCache(Context context, String taskName) {
        return super.checkCache(context, taskName);
    }
}
