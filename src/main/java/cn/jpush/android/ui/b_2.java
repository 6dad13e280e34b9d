package cn.jpush.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

// The pop-up window: the push page in a window of most of the screen's width over the app.
public class b_2 extends c_2 {
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        if (webView != null) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            activity.getWindow().setLayout((int) (dm.widthPixels * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
