/*
 * Client-side proxy that makes one synchronous transaction on a remote binder and reads back a
 * single string. It returns an empty string on a null context or on any failure.
 */
package cn.jiguang.ipc2;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.action2.CoreBridge;
import cn.jiguang.log3.Logger2;

public class RemoteStringProxy implements IInterface {
    private IBinder remote;
    private String descriptor;

    public String fetchString(Context context) {
        String result = "";
        if (context == null) {
            return result;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The descriptor goes first so the remote stub can match the interface. readException
            // rethrows an exception the remote side reported, and the catch turns it into a log
            // line.
            data.writeInterfaceToken(this.descriptor);
            // Transaction code 1 with flags 0 is a blocking call that waits for the reply parcel.
            this.remote.transact(1, data, reply, 0);
            reply.readException();
            result = reply.readString();
        } catch (Throwable e) {
            Logger2.warn(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + e.getMessage());
        } finally {
            // Both parcels are recycled on every path, including failures.
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    public RemoteStringProxy(IBinder remote) {
        this.remote = remote;
        // The descriptor is decrypted once per proxy and reused by every fetchString call.
        this.descriptor = (CoreBridge.decryptString(StringResolver.resolve("").intern()));
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
