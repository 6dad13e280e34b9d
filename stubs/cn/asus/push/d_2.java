// Stand-in for the vendor push service's AIDL stub: the service's binder, and q (asInterface) that finds it in a bound
// binder. Only a binder of this process can be had here (no proxy across processes).
package cn.asus.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class d_2 extends Binder implements e_2 {
    private static final String DESCRIPTOR = "cn.asus.push.e_2";

    public d_2() {
        attachInterface(this, DESCRIPTOR);
    }

    public static e_2 q(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof e_2 ? (e_2) local : null;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
