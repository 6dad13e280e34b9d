package cn.jiguang.bg;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import cn.jiguang.binder.BinderConnection;
import cn.jiguang.binder.SignatureBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VendorBinderTest {
    // Stands for a vendor's id service: transaction 3 answers an id, transaction 1 echoes the asking package
    static class VendorService extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface("");
            reply.writeNoException();
            reply.writeString(code == 3 ? "vendor-id-1" : "sig-for-" + data.readString());
            return true;
        }
    }

    @Test
    public void idsComeBackFromTheBoundVendorService() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        IBinder vendor = new VendorService();
        b_2 connection = new b_2();
        connection.onServiceConnected(null, vendor);
        assertEquals("vendor-id-1", new a_2(connection.a.take()).a());
        BinderConnection signatureConnection = new BinderConnection();
        signatureConnection.onServiceConnected(null, vendor);
        IBinder bound = signatureConnection.binderQueue.take();
        assertSame(vendor, bound);
        assertEquals("sig-for-" + ctx.getPackageName(), new SignatureBinder(bound).queryPackageSignature(ctx));
    }
}
