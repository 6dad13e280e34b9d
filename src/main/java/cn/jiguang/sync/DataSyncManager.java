package cn.jiguang.sync;

import android.content.Context;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.event2.CoreEvents;
import cn.jiguang.log2.Logger2;
import cn.jiguang.packet.PacketBuilder;
import cn.jiguang.scheduler.ChannelManager;
import cn.jiguang.scheduler.DataReporter;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

// The core's own records to the server: the channels' registration state when a session starts (cmd 30)
// and the ack of a server toggle (cmd 32). Records that timed out are sent again by resendPending.
public class DataSyncManager {
    private static final DataSyncManager instance = new DataSyncManager();
    private final Map<Integer, byte[]> lastSent = new ConcurrentHashMap<>();
    private final Set<Integer> timedOut = ConcurrentHashMap.newKeySet();

    public static DataSyncManager getInstance() {
        return instance;
    }

    public void start(Context context) {
        ChannelManager channels = ChannelManager.getInstance();
        send(context, 30, PacketBuilder.build(channels.getRegFlags(), channels.getLoginFlags(), channels.buildRegPriorityString()));
    }

    public void sendAck(Context context, long uid) {
        send(context, 32, ByteBuffer.allocate(8).putLong(uid).array());
    }

    public void onSyncResult(Context context, int cmd) {
        Logger2.debug("DataSyncManager", "sync record timed out, cmd " + cmd);
        timedOut.add(cmd);
    }

    public void resendPending(Context context) {
        for (Integer cmd : timedOut) {
            timedOut.remove(cmd);
            byte[] body = lastSent.get(cmd);
            if (body != null) {
                send(context, cmd, body);
            }
        }
    }

    // Deletes the file a package cached its data in while the toggle was off.
    public static void deleteCachedFile(Context context, String name) {
        new File(context.getFilesDir(), name).delete();
    }

    private void send(Context context, int cmd, byte[] body) {
        lastSent.put(cmd, body);
        CoreEvents.reportRecord(context, StringResolver._se_v1("").intern(), cmd, 0, DataReporter.nextId(), 10000L, body);
    }
}
