package cn.jpush.android.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.cache.PreferenceCache;
import cn.jpush.android.cache2.PushMessage;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.service.JPushMessageReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    // The app's receiver as the app would declare it.
    public static class AppReceiver extends JPushMessageReceiver {
        static final List<String> calls = new ArrayList<>();

        @Override
        public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
            calls.add("settings " + isOn + " " + source);
        }

        @Override
        public void onMultiActionClicked(Context context, Intent intent) {
            calls.add("multi");
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        JPushConstants.mApplicationContext = app;
        // the launcher icon is the default small icon
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.icon =
                android.R.drawable.star_on;
        while (KeyValueStore.poll() != 0) {
        }
        // the push settings as this test's app has them (the store keeps the first app's otherwise)
        ReflectionHelpers.setStaticField(PreferenceCache.class, "prefs", null);
    }

    private static PushMessage message(String id, String content) {
        PushMessage m = new PushMessage();
        m.msgId = id;
        m.notificationTitle = "title";
        m.notificationContent = content;
        return m;
    }

    // J1: a message is built into a notification and tracked under its id (it is not posted: the manager's name is
    // hidden); one without content is not shown
    @Test
    public void pushMessageIsBuiltAndTracked() throws Exception {
        ActionRouter.submitDelivery(app, message("4242", "content"));
        for (int i = 0; i < 100 && !KeyValueStore.contains(4242); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(KeyValueStore.contains(4242));
        ActionRouter.postNotification(app, message("4243", ""));
        assertFalse(KeyValueStore.contains(4243));
    }

    // J2: a due scheduled message is shown at once, a later one waits
    @Test
    public void scheduledMessageIsShownWhenDue() {
        long now = System.currentTimeMillis();
        // a due item whose message was lost, as one saved without it, is dropped and the queue goes on
        NotiScheduler.getInstance().schedule(app, new NotiScheduler.ScheduledItem(now - 2000L, null, false));
        NotiScheduler.getInstance().schedule(app, new NotiScheduler.ScheduledItem(now + 3600_000L, message("5002", "c"), false));
        NotiScheduler.getInstance().schedule(app, new NotiScheduler.ScheduledItem(now - 1000L, message("5001", "c"), false));
        assertTrue(KeyValueStore.contains(5001));
        assertFalse(KeyValueStore.contains(5002));
    }

    // J3: at most the set number of notifications stay, the oldest go first
    @Test
    public void trackingKeepsTheNewestUpToTheLimit() {
        int max = PreferenceCache.getNotificationNum(app);
        for (int id = 1; id <= max + 1; id++) {
            ActionRouter.trackNotification(app, id);
        }
        assertEquals(max, KeyValueStore.size());
        assertFalse(KeyValueStore.contains(1));
        ActionRouter.cancelMany(app, 2);
        assertFalse(KeyValueStore.contains(3));
        assertTrue(KeyValueStore.contains(max + 1));
    }

    // J4, J7: the settings state reaches the app's receiver when forced, else only on change; events reach it in
    // process, or as a broadcast to its class
    @Test
    public void settingsAndEventsReachTheAppReceiver() {
        ReflectionHelpers.setStaticField(JPushConstants.class, "receiverClass", AppReceiver.class.getName());
        ReflectionHelpers.setStaticField(JPushConstants.class, "receiver", new AppReceiver());
        try {
            ActionRouter.notifySettingsChanged(app, 2, true);
            ActionRouter.notifySettingsChanged(app, 1, false);
            ActionRouter.sendAction(app, "", message("77", "c"), null);
            assertEquals("[settings false 2, multi]", AppReceiver.calls.toString());
            ActionRouter.sendAction(app, "other.verb", message("78", "c"), null);
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            assertEquals(AppReceiver.class.getName(), sent.get(sent.size() - 1).getComponent().getClassName());
        } finally {
            ReflectionHelpers.setStaticField(JPushConstants.class, "receiverClass", null);
            ReflectionHelpers.setStaticField(JPushConstants.class, "receiver", null);
        }
    }

    // J5: without a push-time setting a message may show now; without a silence window nothing is muted
    @Test
    public void noSettingsMeansShowAndDoNotMute() {
        assertTrue(ActionRouter.isInQuietHours(app));
        assertFalse(ActionRouter.isDndActive(app));
    }

    // J6: max priority becomes high with its alerts, minimum priority loses them; the id is made of the settings
    @Test
    public void channelConfigIsNormalised() {
        NotificationHelper.ChannelConfig high = new NotificationHelper.ChannelConfig("", "", Notification.PRIORITY_MAX,
                Notification.DEFAULT_ALL, null);
        NotificationHelper.resolveChannel(app, high);
        assertEquals(Notification.PRIORITY_HIGH, high.level);
        assertEquals("47", high.channelId);
        NotificationHelper.ChannelConfig min = new NotificationHelper.ChannelConfig("", "", Notification.PRIORITY_MIN,
                Notification.DEFAULT_ALL, "ding");
        NotificationHelper.resolveChannel(app, min);
        assertEquals(0, min.flags);
        assertNull(min.soundPath);
    }

    // J8: the newest 70 shown ids are remembered
    @Test
    public void shownIdsAreRememberedUpToSeventy() {
        for (int i = 0; i <= 70; i++) {
            NotiCache.addShown(app, "s" + i);
        }
        assertTrue(NotiCache.isCancelled(app, "s1"));
        assertFalse(NotiCache.isCancelled(app, "s0"));
    }
}
