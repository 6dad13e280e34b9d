package cn.jpush.android.l;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jiguang.core.ActionDispatcher;
import cn.jiguang.core.ActionRegistry;
import cn.jpush.android.ac.a_2;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.cache.Key;
import cn.jpush.android.cache.Sp;
import cn.jpush.android.local.JPushResponse;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionHandlerTest {
    // The push action as the core keeps it; it records what reaches handleAction, then lets the handler run.
    public static class Probe extends ActionHandler {
        static String action;
        static Object data;

        @Override
        public Object handleAction(Context context, String a, Object d) {
            action = a;
            data = d;
            return super.handleAction(context, a, d);
        }
    }

    // J1: the start registers the handler with the core; server answers, timeouts and actions reach it through the core's dispatcher
    @Test
    public void coreCallsReachTheActionAsResponsesTimeoutsAndActions() {
        Context ctx = RuntimeEnvironment.getApplication();
        JPushInterface.init(ctx);
        assertTrue(ActionRegistry.getInstance().getAction("") instanceof ActionHandler);

        ActionRegistry.getInstance().registerAction("probe", Probe.class.getName());
        ActionDispatcher core = new ActionDispatcher();
        core.dispatchMessage(ctx, "probe", 27, 1, 7L, 42L, ByteBuffer.wrap(new byte[]{0, 0}));
        JPushResponse response = (JPushResponse) Probe.data;
        assertEquals(27, response.getCmd());
        assertEquals(7L, response.getRid());
        assertEquals(42L, response.getRquestId());

        core.dispatchTimeOutMessage(ctx, "probe", 42L, 10);
        assertTrue(Probe.data instanceof Bundle);

        Bundle bundle = new Bundle();
        core.onActionRun(ctx, "probe", "some.action", bundle);
        assertEquals("some.action", Probe.action);
        assertSame(bundle, Probe.data);
    }

    // J9: the self-check refuses (JNotifyActivity's expected theme is a hidden name), so actions are refused; the app's launch intent is found
    @Test
    public void selfCheckRefusesOnTheHiddenThemeAndLaunchIntentIsFound() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertFalse(a_2.g(ctx));
        assertNull(new ActionHandler().handleAction(ctx, "", new Bundle()));
        Intent launch = a_2.f(ctx);
        assertEquals("org.cocos2dx.javascript.AppActivity", launch.getComponent().getClassName());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    // J8: the push side's typed settings in the core's preference store (written off the main thread, as the store commits there at once)
    @Test
    public void typedSettingsKeepTheirValues() throws Exception {
        final Context ctx = RuntimeEnvironment.getApplication();
        assertEquals(0, Sp.get(ctx, Key.BadgeCurNum()).intValue());
        Thread writer = new Thread(new Runnable() {
            public void run() {
                Sp.set(ctx, Key.BadgeCurNum().set(3), Key.ThirdPush_RegID((byte) 2).set("tok"));
            }
        });
        writer.start();
        writer.join();
        assertEquals(3, Sp.get(ctx, Key.BadgeCurNum()).intValue());
        assertEquals("tok", Sp.get(ctx, Key.ThirdPush_RegID((byte) 2)));
        assertEquals("", Sp.get(ctx, Key.ThirdPush_RegID((byte) 3)));
    }
}
