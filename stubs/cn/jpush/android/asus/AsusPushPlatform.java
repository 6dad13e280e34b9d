// Stand-in for the vendor push platform plug-in (its SDK can't be had): it says it is supported, has rom type 6, and
// has no token of its own; the rest does nothing.
package cn.jpush.android.asus;

import android.content.Context;
import android.os.Bundle;

import cn.jpush.android.api.JThirdPlatFormInterface;

public class AsusPushPlatform extends JThirdPlatFormInterface {
    @Override
    public void init(Context context) {
    }

    @Override
    public boolean isSupport(Context context) {
        return true;
    }

    @Override
    public byte getRomType(Context context) {
        return 6;
    }

    @Override
    public String getToken(Context context) {
        return null;
    }

    @Override
    public boolean isNeedClearToken(Context context) {
        return false;
    }

    @Override
    public void register(Context context, Bundle bundle) {
    }

    @Override
    public void resumePush(Context context) {
    }

    @Override
    public void stopPush(Context context) {
    }

    @Override
    public void clearNotification(Context context, int id) {
    }

    @Override
    public void clearAllNotification(Context context) {
    }
}
