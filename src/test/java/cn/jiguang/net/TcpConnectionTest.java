package cn.jiguang.net;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J13: the push socket against a loopback server: connect, send, and whole packets out of a split stream.
@RunWith(RobolectricTestRunner.class)
public class TcpConnectionTest {

    private static byte[] packet(int length, int fill) {
        ByteBuffer b = ByteBuffer.allocate(length);
        b.putShort((short) length);
        while (b.hasRemaining()) {
            b.put((byte) fill);
        }
        return b.array();
    }

    @Test
    public void sendsAndReceivesWholePackets() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            TcpConnection conn = new TcpConnection(1024, 2);
            assertEquals(0, conn.connect("127.0.0.1", server.getLocalPort()));
            try (Socket peer = server.accept()) {
                assertEquals(0, conn.send(new byte[]{1, 2, 3}));
                assertEquals(6026, conn.send(new byte[2048]));
                byte[] got = new byte[3];
                new DataInputStream(peer.getInputStream()).readFully(got);
                assertArrayEquals(new byte[]{1, 2, 3}, got);

                byte[] first = packet(10, 7);
                byte[] second = packet(6, 9);
                OutputStream out = peer.getOutputStream();
                out.write(first, 0, 4);
                out.flush();
                Thread.sleep(50);
                out.write(first, 4, 6);
                out.write(second);
                out.flush();

                assertArrayEquals(first, conn.receive(2000).array());
                assertArrayEquals(second, conn.receive(2000).array());
            }
            conn.close();
            assertFalse(conn.isConnected());

            // a packet larger than the socket's buffers goes out whole
            TcpConnection big = new TcpConnection(1 << 25, 2);
            assertEquals(0, big.connect("127.0.0.1", server.getLocalPort()));
            try (Socket peer = server.accept()) {
                byte[] large = packet(1 << 24, 5);
                FutureTask<byte[]> read = new FutureTask<>(() -> {
                    byte[] got = new byte[large.length];
                    new DataInputStream(peer.getInputStream()).readFully(got);
                    return got;
                });
                new Thread(read).start();
                assertEquals(0, big.send(large));
                assertArrayEquals(large, read.get(10, TimeUnit.SECONDS));
            }
            big.close();
        }
    }
}
