/*
 * Wraps a raw binder as a client proxy that makes one call, with transaction code 1, and reads a
 * string from the reply. The constructor fixes the interface token, and any failure during the
 * call is logged and returned as an empty string.
 */
package cn.jiguang.t;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.action2.CoreBridge;
import cn.jiguang.log3.Logger2;

public class ServiceIdParserC implements IInterface {
    private IBinder binder;
    private String descriptor;

    public ServiceIdParserC(IBinder binder) {
        this.binder = binder;
        this.descriptor = CoreBridge.decryptString(StringResolver.resolve("").intern());
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return null;
    }

    public String getId() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String result;
        try {
            data.writeInterfaceToken(this.descriptor);
            this.binder.transact(1, data, reply, 0);
            // Rethrows any error the remote side wrote into the reply, so it reaches the catch
            // below instead of being read as the result.
            reply.readException();
            result = reply.readString();
        } catch (Throwable throwable) {
            try {
                StringBuilder sb = new StringBuilder(StringResolver.resolve("").intern());
                sb.append(throwable.getMessage());
                Logger2.warn(StringResolver.resolve("").intern(), sb.toString());
            } finally {
                // The parcels are recycled here on failure and separately after success, so each
                // one is released exactly once.
                reply.recycle();
                data.recycle();
            }
            return "";
        }
        reply.recycle();
        data.recycle();
        return result;
    }
}
