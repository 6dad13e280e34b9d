package cn.jpush.android.cache2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.jpush.android.api.NotificationMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest {
    // J2: a message for this app goes to the app as a custom-message broadcast (no receiver class is declared), once
    @Test
    public void customMessageReachesTheAppOnceAndOnlyForItsPackage() {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        MessageStore.handleMessage(app, 2, "{\"\":\"hello\"}", "other.app", "key", 5L, (byte) 0);
        assertEquals(0, shadowOf(app).getBroadcastIntents().size());

        MessageStore.handleMessage(app, 2, "{\"\":\"hello\"}", pkg, "key", 5L, (byte) 0);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(pkg, sent.get(0).getPackage());
        assertTrue(sent.get(0).hasCategory(pkg));

        MessageStore.handleMessage(app, 2, "{\"\":\"hello\"}", pkg, "key", 5L, (byte) 0);
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }

    // J10: the model as the app's receiver gets it, and the handling fields kept through its JSON form
    @Test
    public void notificationMessageCarriesTheModel() {
        PushMessage m = new PushMessage();
        m.msgId = "m1";
        m.appkey = "k";
        m.notificationTitle = "t";
        m.notificationContent = "c";
        m.notificationExtras = "{\"a\":1}";
        m.notificationId = 9;
        m.platform = 2;
        m.webPagePath = "file:///p";
        m.deeplink = "app://x";
        NotificationMessage nm = m.toNotificationMessage();
        assertEquals("m1", nm.msgId);
        assertEquals("k", nm.appkey);
        assertEquals("t", nm.notificationTitle);
        assertEquals("c", nm.notificationContent);
        assertEquals("{\"a\":1}", nm.notificationExtras);
        assertEquals(9, nm.notificationId);
        assertEquals(2, nm.platform);
        assertEquals("file:///p", nm._webPagePath);
        assertEquals("app://x", nm.deeplink);

        m.startTime = "2026-01-01 08:00";
        m.delaySeconds = 30L;
        m.dispatchMode = 1;
        PushMessage back = PushMessage.fromJson(m.toJsonString());
        assertEquals("2026-01-01 08:00", back.startTime);
        assertEquals(30L, back.delaySeconds);
        assertEquals(1, back.dispatchMode);
        // a record saved without the floating-point keys, as an older one, keeps their defaults and its JSON form
        assertFalse(PushMessage.fromJson("{}").toJsonString().isEmpty());
    }
}
