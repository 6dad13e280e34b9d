package cn.jiguang.connection;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.config3.ServerConfig;
import cn.jiguang.core.Packet;
import cn.jiguang.core2.ReportHelper;
import cn.jiguang.internal.JConstants;
import cn.jiguang.log2.Logger2;
import cn.jiguang.net.HostAddress;
import cn.jiguang.packet.PacketBuilder;
import cn.jiguang.scheduler.ChannelManager;
import cn.jiguang.scheduler.SessionManager;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// The push connection of one session: connects to the first reachable server (server config hosts),
// logs in, then reads packets until it is closed, handing them to the session and the channels.
public class TcpConnection implements Runnable {
    private static final String TAG = "TcpConnection";
    private final Context context;
    private final cn.jiguang.net.TcpConnection sender = new cn.jiguang.net.TcpConnection(8 * 1024, PacketBuilder.HEADER_LENGTH);
    private volatile boolean closed;
    private Thread thread;

    public TcpConnection(Context context) {
        this.context = context;
    }

    public synchronized void start() {
        thread = new Thread(this, "jcore-tcp");
        thread.start();
    }

    public void close() {
        closed = true;
        sender.close();
        if (thread != null) {
            thread.interrupt();
        }
    }

    public cn.jiguang.net.TcpConnection getSender() {
        return sender;
    }

    // The server config's last good primary and backup hosts, its stored hosts, then the built-in ones; empty ones are skipped.
    private List<HostAddress> hosts() {
        List<HostAddress> hosts = new ArrayList<>();
        for (HostAddress address : new HostAddress[]{new HostAddress(ServerConfig.primaryHost, ServerConfig.primaryPort),
                new HostAddress(ServerConfig.backupHost, ServerConfig.backupPort)}) {
            if (address.isValid() && !hosts.contains(address)) {
                hosts.add(address);
            }
        }
        for (String text : new String[]{ServerConfig.getPrimaryHost(context), ServerConfig.getBackupHost(context)}) {
            HostAddress address = HostAddress.parse(text);
            if (address != null && address.isValid() && !hosts.contains(address)) {
                hosts.add(address);
            }
        }
        for (Map.Entry<String, Integer> entry : ServerConfig.getHostPorts().entrySet()) {
            HostAddress address = new HostAddress(entry.getKey(), entry.getValue());
            if (address.isValid() && !hosts.contains(address)) {
                hosts.add(address);
            }
        }
        return hosts;
    }

    @Override
    public void run() {
        boolean connected = false;
        for (HostAddress host : hosts()) {
            if (closed) {
                return;
            }
            if (sender.connect(host.host, host.port) == 0) {
                connected = true;
                ServerConfig.primaryHost = host.host;
                ServerConfig.primaryPort = host.port;
                Logger2.debug(TAG, "connected to " + host);
                break;
            }
        }
        if (!connected) {
            Logger2.warn(TAG, "no push server host could be reached");
        } else {
            sender.send(buildLogin());
            while (!closed) {
                ByteBuffer packet;
                try {
                    packet = sender.receive(0);
                } catch (Throwable e) {
                    Logger2.debug(TAG, "connection ended: " + e);
                    break;
                }
                try {
                    onPacket(packet);
                } catch (Throwable e) {
                    Logger2.warn(TAG, "bad packet: " + e);
                }
            }
            sender.close();
        }
        if (!closed) {
            SessionManager.getInstance().dispatch(context, StringResolver._se_v1("").intern(), null);
        }
    }

    // Login body: uid, the channels' login flags and byte, the app key and the channels' login string.
    private byte[] buildLogin() {
        ChannelManager channels = ChannelManager.getInstance();
        byte[] appKey = (JConstants.APP_KEY != null ? JConstants.APP_KEY : "").getBytes(StandardCharsets.UTF_8);
        byte[] login = channels.queryLoginString(context).getBytes(StandardCharsets.UTF_8);
        ByteBuffer body = ByteBuffer.allocate(15 + appKey.length + login.length);
        body.putLong(ReportHelper.getUid(context));
        body.putShort(channels.getLoginFlags());
        body.put(channels.queryLoginByte(context));
        body.putShort((short) appKey.length);
        body.put(appKey);
        body.putShort((short) login.length);
        body.put(login);
        return PacketBuilder.buildRequest(context, PacketBuilder.CMD_LOGIN, 0, ConnectionHelper.nextRequestId(context), body.array(), 0L);
    }

    private void onPacket(ByteBuffer packet) {
        byte[] headerBytes = new byte[PacketBuilder.HEADER_LENGTH];
        packet.get(headerBytes);
        Packet header = new Packet(true, headerBytes);
        ByteBuffer body = packet.slice();
        Bundle data = new Bundle();
        switch (header.getCmd()) {
            case PacketBuilder.CMD_LOGIN:
                // Login reply: result code, then the session id the server gives this connection.
                int code = body.getShort();
                if (code == 0) {
                    JConstants.tcpSessionId = header.getExtra();
                    SessionManager.getInstance().dispatch(context, StringResolver._se_v1("").intern(), null);
                } else {
                    data.putInt(StringResolver._se_v1("").intern(), code);
                    SessionManager.getInstance().dispatch(context, StringResolver._se_v1("").intern(), data);
                }
                break;
            case PacketBuilder.CMD_HEARTBEAT:
                SessionManager.getInstance().dispatch(context, StringResolver._se_v1("").intern(), null);
                break;
            default:
                ChannelManager.getInstance().dispatchMessage(context, header, body);
                break;
        }
    }
}
