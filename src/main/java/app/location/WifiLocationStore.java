/*
 * Keeps a quality value for each access point in a local SQLite table, keyed by the Jni.f value of
 * the connected BSSID, and reports results to clients through ClientRegistry with code 406.
 * uploadLocation answers from a row younger than 72 hours; otherwise it sends cell, Wi-Fi and app
 * parameters through UploadTask, whose completion stores the returned quality and dispatches it.
 * Lookups and stores do nothing until openDatabase has succeeded. The disabled flag also marks an
 * upload in flight: UploadTask.start sets it and onComplete clears it, and while it is set,
 * queries, stores and new uploads are refused.
 */
package app.location;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.os.Bundle;

import apkmanager.stringen.v1.Hfb866664;

import com.baidu.location.Jni;

import java.io.File;
import java.util.HashMap;

import net.jalvovia.AppInfo;
import net.jalvovia.Config;
import net.jalvovia.NetworkRequest2;

import org.json.JSONObject;

import app.wifi.CellInfo2;
import app.wifi.CellLocator;
import app.wifi.WifiScanSnapshot;
import app.wifi.WifiScanner;

public class WifiLocationStore {
    /**
     * Guards only the creation of the single instance; the instance methods take no lock.
     */
    private static Object lock = new Object();
    private static WifiLocationStore instance = null;
    /**
     * Database file path: the configured storage path plus a fixed file name.
     */
    private final static String dbPath = Config.getStoragePath() + Hfb866664._se_v1("").intern();

    public static WifiLocationStore getInstance() {
        synchronized (lock) {
            if (null == instance) {
                instance = new WifiLocationStore();
            }
            return instance;
        }
    }

    private SQLiteDatabase database = null;
    /**
     * True while an upload is in flight; see UploadTask.start and onComplete.
     */
    private boolean disabled = false;

    /**
     * Every result, whether cached, fresh or an error, reaches clients through this one broadcast
     * with code 406.
     */
    private void dispatch(Bundle data) {
        ClientRegistry.getInstance().broadcastBundle(data, 406);
    }

    /**
     * Builds the request text: the current cell's description if valid, then the scan description
     * when more than one network was seen, or else the connection signature if there is one. A
     * fixed separator, the app request parameters and the client info follow.
     */
    private String buildPayload() {
        CellLocator cl = CellLocator.getInstance();
        CellInfo2 currentCell = cl.getCurrentCell();

        WifiScanner ws = WifiScanner.getInstance();
        WifiScanSnapshot scanResult = ws.getScanResult();

        StringBuffer buffer = new StringBuffer(1024);
        if (null != currentCell) {
            if (currentCell.isValid()) {
                buffer.append(currentCell.describe());
            }
        }

        if (null != scanResult && scanResult.getCount() > 1) {
            buffer.append(scanResult.describe(15));
        } else if (null != WifiScanner.getInstance().getConnectionSignature()) {
            buffer.append(WifiScanner.getInstance().getConnectionSignature());
        }

        buffer.append(Hfb866664._se_v1("").intern());
        buffer.append(AppInfo.getInstance().getRequestParams(false));
        buffer.append(ClientRegistry.getInstance().getClientInfo());
        return buffer.toString();
    }

    /**
     * Error result: a bundle carrying -1 under a fixed key.
     */
    private void sendError() {
        Bundle data = new Bundle();
        data.putInt(Hfb866664._se_v1("").intern(), -1);
        dispatch(data);
    }

    /**
     * Stores the quality from a server response already in hand. It is ignored while an upload is
     * in flight, and malformed JSON, missing fields or a null database are swallowed silently.
     */
    public void storeResponse(String resp) {
        final String S_WIFI_TABLE = Hfb866664._se_v1("").intern();
        final String S_WIFI_RESP = Hfb866664._se_v1("").intern();
        final String S_WIFI_RESP_ENTRY = Hfb866664._se_v1("").intern();

        if (disabled) {
            return;
        }

        try {
            JSONObject rootObj = new JSONObject(resp);
            JSONObject respLoc = null;
            if (rootObj.has(S_WIFI_RESP)) {
                respLoc = rootObj.getJSONObject(S_WIFI_RESP);
            }
            if (respLoc != null && respLoc.has(S_WIFI_RESP_ENTRY)) {
                // The key arrives as a decimal string and is parsed to Long; a non-numeric value
                // throws and the response is dropped.
                Long wifiMac = Long.valueOf(respLoc.getJSONObject(S_WIFI_RESP_ENTRY).getString(Hfb866664._se_v1("").intern()));
                int wifiQuality = respLoc.getJSONObject(S_WIFI_RESP_ENTRY).getInt(Hfb866664._se_v1("").intern());
                ContentValues cv = new ContentValues();
                // Timestamp in seconds, stored as an int; uploadLocation compares it against its
                // 72-hour window.
                cv.put(Hfb866664._se_v1("").intern(), (int) (System.currentTimeMillis() / 1000));
                cv.put(Hfb866664._se_v1("").intern(), wifiQuality);

                // Upsert: update the row whose key matches, and insert a new row with the key only
                // when no row was updated.
                int count = database.update(S_WIFI_TABLE, cv,
                        Hfb866664._se_v1("").intern() + wifiMac + Hfb866664._se_v1("").intern(), null);
                if (count <= 0) {
                    cv.put(Hfb866664._se_v1("").intern(), wifiMac);
                    database.insert(S_WIFI_TABLE, null, cv);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Creates the file if needed, opens it, runs a fixed setup statement and sets the schema
     * version to 1. Any failure leaves database null, which later calls treat as unavailable.
     */
    public void openDatabase() {
        try {
            final File file = new File(dbPath);
            if (!file.exists()) {
                file.createNewFile();
            }

            if (file.exists()) {
                database = SQLiteDatabase.openOrCreateDatabase(file, null);
                database.execSQL(
                        Hfb866664._se_v1("").intern()
                );
                database.setVersion(1);
            }
        } catch (Exception e) {
            database = null;
        }
    }

    /**
     * database is set to null even if close throws, so later calls see it as closed.
     */
    public void closeDatabase() {
        if (null == database) {
            return;
        }
        try {
            database.close();
        } catch (Exception e) {
        } finally {
            database = null;
        }
    }

    /**
     * Returns the stored quality for the connected BSSID, -2 when no row exists, or -3 when
     * disabled, not on Wi-Fi, without a database or BSSID, or on any error. It only reads the
     * table and never starts an upload.
     */
    public int queryStatus() {
        if (disabled) {
            return -3;
        }

        // -3: no lookup possible, -2: no stored record
        int wifiQuality = -3;
        Cursor cursor = null;
        try {
            if (!WifiScanner.isOnWifi()) {
                return wifiQuality;
            }

            if (database == null) {
                return wifiQuality;
            }

            WifiInfo wifiInfo = WifiScanner.getInstance().getValidConnectionInfo();
            if (null == wifiInfo || wifiInfo.getBSSID() == null) {
                return wifiQuality;
            }

            // Every occurrence of a fixed substring is removed from the BSSID before Jni.f;
            // uploadLocation does the same, so both look up the same key.
            String currWifiBSSID = wifiInfo.getBSSID().replace(Hfb866664._se_v1("").intern(), "");
            Long bssidHash = Jni.f(currWifiBSSID);

            cursor = database.rawQuery(Hfb866664._se_v1("").intern()
                    + bssidHash + Hfb866664._se_v1("").intern(), null);
            if (cursor != null && cursor.moveToFirst()) {
                // Column 1 of the row holds the quality.
                wifiQuality = cursor.getInt(1);
            } else {
                wifiQuality = -2;
            }
        } catch (Exception ignore) {
        } finally {
            if (null != cursor) {
                try {
                    cursor.close();
                } catch (Exception ignore2) {
                }
            }
        }
        return wifiQuality;
    }

    /**
     * payload holds the queried BSSID and params2 the text from buildPayload; start sets both.
     */
    class UploadTask extends NetworkRequest2 {
        private String payload = null;
        private String params2 = null;

        UploadTask() {
            params = new HashMap<String, Object>();
        }

        @Override
        public void onPrepare() {
            // Single attempt. params2 is passed through Jni.g and then set to null, so it is not
            // kept once the request is prepared.
            retryCount = 1;
            url = Config.getServerUrl();

            String encryParams = Jni.g(params2);
            params2 = null;

            params.put(Hfb866664._se_v1("").intern(), encryParams);
        }

        @Override
        public void onComplete(boolean succeedOrNot) {
            final String S_WIFI_TABLE = Hfb866664._se_v1("").intern();
            final String S_WIFI_RESP = Hfb866664._se_v1("").intern();
            final String S_WIFI_RESP_ENTRY = Hfb866664._se_v1("").intern();
            final String S_WIFI_BSSID = Hfb866664._se_v1("").intern();

            // A failure or null response produces the -1 error bundle; in both cases the params
            // and the flag are cleared at the end.
            if (!succeedOrNot || response == null) {
                sendError();
            } else {
                try {
                    JSONObject rootObj = new JSONObject(response);
                    JSONObject respLoc = null;
                    if (rootObj.has(S_WIFI_RESP)) {
                        respLoc = rootObj.getJSONObject(S_WIFI_RESP);
                    }
                    if (respLoc != null && respLoc.has(S_WIFI_RESP_ENTRY)) {
                        Long wifiMac = Long.valueOf(respLoc.getJSONObject(S_WIFI_RESP_ENTRY).getString(S_WIFI_BSSID));

                        int wifiQuality = respLoc.getJSONObject(S_WIFI_RESP_ENTRY).getInt(Hfb866664._se_v1("").intern());
                        // the response must belong to the queried BSSID
                        Long bssidHash = Jni.f(payload);
                        if (bssidHash.longValue() == wifiMac.longValue()) {
                            ContentValues cv = new ContentValues();
                            cv.put(Hfb866664._se_v1("").intern(), (int) (System.currentTimeMillis() / 1000));
                            cv.put(Hfb866664._se_v1("").intern(), wifiQuality);

                            // A store failure is swallowed, so the fresh quality is still
                            // dispatched.
                            try {
                                int count = database.update(S_WIFI_TABLE, cv,
                                        Hfb866664._se_v1("").intern() + wifiMac + Hfb866664._se_v1("").intern(), null);
                                if (count <= 0) {
                                    cv.put(Hfb866664._se_v1("").intern(), wifiMac);
                                    database.insert(S_WIFI_TABLE, null, cv);
                                }
                            } catch (Exception ignore) {
                            }

                            Bundle data = new Bundle();
                            data.putByteArray(S_WIFI_BSSID, payload.getBytes());
                            data.putInt(Hfb866664._se_v1("").intern(), wifiQuality);

                            dispatch(data);
                        }
                    }
                } catch (Exception ex) {
                }
            }

            // Runs after success and failure alike, reopening the store for the next query, store
            // or upload.
            if (params != null) {
                params.clear();
            }
            disabled = false;
        }

        /**
         * Returns without sending when a request is already in flight; otherwise it marks one in
         * flight before posting.
         */
        public void start(String payload, String params2) {
            if (disabled) {
                return;
            }
            disabled = true;
            this.payload = payload;
            this.params2 = params2;
            postHttps(Config.uploadUrl);
        }
    }

    /**
     * Created when first needed and reused for every later upload.
     */
    UploadTask uploadTask = null;

    /**
     * Sends the -1 error bundle when not on Wi-Fi or when the database or BSSID is missing;
     * returns silently while disabled or on an exception.
     */
    public void uploadLocation() {
        if (disabled) {
            return;
        }

        Cursor cursor = null;

        try {
            if (!WifiScanner.isOnWifi()) {
                sendError();
                return;
            }

            if (database == null) {
                sendError();
                return;
            }

            WifiInfo wifiInfo = WifiScanner.getInstance().getValidConnectionInfo();
            if (null == wifiInfo || wifiInfo.getBSSID() == null) {
                sendError();
                return;
            }

            //cached result
            String currWifiBSSID = wifiInfo.getBSSID().replace(Hfb866664._se_v1("").intern(), "");
            Long bssidHash = Jni.f(currWifiBSSID);

            boolean isCachedValid = false;
            cursor = database.rawQuery(Hfb866664._se_v1("").intern()
                    + bssidHash + Hfb866664._se_v1("").intern(), null);
            if (cursor != null && cursor.moveToFirst()) {
                int wifiQuality = cursor.getInt(1);
                int wifiTs = cursor.getInt(2);
                long now = System.currentTimeMillis() / 1000;
                // 72 * 3600 = 259200 seconds. An older row is refreshed; a younger one is
                // dispatched with the BSSID bytes and stored quality without contacting the
                // server.
                if (now - wifiTs > 72 * 3600) {// more than 72 hours, start refresh
                    isCachedValid = false;
                } else {
                    isCachedValid = true;
                    Bundle data = new Bundle();
                    data.putByteArray(Hfb866664._se_v1("").intern(), currWifiBSSID.getBytes());
                    data.putInt(Hfb866664._se_v1("").intern(), wifiQuality);
                    dispatch(data);
                }
            } else {
                isCachedValid = false;
            }

            // Also covers the case with no row: the BSSID and a freshly built payload go to the
            // upload task.
            if (!isCachedValid) {
                if (null == uploadTask) {
                    uploadTask = new UploadTask();
                }
                if (null != uploadTask) {
                    uploadTask.start(currWifiBSSID, buildPayload());
                }
            }
        } catch (Exception ex) {
        } finally {
            if (null != cursor) {
                try {
                    cursor.close();
                } catch (Exception ignore) {
                }
            }
        }
    }
}
