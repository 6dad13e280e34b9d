package cn.jiguang.scheduler;

import static org.junit.Assert.*;

import android.content.Context;

import cn.jiguang.api.JDispatchAction;
import cn.jiguang.config3.ServerConfig;
import cn.jiguang.connection.TcpConnection;
import cn.jiguang.core.Packet;
import cn.jiguang.packet.PacketBuilder;

import java.io.*;
import java.lang.reflect.Field;
import java.net.*;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    static final BlockingQueue<String> seen = new LinkedBlockingQueue<>();
    static String version = "2.0.0";

    public static class Probe extends JDispatchAction {
        @Override
        public String getSdkVersion(String name) {
            return version;
        }

        @Override
        public void onEvent(Context c, String name, int event, int status, String data) {
            seen.add("event " + event);
        }

        @Override
        public boolean isSupportedCMD(String name, int cmd) {
            return cmd == 3;
        }

        @Override
        public void dispatchMessage(Context c, String name, int cmd, int ver, long sessionId, long id, ByteBuffer body) {
            byte[] data = new byte[body.remaining()];
            body.get(data);
            seen.add("msg " + cmd + " " + sessionId + " " + id + " " + new String(data));
        }

        @Override
        public void dispatchTimeOutMessage(Context c, String name, long sessionId, int cmd) {
            seen.add("timeout " + name + " " + sessionId + " " + cmd);
        }
    }

    private static byte[] readPacket(DataInputStream in) throws Exception {
        int length = in.readUnsignedShort() & 32767;
        byte[] packet = new byte[length];
        packet[0] = (byte) (length >> 8);
        packet[1] = (byte) length;
        in.readFully(packet, 2, length - 2);
        return packet;
    }

    private static String next(String prefix) throws InterruptedException {
        for (String e; (e = seen.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (e.startsWith(prefix)) {
                return e;
            }
        }
        return null;
    }

    // The channel map is static and keyed by name: another test's action may stand under "probe" (then ours is refused)
    @Before
    public void setUp() {
        ChannelManager.getInstance();
        ChannelManager.actionMap.remove("probe");
    }

    // The session's connection reaches the server-config host and logs in; the session fans a pushed packet out to the channel that takes its cmd,
    // re-sends a pending request while its timeout is far off, routes the ack by request id, and times it out.
    @Test
    public void sessionLogsInDispatchesPushesAndTracksRequests() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ChannelManager.getInstance().registerAction("probe", Probe.class.getName());
        seen.clear();
        TcpConnection connection = null;
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(10000);
            ServerConfig.primaryHost = "127.0.0.1";
            ServerConfig.primaryPort = server.getLocalPort();
            // SessionManager.connect() stops at its network check (permission and service names are hidden), so the
            // test starts the session's connection itself and hands it to the session as connect() does.
            connection = new TcpConnection(context);
            Field field = SessionManager.class.getDeclaredField("connection");
            field.setAccessible(true);
            field.set(SessionManager.getInstance(), connection);
            connection.start();
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(10000);
                DataInputStream in = new DataInputStream(socket.getInputStream());
                OutputStream out = socket.getOutputStream();
                Packet login = new Packet(true, Arrays.copyOf(readPacket(in), PacketBuilder.HEADER_LENGTH));
                assertEquals(PacketBuilder.CMD_LOGIN, login.getCmd());

                out.write(PacketBuilder.pack(3, 0, 77, 0, 0L, "hi".getBytes()));
                assertEquals("msg 3 77 -1 hi", next("msg"));

                DataReporter.getInstance().addTaskWithDelay(context, 5, 4, 0, "x".getBytes(), "probe", 20000);
                DataReporter.getInstance().flushTasks(context);
                byte[] resent = readPacket(in);
                Packet request = new Packet(true, Arrays.copyOf(resent, PacketBuilder.HEADER_LENGTH));
                assertEquals(4, request.getCmd());
                assertEquals("x", new String(resent, PacketBuilder.HEADER_LENGTH, 1));

                long requestId = request.getSessionId();
                out.write(PacketBuilder.pack(4, 0, requestId, 0, 0L, "ok".getBytes()));
                assertEquals("msg 4 " + requestId + " 5 ok", next("msg"));
                DataReporter.getInstance().cancelTask(context, requestId);
                assertEquals("timeout probe 5 4", next("timeout"));
            }
        } finally {
            ServerConfig.primaryHost = null;
            if (connection != null) {
                connection.close();
            }
        }
    }

    // A channel is registered (cmd 26) while its version differs from the one stored for it; none without a version.
    @Test
    public void channelVersionsArePendingUntilStored() {
        Context context = RuntimeEnvironment.getApplication();
        // only the probe's version counts here: set aside the channels other tests (and the push side, under "") left
        HashMap<String, JDispatchAction> others = new HashMap<>(ChannelManager.actionMap);
        ChannelManager.actionMap.clear();
        try {
            ChannelManager.getInstance().registerAction("probe", Probe.class.getName());
            version = "2.1.0";
            assertTrue(LoginManager.getInstance().hasPending(context));
            LoginManager.getInstance().reportAll(context);
            version = "";
            assertFalse(LoginManager.getInstance().hasPending(context));
        } finally {
            version = "2.0.0";
            ChannelManager.actionMap.putAll(others);
        }
    }

    // The heartbeat timer beats once per heartbeat interval and tells the channels (event 19).
    @Test
    public void heartbeatTimerNotifiesTheChannels() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ChannelManager.getInstance().registerAction("probe", Probe.class.getName());
        SessionManager.getInstance().init(context);
        HeartbeatManager.getInstance().onActive(context, true);
        seen.clear();
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(SessionManager.getInstance().getHeartbeatInterval() + 1));
        assertEquals("event 19", next("event 19"));
    }
}
