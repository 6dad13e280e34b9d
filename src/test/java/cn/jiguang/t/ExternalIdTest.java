package cn.jiguang.t;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExternalIdTest {

    // The id service's binder arrives through the connection; getId asks it (transaction 1) and reads the string reply.
    @Test
    public void externalIdIsReadThroughTheBinder() throws Exception {
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeNoException();
                reply.writeString(code == 1 ? "device-id-42" : "wrong-call");
                return true;
            }
        };
        ServiceConnectionC connection = new ServiceConnectionC();
        connection.onServiceConnected(new ComponentName("vendor", "IdService"), service);
        IBinder binder = connection.queue.poll(1, TimeUnit.SECONDS);
        assertEquals("device-id-42", new ServiceIdParserC(binder).getId());
    }
}
