package cn.jpush.android.window;

// Size, place, flags and timings of the pop-up window.
public class WindowLayoutConfig {
    private Float horizontalMargin;
    private Float verticalMargin;
    private int width;
    private int height;
    private int maxHeight;
    private int topOffset;
    private int gravity;
    private int flags;
    private boolean outsideTouchable;
    private Boolean focusable;
    private Boolean touchable;
    private boolean draggable;
    private int displayDuration;
    private float enterAnimationDuration;
    private float exitAnimationDuration;

    public WindowLayoutConfig setHorizontalMargin(Float margin) {
        horizontalMargin = margin;
        return this;
    }

    public WindowLayoutConfig setVerticalMargin(Float margin) {
        verticalMargin = margin;
        return this;
    }

    public WindowLayoutConfig setWidth(int width) {
        this.width = width;
        return this;
    }

    public WindowLayoutConfig setHeight(int height) {
        this.height = maxHeight > 0 ? Math.min(height, maxHeight) : height;
        return this;
    }

    public WindowLayoutConfig setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        if (maxHeight > 0 && height > maxHeight) {
            height = maxHeight;
        }
        return this;
    }

    public WindowLayoutConfig setTopOffset(int offset) {
        topOffset = offset;
        return this;
    }

    public WindowLayoutConfig setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public WindowLayoutConfig setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public WindowLayoutConfig setOutsideTouchable(boolean touchable) {
        outsideTouchable = touchable;
        return this;
    }

    public WindowLayoutConfig setFocusable(Boolean focusable) {
        this.focusable = focusable;
        return this;
    }

    public WindowLayoutConfig setTouchable(Boolean touchable) {
        this.touchable = touchable;
        return this;
    }

    public WindowLayoutConfig setDraggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public WindowLayoutConfig setDisplayDuration(int ms) {
        displayDuration = ms;
        return this;
    }

    public WindowLayoutConfig setEnterAnimationDuration(float ms) {
        enterAnimationDuration = ms;
        return this;
    }

    public WindowLayoutConfig setExitAnimationDuration(float ms) {
        exitAnimationDuration = ms;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFlags() {
        return flags;
    }

    public int getGravity() {
        return gravity;
    }

    public long getAnimationDuration() {
        return (long) enterAnimationDuration;
    }

    public long getDismissDuration() {
        return (long) exitAnimationDuration;
    }

    public long getDelay() {
        return displayDuration;
    }
}
