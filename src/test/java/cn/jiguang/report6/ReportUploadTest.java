package cn.jiguang.report6;

import static org.junit.Assert.assertEquals;

import android.content.Context;


import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportUploadTest {

    // The generic POST sends the bytes as they are and maps the reply: 200 -> 0, 401 -> -3, 500 -> -1.
    @Test
    public void postMapsTheServerReply() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes()));
            String path = exchange.getRequestURI().getPath();
            int status = path.endsWith("ok") ? 200 : path.endsWith("auth") ? 401 : 500;
            byte[] reply = ("reply " + status).getBytes();
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            SendResult ok = ReportSender.post(context, base + "ok", "payload".getBytes(), 1, 1, 1);
            assertEquals(0, ok.getCode());
            assertEquals("payload", bodies.poll(5, TimeUnit.SECONDS));
            assertEquals(-3, ReportSender.post(context, base + "auth", new byte[]{1}, 1, 1, 1).getCode());
            assertEquals(-1, ReportSender.post(context, base + "fail", new byte[]{1}, 1, 1, 1).getCode());
        } finally {
            server.stop(0);
        }
    }

    // A report for a device without a uid (not registered yet) is refused at once: the callback gets -1.
    @Test
    public void reportWithoutUidCallsBackFailure() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int[] result = {Integer.MIN_VALUE};
        ReportCacheManager.report(context, new JSONObject().put("k", "v"), status -> result[0] = status);
        assertEquals(-1, result[0]);
    }

    // The routing config maps configured type keys to their URLs; unknown keys fall back to the default entry.
    @Test
    public void routingConfigResolvesTypeKeys() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        a_2 routes = a_2.a();
        java.lang.reflect.Method load = a_2.class.getDeclaredMethod("a", JSONObject.class);
        load.setAccessible(true);
        load.invoke(routes, new JSONObject("{\"crash\":[\"https://c/1\",\"https://c/2\"],\"\":[\"https://d\"]}"));
        assertEquals(new HashSet<>(Arrays.asList("https://c/1", "https://c/2")), routes.b(Collections.singleton("crash")));
        assertEquals("crash", routes.a(Collections.singleton("crash")));
        assertEquals(Collections.singleton("https://d"), routes.b(Collections.singleton("other")));

        // a fetched config without its array field still applies its routes
        routes.a(context, new JSONObject().put("", new JSONObject("{\"crash\":[\"https://c/3\"]}")));
        assertEquals(Collections.singleton("https://c/3"), routes.b(Collections.singleton("crash")));
    }
}
