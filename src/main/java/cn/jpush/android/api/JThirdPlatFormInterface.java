package cn.jpush.android.api;

import android.content.Context;
import android.os.Bundle;

import cn.jpush.android.notification.ActionRouter;

// A vendor push platform plug-in: each is created by name with its no-argument constructor.
public abstract class JThirdPlatFormInterface {

    // The id under which a message's notification is shown, as the library numbers them.
    public static int getNofiticationID(String msgId, byte romType) {
        return ActionRouter.parseId(msgId, 0);
    }

    public abstract void init(Context context);

    public abstract boolean isSupport(Context context);

    public abstract byte getRomType(Context context);

    public abstract String getToken(Context context);

    public abstract boolean isNeedClearToken(Context context);

    public abstract void register(Context context, Bundle bundle);

    public abstract void resumePush(Context context);

    public abstract void stopPush(Context context);

    public abstract void clearNotification(Context context, int id);

    public abstract void clearAllNotification(Context context);
}
