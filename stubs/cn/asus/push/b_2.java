// Stand-in for the vendor push service's callback binder: the service answers a request through call.
package cn.asus.push;

import android.os.Binder;

public abstract class b_2 extends Binder {
    public abstract void call(a_2 message);
}
