package cn.jiguang.core;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.api.JAction;
import cn.jiguang.api.JDispatchAction;
import cn.jiguang.c.JCoreEventHandler;
import cn.jiguang.internal.ActionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    public static class PluginAction extends JAction {
        static int lastEvent;

        @Override
        public String getSdkVersion(String name) {
            return "1.2.3";
        }

        @Override
        public void onEvent(Context context, String name, int event, int status, String data) {
            lastEvent = event;
        }
    }

    // J8: a plugin registered by class name is kept, and the core's dispatcher for it forwards to it.
    @Test
    public void registeredActionIsReachedThroughTheCore() {
        ActionRegistry.getInstance().registerAction("plugin", PluginAction.class.getName());
        assertTrue(ActionRegistry.getInstance().getAction("plugin") instanceof PluginAction);
        JDispatchAction dispatch = ActionManager.getInstance().getJDispatchAction("plugin");
        assertTrue(dispatch instanceof ActionDispatcher);
        assertEquals("1.2.3", dispatch.getSdkVersion("plugin"));
        dispatch.onEvent(RuntimeEnvironment.getApplication(), "plugin", 7, 0, null);
        assertEquals(7, PluginAction.lastEvent);
    }

    // J9: code 4096 hands its value to the core (event 9 keeps it); only the three core codes are taken.
    @Test
    public void eventBundleHandlerTakesItsCodes() {
        Context context = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        bundle.putString("", "channel-7"); // the extra's name is hidden ("")
        assertNotNull(EventBundleHandler.handleEvent(context, 4096, bundle));
        assertEquals("channel-7", JCoreEventHandler.getCachedPair(context).first);
        assertNull(EventBundleHandler.handleEvent(context, 36864, null));
        assertNull(EventBundleHandler.handleEvent(context, 1, null));
    }

    // J10: the header written with the extra field reads back the same; no version, no header.
    @Test
    public void packetHeaderRoundTrip() {
        byte[] bytes = new Packet(true, 3, 25, 1, 305419896L, 9, 123456789L).toBytes();
        assertEquals(24, bytes.length);
        Packet back = new Packet(true, bytes);
        assertEquals(25, back.getCmd());
        assertEquals(1, back.getSubCmd());
        assertEquals(305419896L, back.getSessionId().longValue());
        assertEquals(9, back.getExtra());
        assertEquals(123456789L, back.getTimestamp());
        try {
            new Packet(false, 25, 1, 1L).toBytes();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    // J11: each id is the next odd number after the stored one, below 32767.
    @Test
    public void requestIdRollsToTheNextOdd() {
        Context context = RuntimeEnvironment.getApplication();
        long first = SessionIdStore.getOrCreateId(context);
        long second = SessionIdStore.getOrCreateId(context);
        assertTrue(second < 32767);
        assertEquals(first % 2 != 0 ? (first + 2) % 32767 : (first + 1) % 32767, second);
    }
}
