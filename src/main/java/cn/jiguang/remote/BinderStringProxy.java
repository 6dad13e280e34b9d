/*
 * Proxy that fetches one string from a remote binder using the descriptor resolved at construction
 * and transaction code 1. Exceptions, including a remote one rethrown by readException, are logged
 * and yield "". Errors that are not Exceptions escape the method, though finally still recycles
 * both parcels.
 */
package cn.jiguang.remote;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.action2.CoreBridge;
import cn.jiguang.log3.Logger2;

public class BinderStringProxy implements IInterface {
    private IBinder remote;

    private String descriptor;

    public BinderStringProxy(IBinder binder) {
        remote = binder;
        descriptor = CoreBridge.decryptString(StringResolver._se_v1("").intern());
    }

    public String fetchString() {
        Parcel data = Parcel.obtain();
        Parcel result = Parcel.obtain();
        String _result = "";
        try {
            data.writeInterfaceToken(descriptor);
            // Flag 0 makes this a blocking two-way call, so the reply parcel is filled before
            // transact returns.
            remote.transact(1, data, result, 0);
            result.readException();
            _result = result.readString();
        } catch (Exception e) {
            Logger2.warn(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + e.getMessage());
        } finally {
            result.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IBinder asBinder() {
        // Returns null rather than the wrapped remote binder.
        return null;
    }
}
