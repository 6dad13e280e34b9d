package cn.jpush.android.notification;

import android.graphics.Bitmap;

// A notification icon as found: type 100 a Bitmap, 101 a resource id, 102 an Icon; error code 0 when found.
public class IconResult {
    private int type;
    private Bitmap bitmap;
    private int resId;
    private Object icon;
    private int errorCode;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public Object getIcon() {
        return icon;
    }

    public void setIcon(Object icon) {
        this.icon = icon;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
