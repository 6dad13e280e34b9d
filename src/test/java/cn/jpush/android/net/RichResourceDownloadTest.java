package cn.jpush.android.net;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RichResourceDownloadTest {
    private ServerSocket server;
    private String base;

    // A loopback server that takes the requests as they are sent: their header names are hidden (empty), which a
    // strict server refuses with 400.
    @Before
    public void start() throws Exception {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        base = "http://127.0.0.1:" + server.getLocalPort();
        new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    String path = in.readLine().split(" ")[1];
                    for (String l = in.readLine(); l != null && !l.isEmpty(); l = in.readLine()) {
                    }
                    byte[] body = new byte[path.startsWith("/big") ? 40 * 1024 : 5];
                    Arrays.fill(body, (byte) 'x');
                    OutputStream out = s.getOutputStream();
                    out.write(("HTTP/1.1 " + (path.startsWith("/missing") ? 404 : 200) + " X\r\nContent-Length: "
                            + body.length + "\r\nConnection: close\r\n\r\n").getBytes());
                    out.write(body);
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    // J9: a resource comes down whole; one over the size limit, or missing, gives nothing
    @Test
    public void resourcesDownloadWithinTheLimit() {
        assertArrayEquals("xxxxx".getBytes(), HttpFetcher.downloadWithBackoff(base + "/page/a.png", 1, 200));
        assertArrayEquals("xxxxx".getBytes(), HttpFetcher.downloadWithRetryRounds(base + "/pic.jpg", 1, 200, 1));
        assertNull(HttpFetcher.downloadWithRetry(base + "/big.jpg", 1, 30 * 1024));
        assertEquals(40 * 1024, HttpFetcher.downloadWithRetry(base + "/big.jpg", 1, 64 * 1024).length);
        assertNull(HttpFetcher.downloadWithRetry(base + "/missing.png", 1, 64 * 1024));
    }
}
