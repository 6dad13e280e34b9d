package cn.jiguang.appinfo;

import static org.junit.Assert.*;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import cn.jiguang.android.IDataShare;
import cn.jiguang.api.JCoreManager;
import cn.jiguang.internal.JConstants;
import cn.jpush.android.service.DataShare;
import cn.jpush.android.service.JCommonService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreRoutingTest {
    public static class Recorder extends BroadcastReceiver {
        static Intent last;

        @Override
        public void onReceive(Context context, Intent intent) {
            last = intent;
        }
    }

    // A call from another process goes, parcelled, through the core service's binder to the component
    @Test
    public void callFromAnotherProcessReachesTheComponentThroughTheCoreService() {
        Context ctx = RuntimeEnvironment.getApplication();
        final IBinder service = Robolectric.buildService(JCommonService.class).create().get().onBind(new Intent());
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
        DataShare.init(IDataShare.Stub.asInterface(remote), "app:core");
        Bundle data = new Bundle();
        data.putString("k", "v");
        assertNotNull(MessageDispatcher.getInstance().dispatch(ctx, Recorder.class.getName(), "act.ping", data, "app:core"));
        assertEquals("act.ping", Recorder.last.getAction());
        assertEquals("v", Recorder.last.getStringExtra("k"));
        // the core's own query (its name is hidden: "") answers whether the session has started
        Bundle started = MessageDispatcher.getInstance().dispatch(ctx, "", "", null, "app:core");
        assertTrue(started.containsKey(""));
        assertFalse(started.getBoolean(""));
    }

    // Without a server reply (its URLs are hidden) both kill switches stay off and the bus keeps answering
    @Test
    public void killSwitchesStayOffWithoutServerReply() {
        Context ctx = RuntimeEnvironment.getApplication();
        JConstants.mApplicationContext = ctx;
        JConstants.APP_KEY = "0123456789abcdef01234567";
        assertFalse(KeyValueStore.initialize(ctx));
        assertFalse(SwitchManager.checkEnabled(ctx));
        assertEquals(Boolean.TRUE, JCoreManager.onEvent(ctx, null, 49, null, null));
        JConstants.APP_KEY = null;
    }

    @Test
    public void appKeyMustHave24Characters() {
        Context ctx = RuntimeEnvironment.getApplication();
        JConstants.APP_KEY = "short";
        assertEquals(1008, AppInfoHelper.checkAppKey(ctx));
        JConstants.APP_KEY = "0123456789abcdef01234567";
        assertEquals(0, AppInfoHelper.checkAppKey(ctx));
        JConstants.APP_KEY = null;
        // the push module is present: its message permission (package + hidden suffix) is not declared
        assertEquals(1001, AppInfoHelper.checkRequirements(ctx));
    }
}
