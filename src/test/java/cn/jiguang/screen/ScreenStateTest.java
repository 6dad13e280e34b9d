package cn.jiguang.screen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ScreenStateTest {

    // In the main process one receiver is registered; bursts of screen broadcasts give one report 2 s after the last.
    @Test
    public void screenBroadcastsAreDebouncedIntoOneDelayedReport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        java.lang.reflect.Field registered = ScreenStateReporter.class.getDeclaredField("receiverRegistered");
        registered.setAccessible(true);
        registered.set(null, false); // a static: another test's start-up may have registered it in its own app
        int before = shadowOf(app).getRegisteredReceivers().size();
        ScreenStateReporter.registerScreenReceiver(app);
        ScreenStateReporter.registerScreenReceiver(app);
        List<ShadowApplication.Wrapper> receivers = shadowOf(app).getRegisteredReceivers();
        assertEquals(before + 1, receivers.size());
        ShadowApplication.Wrapper screen = receivers.get(receivers.size() - 1);
        assertEquals(app.getPackageName(), screen.broadcastPermission);

        screen.getBroadcastReceiver().onReceive(app, new Intent(""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        screen.getBroadcastReceiver().onReceive(app, new Intent(""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        java.lang.reflect.Field field = ScreenStateReporter.class.getDeclaredField("messageHandler");
        field.setAccessible(true);
        Handler pending = (Handler) field.get(null);
        assertTrue(pending.hasMessages(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(pending.hasMessages(1));
    }
}
