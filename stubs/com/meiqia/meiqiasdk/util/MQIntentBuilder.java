// Stand-in for the chat library's screen builder (com.meiqia), which no registry serves: it opens the stand-in's
// plain chat screen.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.content.Intent;

import com.meiqia.meiqiasdk.activity.ChatScreenActivity;

public class MQIntentBuilder {
    private final Context context;

    public MQIntentBuilder(Context context) {
        this.context = context;
    }

    public Intent build() {
        return new Intent(context, ChatScreenActivity.class);
    }
}
