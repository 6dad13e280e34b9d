package org.java.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 把收到的标题和内容交给系统分享选择框，随即关闭
 */
public class SystemShareActivity extends Activity {
    public static Intent newIntent(Context context) {
        return new Intent(context, SystemShareActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(getIntent().getType());
        send.putExtras(getIntent());
        startActivity(Intent.createChooser(send, null));
        finish();
    }
}
