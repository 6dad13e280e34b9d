package cn.jiguang.report.metrics;

import static org.junit.Assert.*;

import android.content.Context;

import cn.jiguang.net.HttpRequest;
import cn.jiguang.net.HttpResponse;
import cn.jiguang.net.HttpUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// J15 network metrics over the core's HTTP transport (the one J5's log upload posts through), loopback only.
@RunWith(RobolectricTestRunner.class)
public class HttpMetricTest {

    @Test
    public void postIsSentAndMeasuredAndAFailedOneIsMarked() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AtomicReference<String> body = new AtomicReference<>();
        AtomicReference<String> header = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/up", ex -> {
            body.set(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            header.set(ex.getRequestHeaders().getFirst("X-App"));
            byte[] reply = "ok-body".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            HttpRequest req = new HttpRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/up");
            req.setRequestProperty("X-App", "key1");
            req.setBody("{\"a\":1}");
            HttpMetric metric = new HttpMetric(ctx);
            metric.recordRequest(req, true);
            HttpResponse rsp = HttpUtils.httpPost(ctx, req);
            metric.recordResponse(rsp);

            assertEquals(200, rsp.getResponseCode());
            assertEquals(0, rsp.getStatusCode());
            assertEquals("ok-body", rsp.getResponseBody());
            assertEquals("{\"a\":1}", body.get());
            assertEquals("key1", header.get());
            assertNotNull(metric.toJson());
        } finally {
            server.stop(0);
        }

        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        HttpResponse failed = HttpUtils.httpPost(ctx, new HttpRequest("http://127.0.0.1:" + closedPort + "/x"));
        assertEquals(-1, failed.getStatusCode());
    }
}
