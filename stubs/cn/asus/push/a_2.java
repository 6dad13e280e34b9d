// Stand-in for the vendor push service's message type (reached by AIDL on the vendor's devices): a payload and its extras.
package cn.asus.push;

import android.os.Bundle;

public class a_2 {
    public String a;
    public Bundle b;

    public a_2(String data, Bundle extras) {
        a = data;
        b = extras;
    }
}
