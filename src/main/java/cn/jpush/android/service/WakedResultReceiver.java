package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

// Base of the host's receiver that is told when the SDK was woken (component.WakeReportManager finds the
// subclass among the manifest's receivers). The host overrides onWakeMap; the map holds the context and the wake type.
public class WakedResultReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onWakeMap(HashMap<String, Object> map) {
    }
}
