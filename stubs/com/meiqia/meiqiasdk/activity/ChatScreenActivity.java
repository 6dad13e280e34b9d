// Stand-in for the chat library's chat screen (com.meiqia), whose chat server can't be had: a plain screen that says so.
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ChatScreenActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Customer service chat: no chat server here");
        setContentView(text);
    }
}
