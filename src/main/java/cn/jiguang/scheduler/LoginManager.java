/*
 * Reports each channel's version when it differs from the stored one, and saves the version once a
 * reply confirms it. reportAll walks ChannelManager.actionMap, compares each channel's version
 * with its saved preference and, for changed ones, sends a packet through CoreEvents while
 * remembering the sequence id in pending. handleResult, handleFailure and handleTimeout each take
 * the id back out. Only handleResult writes the new version, so channels that failed or timed out
 * are reported again on the next pass. hasPending runs the same comparison without sending
 * anything.
 */
package cn.jiguang.scheduler;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.api.JDispatchAction;
import cn.jiguang.bm.c_2;
import cn.jiguang.event2.CoreEvents;
import cn.jiguang.packet.PacketBuilder;
import cn.jiguang.prefs.ActionDispatcher;
import cn.jiguang.prefs.PrefEntry;
import cn.jiguang.log2.Logger2;

import java.util.HashMap;
import java.util.Map;

public class LoginManager {
    private static volatile LoginManager instance;
    private static final Object lock = new Object();
    /**
     * Maps each sequence id from sendCommand to the channel key it reported; entries leave only
     * through the three handle methods.
     */
    private Map<Long, String> pending = new HashMap();

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the version to report, or an empty string when there is nothing new. With stored A,
     * version B returns B; version A, or an empty version, is logged and yields an empty string.
     */
    private String checkVersion(Context context, String id, String version) {
        // The key is derived from the channel id and is the same key that handleResult writes.
        String stored = ActionDispatcher.read(context, PrefEntry.createStringWithSuffix(id));
        if ((!TextUtils.isEmpty(version)) && (!version.equals(stored))) {
            return version;
        }
        String msg = StringResolver._se_v1("").intern() + id + StringResolver._se_v1(
                "").intern() +
                (TextUtils.isEmpty(version) ? StringResolver._se_v1("")
                        .intern() : version);
        Logger2.verbose(StringResolver._se_v1("")
                .intern(), msg);
        return "";
    }

    private void sendCommand(Context context, short state, String version, String id) {
        String msg = StringResolver._se_v1(
                "")
                .intern() + id + StringResolver._se_v1("")
                .intern() + state + StringResolver._se_v1("").intern() +
                version;
        Logger2.debug(StringResolver._se_v1("")
                .intern(), msg);
        // The sequence id comes from DataReporter.nextId, not from the connection's request
        // counter, and is the key that replies are matched on in pending.
        long operate = DataReporter.nextId();
        byte[] data = PacketBuilder.build(state, (short) 1, version);
        // Reported as type 26 with a 10000 ms timeout; pending is filled only after this call
        // returns.
        CoreEvents.reportRecord(context, StringResolver._se_v1("").intern(), 26, 0,
                operate, 10000L, data);
        this.pending.put(Long.valueOf(operate), id);
    }

    /**
     * A null context only logs a warning. Channels with a null action or no new version are
     * skipped; each other channel sends one command, with the action's user-control property as
     * its state.
     */
    public void reportAll(Context context) {
        if (context == null) {
            Logger2.warn(StringResolver._se_v1("")
                            .intern(),
                    StringResolver._se_v1("")
                            .intern());
            return;
        }
        HashMap<String, JDispatchAction> actions = ChannelManager.actionMap;
        if ((actions != null) && (!actions.isEmpty())) {
            for (Map.Entry entry : actions.entrySet()) {
                JDispatchAction action = (JDispatchAction) entry.getValue();
                if (action != null) {
                    String version = checkVersion(context, (String) entry.getKey(), action
                            .getSdkVersion((String) entry.getKey()));
                    if (!TextUtils.isEmpty(version)) {
                        sendCommand(context, action.getUserCtrlProperty((String) entry.getKey()),
                                version, (String) entry.getKey());
                    }
                }
            }
        }
    }

    /**
     * An unknown id only logs. A known id has its channel's version saved, so checkVersion stops
     * reporting that channel.
     */
    public void handleResult(Context context, long taskId) {
        String id = (String) this.pending.remove(Long.valueOf(taskId));
        if (!TextUtils.isEmpty(id)) {
            Logger2.debug(StringResolver._se_v1("")
                            .intern(),
                    StringResolver._se_v1("")
                            .intern() + taskId +
                            StringResolver._se_v1("")
                                    .intern() + id);
            // Reads the channel's version from ChannelManager when the reply arrives, instead of
            // keeping the value that was sent; an empty result stores nothing.
            String version = ChannelManager.getInstance().getSdkVersionOrDefault(id, "");
            if (!TextUtils.isEmpty(version)) {
                PrefEntry entry = (PrefEntry) PrefEntry.createStringWithSuffix(id);
                ActionDispatcher.write(context, new PrefEntry[]{entry.setValue(version)});
            } else {
                Logger2.debug(StringResolver._se_v1("")
                                .intern(),
                        StringResolver._se_v1("")
                                .intern() + id);
            }
        } else {
            Logger2.debug(StringResolver._se_v1("")
                            .intern(),
                    StringResolver._se_v1("")
                            .intern() + taskId);
        }
        // Dispatches to SessionManager only when pending is non-null and empty and c_2's
        // isAvailable check returns false for this context.
        if ((this.pending == null) || (!this.pending.isEmpty()) || (c_2.getInstance()
                .isAvailable(context))) {
            return;
        }
        SessionManager.getInstance().dispatch(context,
                StringResolver._se_v1("")
                        .intern(), null);
    }

    /**
     * Drops the pending entry without storing anything, so the channel's version still differs and
     * the next reportAll or hasPending picks it up again. errCode appears only in the log.
     */
    public void handleFailure(Context context, long taskId, int errCode) {
        String id = (String) this.pending.remove(Long.valueOf(taskId));
        if (!TextUtils.isEmpty(id)) {
            Logger2.debug(StringResolver._se_v1("")
                            .intern(),
                    StringResolver._se_v1("")
                            .intern() + taskId +
                            StringResolver._se_v1("")
                                    .intern() + id + StringResolver._se_v1(
                            "")
                            .intern() + errCode);
            String version = ChannelManager.getInstance().getSdkVersionOrDefault(id, "");
            if (!TextUtils.isEmpty(version)) {
                return;
            }
            Logger2.debug(StringResolver._se_v1("")
                            .intern(),
                    StringResolver._se_v1("")
                            .intern() + id);
        } else {
            Logger2.debug(StringResolver._se_v1("")
                            .intern(),
                    StringResolver._se_v1("")
                            .intern() + taskId);
        }
    }

    /**
     * Removes the entry without storing a version or logging its channel, so the channel is
     * reported again on the next pass.
     */
    public void handleTimeout(Context context, long taskId) {
        Logger2.debug(StringResolver._se_v1("")
                        .intern(),
                StringResolver._se_v1("").intern() +
                        taskId);
        this.pending.remove(Long.valueOf(taskId));
    }

    /**
     * Runs the same scan as reportAll but sends nothing and stops at the first channel that would
     * be reported. Returns false for a null context, an absent or empty action map, or when every
     * channel is current.
     */
    public boolean hasPending(Context context) {
        if (context == null) {
            Logger2.warnFile(StringResolver._se_v1("")
                            .intern(),
                    StringResolver._se_v1("")
                            .intern());
            return false;
        }
        HashMap<String, JDispatchAction> actions = ChannelManager.actionMap;
        if ((actions != null) && (!actions.isEmpty())) {
            for (Map.Entry entry : actions.entrySet()) {
                JDispatchAction action = (JDispatchAction) entry.getValue();
                if (action != null) {
                    String version = checkVersion(context, (String) entry.getKey(), action
                            .getSdkVersion((String) entry.getKey()));
                    if (!TextUtils.isEmpty(version)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
