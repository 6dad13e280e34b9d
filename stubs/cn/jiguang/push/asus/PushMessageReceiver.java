// Stand-in for the vendor push plug-in's app-side receiver base: the app subclasses it and gets the vendor service's
// answers in onMessage.
package cn.jiguang.push.asus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onMessage(Context context, long id, String data, String extra) {
    }
}
