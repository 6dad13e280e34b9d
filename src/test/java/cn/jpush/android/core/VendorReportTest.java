package cn.jpush.android.core;

import static org.junit.Assert.*;

import cn.jpush.android.service.BasePushClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VendorReportTest {
    static class Client extends BasePushClient {
        boolean connected;
        int binds;
        String sentId;
        String sentPayload;

        public boolean bind() {
            binds++;
            return true;
        }

        public boolean isConnected() {
            return connected;
        }

        public void sendMessage(String data, String extra) {
            sentId = data;
            sentPayload = extra;
        }
    }

    // J6: a report binds the vendor service when it is not connected, then sends the identifier with its sequence number
    @Test
    public void reportBindsThenSendsWithSequence() throws Exception {
        Client client = new Client();
        NotificationHelper.reporter = client;
        new ReportTask("reg", 12L, new JSONObject()).run();
        assertEquals(1, client.binds);
        assertEquals("reg", client.sentId);
        assertTrue(client.sentPayload.contains("12"));

        client.connected = true;
        new ReportTask("reg", 0L, null).run();
        assertEquals(1, client.binds);
        assertNotNull(client.sentPayload);
    }
}
