package cn.jpush.android.location;

import android.content.Context;
import android.location.Location;

import cn.jpush.android.notification.ActionRouter;

// Base of the geofence monitor: the hooks the fence store's changes call, and what a triggered fence does.
public abstract class LocationReporter {
    protected final Context appContext;

    public LocationReporter(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    // The store became empty.
    protected abstract void onEnabled();

    // The store holds fences again.
    public abstract void onDisabled();

    public abstract void onInterval(long millis);

    protected abstract void onLocation(LocationMessage value);

    protected abstract void onLocationChanged2(LocationMessage value, LocationMessage oldValue);

    protected abstract void onLocationRequest(LocationMessage value);

    // A fence was entered or left as it asks: its message is shown.
    protected void onFenceTriggered(LocationMessage value, Location location) {
        if (value.pushMessage != null) {
            ActionRouter.submitDelivery(appContext, value.pushMessage);
        }
    }
}
