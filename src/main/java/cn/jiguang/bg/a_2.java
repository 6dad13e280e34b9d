/*
 * Client proxy for a bound remote binder. It keeps the IBinder it was constructed with and sends
 * one transaction that returns one string. The interface token it writes is resolved once, when
 * the object is built.
 */
package cn.jiguang.bg;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.action2.CoreBridge;
import cn.jiguang.log3.Logger2;

public class a_2 implements IInterface {

  private IBinder a;

  private String b = "";

  public a_2(IBinder remote) {
    this.a = remote;
    // The token is resolved once here, and every transaction writes it first so the remote side
    // can check the descriptor.
    this.b = CoreBridge.decryptString(
        StringResolver._se_v1("").intern());
  }

  @Override
  public IBinder asBinder() {
    return a;
  }

  // Asks the remote service for a string via transaction 3; returns "" on failure.
  public String a() {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    String serviceId = "";
    try {
      data.writeInterfaceToken(b);
      a.transact(0x3, data, reply, 0);
      // readException rethrows any exception the remote side wrote into the reply, so that failure
      // lands in the catch and the empty default is returned.
      reply.readException();
      serviceId = reply.readString();
    } catch (Throwable throwable) {
      Logger2.warn(StringResolver._se_v1("").intern(), 
          StringResolver._se_v1("").intern() + throwable.getMessage());
    } finally {
      reply.recycle();
      data.recycle();
    }
    return serviceId;
  }

}
