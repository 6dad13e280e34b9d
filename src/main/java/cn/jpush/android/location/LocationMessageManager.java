package cn.jpush.android.location;

import android.content.Context;

import cn.jpush.android.dispatch.LocationCache;
import cn.jpush.android.dispatch.ResponseStatus;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.n.d_2;

import org.json.JSONObject;

// The geofence manager: keeps the fences in LocationCache and has LocationFenceMonitor check them against the location.
public class LocationMessageManager {
    private static final String TAG = "LocationMessageManager";
    private static volatile LocationMessageManager instance;
    private final Context context;
    final LocationFenceMonitor monitor;

    private LocationMessageManager(Context context) {
        this.context = context;
        monitor = new LocationFenceMonitor(context);
        LocationCache cache = LocationCache.getInstance();
        cache.init(context);
        // The monitor's hooks are named the other way round: onDisabled starts the checks, onEnabled stops them.
        cache.setListener(new LocationCache.Listener() {
            @Override
            public void onAdded(LocationMessage lm) {
                monitor.onLocation(lm);
            }

            @Override
            public void onReplaced(LocationMessage oldItem, LocationMessage newItem) {
                monitor.onLocationChanged2(newItem, oldItem);
            }

            @Override
            public void onEmptyChanged(boolean empty) {
                if (empty) {
                    monitor.onEnabled();
                } else {
                    monitor.onDisabled();
                }
            }

            @Override
            public void onRemoved(LocationMessage item) {
                monitor.onLocationRequest(item);
            }
        });
    }

    public static LocationMessageManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationMessageManager.class) {
                if (instance == null) {
                    instance = new LocationMessageManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    // A fence from a push message.
    public void handle(LocationMessage message) {
        Logger.d(TAG, "new fence " + message.requestId);
        LocationCache.getInstance().addItem(message);
    }

    // Starts the periodic fence checks (when fences are stored and location is allowed).
    public void start() {
        monitor.onDisabled();
    }

    public void stop() {
        monitor.onEnabled();
    }

    // The connection is up: the checks run, and what they trigger can be reported.
    public void onConnected() {
        start();
    }

    public void onDisconnected() {
        stop();
    }

    public void remove(long id) {
        LocationCache.getInstance().removeByKey(String.valueOf(id));
    }

    // Check period in seconds.
    public void setInterval(int seconds) {
        monitor.onInterval(seconds * 1000L);
    }

    public void handleJson(String json) {
        try {
            handleCommand(new JSONObject(json));
        } catch (Throwable e) {
            Logger.ww(TAG, "bad fence json", e);
        }
    }

    // A fence the server sends.
    public void handleCommand(JSONObject json) {
        LocationMessage message = LocationMessage.parse(json);
        if (message != null) {
            handle(message);
        }
    }

    // The server's geofence switch: 0 on, otherwise off.
    public void onStatus(ResponseStatus status) {
        if (status.getStatus() == 0) {
            start();
        } else {
            stop();
        }
    }

    // The server's fence list for request rid, or its failure or timeout (code != 0).
    public void onFenceList(long rid, int code, d_2 response) {
        Logger.d(TAG, "fence list rid=" + rid + " code=" + code);
        if (code == 0 && response != null && response.b() != null) {
            LocationCache.getInstance().loadFromArray(response.b());
        }
    }
}
