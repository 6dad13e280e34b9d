package cn.jiguang.ipc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import cn.jiguang.remoteinfo.RemoteInfoService;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// J9: device ids read from another app's bound service; the test's binder stands in for the device maker's.
@RunWith(RobolectricTestRunner.class)
public class IdServiceTest {

    static class MakerIdService extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            reply.writeNoException();
            if (code == 1) {
                reply.writeString("OAID-1");
            } else if (code == 3) {
                reply.writeString("remote-info");
            }
            return true;
        }
    }

    @Test
    public void boundServiceAnswersTheIdQueries() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName maker = new ComponentName("com.maker.ids", "com.maker.ids.IdService");
        MakerIdService binder = new MakerIdService();
        shadowOf(app).setComponentNameAndServiceForBindService(maker, binder);

        ServiceBinderWaiter waiter = new ServiceBinderWaiter();
        assertTrue(app.bindService(new Intent().setComponent(maker), waiter, Context.BIND_AUTO_CREATE));
        shadowOf(Looper.getMainLooper()).idle();

        AidlStringProxy proxy = new AidlStringProxy(waiter.binderQueue.poll(1, TimeUnit.SECONDS));
        assertEquals("OAID-1", proxy.fetchString());

        RemoteInfoService.Stub.Proxy2 info = new RemoteInfoService.Stub.Proxy2(binder);
        assertEquals("remote-info", info.getRemoteInfo());
        app.unbindService(waiter);
    }
}
