package cn.jpush.android.prefs2;

import static org.junit.Assert.*;

import android.app.Application;

import cn.jpush.android.cache2.PushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PendingPopupQueueTest {
    private static PushMessage message(String id, int limit) {
        PushMessage m = new PushMessage();
        m.msgId = id;
        m.limit = limit;
        return m;
    }

    // J11: pending in-app messages are kept once each, up to the message's limit; the newest is taken first
    @Test
    public void queueKeepsDistinctMessagesUpToTheLimitNewestFirst() {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(PrefsReader.class, "cache", null);
        PrefsReader.add(app, message("a", 2));
        PrefsReader.add(app, message("a", 2));
        PrefsReader.add(app, message("b", 2));
        assertEquals(2, PrefsReader.size(app));
        PrefsReader.add(app, message("c", 2));
        assertEquals(2, PrefsReader.size(app));
        assertEquals("c", PrefsReader.poll(app).msgId);
        assertEquals("b", PrefsReader.poll(app).msgId);
        assertNull(PrefsReader.poll(app));
    }
}
