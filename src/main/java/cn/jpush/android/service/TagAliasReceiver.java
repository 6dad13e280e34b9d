package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import apkmanager.stringen.v1.Hfb866664;

import cn.jpush.android.tagalias.TagAliasManager;

// Gets the result of a tag or alias request (as TagAliasHelper broadcasts it) and hands it to the app's callback.
public class TagAliasReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The same extras that TagAliasHelper.sendResponse and sendCustomMessage put.
        int code = intent.getIntExtra(Hfb866664._se_v1("").intern(), 0);
        long sequence = intent.getLongExtra(Hfb866664._se_v1("").intern(), -1L);
        TagAliasManager.getInstance().handleResponse(context.getApplicationContext(), sequence, code, intent);
    }
}
