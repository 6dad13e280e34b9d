// Stand-in for the vendor push service's AIDL interface: n sends a message, the answer comes to the callback.
package cn.asus.push;

import android.os.IInterface;
import android.os.RemoteException;

public interface e_2 extends IInterface {
    void n(a_2 message, b_2 callback) throws RemoteException;
}
