package cn.jpush.android.lifecycle;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

// A tap on the view (down and up without moving away) is handed to the callback, if it accepts the tag.
public class TouchListener implements View.OnTouchListener {
    private final Object owner;
    private final Object tag;
    private final TouchCallback callback;
    private float downX;
    private float downY;

    public TouchListener(Object owner, Object tag, TouchCallback callback) {
        this.owner = owner;
        this.tag = tag;
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                if (Math.abs(event.getRawX() - downX) <= slop && Math.abs(event.getRawY() - downY) <= slop
                        && callback != null && callback.accept(tag)) {
                    callback.onTouch(view, tag);
                }
                break;
            default:
                break;
        }
        return false;
    }

    public interface TouchCallback {
        void onTouch(View view, Object tag);

        boolean accept(Object tag);
    }
}
