package cn.jpush.android.ui;

import android.app.Activity;
import android.os.Bundle;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.api.JAction;
import cn.jiguang.core.ActionRegistry;
import cn.jpush.android.local.JPushAction;
import cn.jpush.android.local.ProxyActivityAction;

// Shell of the library's activity; what it shows comes from the push action's getPushActivity.
public class PushActivity extends Activity {
    private ProxyActivityAction action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JAction push = ActionRegistry.getInstance().getAction(StringResolver.resolve("").intern());
        action = push instanceof JPushAction ? ((JPushAction) push).getPushActivity(this) : null;
        if (action == null) {
            finish();
            return;
        }
        action.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (action != null) {
            action.onDestroy(this);
        }
        super.onDestroy();
    }
}
