package cn.jpush.android.service;

import android.app.Activity;
import android.os.Bundle;

// The SDK's translucent activity, switched on and off by component.ComponentEnabler; it closes at once.
public class DActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
