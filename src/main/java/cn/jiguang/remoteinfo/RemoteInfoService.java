/*
 * Binder interface for reading a remote String and an availability flag, with Proxy2 as the client
 * side that marshals each call over a held IBinder. Each proxy call obtains two Parcels, writes
 * the same decrypted interface token, and transacts with a fixed code: 1 for checkAvailable, 3 for
 * getRemoteInfo. It then reads the reply and recycles both Parcels in finally. Errors are logged
 * and the defaults false and null are returned, so callers never see an exception.
 */
package cn.jiguang.remoteinfo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.action2.CoreBridge;

import cn.jiguang.log3.Logger2;

public interface RemoteInfoService extends IInterface {

    public String getRemoteInfo();
    public boolean checkAvailable();

    abstract class Stub extends Binder implements RemoteInfoService {
        public static class Proxy2 implements RemoteInfoService {
            private IBinder remote;

            /**
             * The binder is stored as given. If it is null, every call throws a
             * NullPointerException at transact, which the catch turns into the default result.
             */
            public Proxy2(IBinder remote2) {
                this.remote = remote2;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public boolean checkAvailable() {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(CoreBridge.decryptString(StringResolver.resolve("").intern()));
                    // Flag 0 makes a blocking two-way call. readException rethrows any exception
                    // the remote side wrote, and the catch logs it.
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int counts as true, for example 1 or -1.
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                } catch (Throwable e) {
                    Logger2.warn(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + e.getMessage());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public String getRemoteInfo() {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result = null;
                try {
                    _data.writeInterfaceToken(CoreBridge.decryptString(StringResolver.resolve("").intern()));
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    // readString can yield null as well as a String.
                    _result = _reply.readString();
                } catch (Throwable e) {
                    Logger2.warn(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + e.getMessage());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;

            }
        }
    }

}
