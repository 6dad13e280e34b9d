package app.location;

import android.os.Message;

import app.place.PlaceRecord;
import app.wifi.WifiScanner;

/**
 * The location engine of the service: on a client's request (message 22) it asks the location server with the
 * current cell, Wi-Fi scan and GPS fix, and hands the answer, or the failure, to the clients.
 * One request runs at a time; its answer goes to every client.
 */
public class LocationRouter extends LocationRequester {
    private static LocationRouter instance = null;

    private boolean running = false;
    private boolean requesting = false;

    public static synchronized LocationRouter getInstance() {
        if (instance == null) {
            instance = new LocationRouter();
        }
        return instance;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
        requesting = false;
        handler.removeCallbacksAndMessages(null);
    }

    /** A client asks for a location */
    public void handle(Message msg) {
        if (!running || requesting) {
            return;
        }
        WifiScanner.getInstance().tryScan();
        String request = buildRequest(null);
        if (request == null) {
            dispatch(62);
            return;
        }
        requesting = true;
        new RequestTask().setPayload(request);
    }

    /** New data has come in: the next request reads the cell and the scan afresh, and the samples go up */
    public void flush() {
        cellCache = null;
        wifiCache = null;
        LocationCache2.getInstance().upload();
    }

    @Override
    public void onLocationReceived(Message message) {
        requesting = false;
        ClientRegistry.getInstance().dispatchLocation((PlaceRecord) message.obj);
    }

    @Override
    public void onFailure() {
        requesting = false;
        dispatch(63);
    }

    private void dispatch(int type) {
        PlaceRecord record = new PlaceRecord();
        record.setType(type);
        ClientRegistry.getInstance().dispatchLocation(record);
    }
}
