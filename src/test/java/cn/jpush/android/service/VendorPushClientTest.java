package cn.jpush.android.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Looper;

import cn.asus.push.a_2;
import cn.asus.push.b_2;
import cn.asus.push.d_2;
import cn.jpush.android.core.NotificationHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VendorPushClientTest {
    // The vendor's push service as the device would have it: it answers each message through the callback.
    static class VendorService extends d_2 {
        String got;

        @Override
        public void n(a_2 message, b_2 callback) {
            got = message.a + "/" + message.b.getString("");
            Bundle extras = new Bundle();
            extras.putLong("", 9L);
            callback.call(new a_2("reply", extras));
        }
    }

    // J14: the client binds the vendor service (under its hidden class name), sends it a payload, and the answer is
    // broadcast to the app (no receiver class of the vendor plug-in is declared)
    @Test
    public void clientBindsSendsAndTheAnswerReachesTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationHelper.appContext = app;
        NotificationHelper.packageName = app.getPackageName();
        VendorService service = new VendorService();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(NotificationHelper.permission, ""), service);
        final PushServiceClient client = new PushServiceClient();
        final boolean[] bound = new boolean[1];
        Thread binder = new Thread(() -> bound[0] = client.bind());
        binder.start();
        for (int i = 0; i < 100 && binder.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            binder.join(50);
        }
        assertTrue(bound[0]);
        assertTrue(client.isConnected());
        client.sendMessage("{\"id\":1}", "extra");
        assertEquals("{\"id\":1}/extra", service.got);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent answer = sent.get(sent.size() - 1);
        assertEquals(app.getPackageName(), answer.getPackage());
        assertEquals("reply", answer.getStringExtra(""));

        // the service dies and the system connects the same connection again, twice
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
        ComponentName name = new ComponentName(NotificationHelper.permission, "");
        connection.onServiceDisconnected(name);
        assertFalse(client.isConnected());
        connection.onServiceConnected(name, service);
        assertTrue(client.isConnected());
        connection.onServiceConnected(name, service); // returns: the binder is already handed over
        assertTrue(client.isConnected());
    }
}
