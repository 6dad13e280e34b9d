package cn.jpush.android.dispatch2;

import static org.junit.Assert.*;

import android.content.Context;

import cn.jpush.android.cache2.PushMessage;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.prefs2.PrefsReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InAppDispatchTest {
    // J7: an in-app message waits while the app is in the background and is taken up once the app is in front
    @Test
    public void inAppMessageWaitsForTheForeground() {
        Context ctx = RuntimeEnvironment.getApplication();
        PushMessage message = new PushMessage();
        message.msgId = "in-app-1";
        JPushConstants.isForeGround = 1;
        int before = PrefsReader.size(ctx);
        ActionDispatcher.getInstance().processMessage(ctx, message);
        assertEquals(before + 1, PrefsReader.size(ctx));

        JPushConstants.isForeGround = 0;
        ActionDispatcher.getInstance().runPendingTasks(ctx);
        assertEquals(before, PrefsReader.size(ctx));
        JPushConstants.isForeGround = -1;
    }
}
