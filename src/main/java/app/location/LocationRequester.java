/*
 * Builds location query payloads from cached cell, Wi-Fi and last-known location data, sends them
 * through an inner network task, and delivers the outcome on a Handler. buildRequest refreshes
 * stale caches and device ids, returns null when no source has data, and otherwise joins the
 * output of getCommonParams with that data through Config.buildLocationRequest.
 * RequestTask.setPayload stores a payload and starts the request. onPrepare adds the payload, the
 * session and the time as parameters, and onComplete turns the response into a PlaceRecord and
 * posts message 21 or 63. MessageHandler sends those codes to the subclass's onLocationReceived or
 * onFailure.
 */
package app.location;

import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import com.baidu.location.Jni;

import java.util.HashMap;
import java.util.Locale;

import app.place.PlaceRecord;
import app.wifi.CellInfo2;
import app.wifi.CellLocator;
import app.wifi.LocationManagerHolder;
import app.wifi.WifiScanSnapshot;
import app.wifi.WifiScanner;
import net.jalvovia.Config;
import net.jalvovia.NetworkRequest2;

public abstract class LocationRequester {
    /**
     * Static, so all instances share the most recent raw response.
     */
    public static String lastRawResponse = null;
    public WifiScanSnapshot wifiCache = null;
    public CellInfo2 cellCache = null;

    /**
     * Together with extraAdded, makes getCommonParams add the install parameters on its first call
     * only and the extra parameters on its second call only; from the third call on, neither is
     * added.
     */
    private boolean firstRun = true;
    private boolean extraAdded = false; // 额外参数只添加一次

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs this object.
     */
    final Handler handler = new MessageHandler();

    private String cuid = null;
    private String cuidHash = null;

    public abstract void onLocationReceived(Message message);

    public abstract void onFailure();

    public String buildRequest(String sExtraParams) {
        // The ids are fetched lazily and fetched again on every call while still null, because the
        // AuthManager helpers return null on failure.
        if (cuid == null) {
            cuid = AuthManager.getDeviceId(com.baidu.location.f_2.b());
        }
        if (cuidHash == null) {
            cuidHash = AuthManager.getSecondaryId(com.baidu.location.f_2.b());
        }

        // Each cache is replaced only when it is missing or no longer valid or current.
        if (cellCache == null || !cellCache.isValid())
            cellCache = CellLocator.getInstance().getCurrentCell(); // 基站信息
        if (wifiCache == null || !wifiCache.isWithinWindow())
            wifiCache = WifiScanner.getInstance().getScanResult();
        Location gpsLocation = null;
        if (LocationManagerHolder.getInstance().hasLocation())
            gpsLocation = LocationManagerHolder.getInstance().getLocation();

        // Gives up only when all three sources are empty: no cell data, no Wi-Fi results and no
        // GPS location.
        if (cellCache == null || cellCache.isEmpty()) {
            if (wifiCache == null || wifiCache.getCount() == 0) { // 没有任何可用数据时放弃
                if (gpsLocation == null)
                    return null;
            }
        }

        String coll_info = getCommonParams();


        if (RequestState.getInstance().getRequestMode() == -2) {
            coll_info += StringResolver.resolve("").intern();
        }

        // The connection signature is placed in front only when there is no Wi-Fi list to send.
        if (wifiCache == null || wifiCache.getCount() == 0) {  // 客户端没有Wi-Fi列表
            String strPkgl = WifiScanner.getInstance().getConnectionSignature();
            if (strPkgl != null) {
                coll_info = strPkgl + coll_info;
            }
        }

        String strReq = Config.buildLocationRequest(cellCache, wifiCache, gpsLocation, coll_info, 0);
        return strReq;
    }

    public String getCommonParams() {
        String coll_minimal = ClientRegistry.getInstance().getBaseParams();
        String coll_info;

        // In default mode a fixed string is used; otherwise a format is filled in with the cell
        // parameters.
        if (WifiScanner.isDefaultMode()) {
            coll_info = StringResolver.resolve("").intern();
        } else {
            Locale locale = Locale.CHINA;
            String unisName = CellLocator.getInstance().getCellParams();
            Object[] args = new Object[]{unisName};

            coll_info = String.format(locale, StringResolver.resolve("").intern(), args);
        }

        if (firstRun) {
            firstRun = false;

            String install_f = WifiScanner.getInstance().getFirstRequestParams();
            // The install parameters are skipped when they are empty or equal to a fixed string.
            if (!TextUtils.isEmpty(install_f) && !install_f.equals(StringResolver.resolve("").intern())) {
                String install_file = install_f.replace(StringResolver.resolve("").intern(), "");

                Locale locale = Locale.CHINA;
                Object[] args = new Object[]{coll_info, install_file};

                coll_info = String.format(locale, StringResolver.resolve("").intern(), args);
            }
        } else if (!extraAdded) {
            String extra = RequestExtras.getExtraParams();
            if (extra != null) {
                coll_info += extra;
            }
            extraAdded = true;
        }

        // The base parameters are always appended last, whatever branch ran above.
        coll_info += coll_minimal;                  // 加通用参数

        return coll_info;
    }

    class RequestTask extends NetworkRequest2 {

        String id_sess = null;
        String coll_cache = null;

        /**
         * The map is filled in onPrepare and cleared at the end of onComplete.
         */
        public RequestTask() {
            params = new HashMap<>();
        }

        @Override
        public void onComplete(boolean success) {

            String EMPTY_STRING = StringResolver.resolve("").intern();

            // A failed request and a null response are both reported as message 63.
            if (!success || response == null) {
                Message msg = handler.obtainMessage(63);
                msg.obj = EMPTY_STRING;
                msg.sendToTarget();
            } else {
                try {

                    lastRawResponse = response;

                    PlaceRecord locationTimestamped;
                    // If parsing or setting any field throws, the result falls back to an empty
                    // record of type 0.
                    try {
                        locationTimestamped = new PlaceRecord(response);
                        // Only responses of type 161 are stored in RequestState.
                        if (locationTimestamped.getType() == 161) {
                            RequestState.getInstance().updateResponse(response);
                        }
                        int nTimeMS = CellLocator.getInstance().getCellCount();
                        locationTimestamped.setCount(nTimeMS);

                        if (HeadingSensor.getInstance().isAvailable()) {
                            locationTimestamped.setHeading(HeadingSensor.getInstance().getHeading());
                        }
                    } catch (Exception e) {
                        locationTimestamped = new PlaceRecord();
                        locationTimestamped.setType(0);
                    }

                    // Clearing the session id makes the next onPrepare fetch a fresh one.
                    id_sess = null;

                    Message msg;
                    // Message 21 is posted when the type is non-zero or either coordinate differs
                    // from Double.MIN_VALUE; only type 0 with both coordinates at Double.MIN_VALUE
                    // gives 63.
                    if (locationTimestamped.getType() != 0 ||
                            locationTimestamped.getLatitude() != Double.MIN_VALUE || locationTimestamped.getLongitude() != Double.MIN_VALUE) {
                        msg = handler.obtainMessage(21);
                        msg.obj = locationTimestamped;
                    } else {
                        msg = handler.obtainMessage(63);
                        msg.obj = EMPTY_STRING;
                    }
                    msg.sendToTarget();
                } catch (Exception e) {
                    Message msg = handler.obtainMessage(63);
                    msg.obj = EMPTY_STRING;
                    msg.sendToTarget();
                }
            }

            // Clearing the map after each completion means the next request starts with no stale
            // parameters.
            if (params != null) {
                params.clear();
            }
        }

        @Override
        public void onPrepare() {
            url = Config.getServerUrl();

            if (Config.deviceIdEnabled
                    || Config.deviceIdRequired) {  // 附加设备ID
                // The ids are appended only when a flag allows it and both ids are non-null.
                if (cuid != null && cuidHash != null) {
                    Locale locale = Locale.CHINA;
                    Object[] args = new Object[]{cuid, cuidHash};

                    coll_cache += String.format(locale, StringResolver.resolve("").intern(), args);
                }
            }
            String encoded = Jni.g(coll_cache);
            // The payload is released as soon as it has been encoded, so each payload serves one
            // request.
            coll_cache = null;

            if (id_sess == null) {
                id_sess = RequestExtras.getSessionId();
            }
            params.put(StringResolver.resolve("").intern(), encoded);
            if (id_sess != null) {
                params.put(StringResolver.resolve("").intern(), id_sess);
            }

            Locale locale1 = Locale.CHINA;

            // A fresh timestamp is formatted for every request.
            long timeMills = System.currentTimeMillis();
            Object[] args = new Object[]{timeMills};

            String t = String.format(locale1, StringResolver.resolve("").intern(), args);
            params.put(StringResolver.resolve("").intern(), t);
        }

        public void setPayload(String sb) {
            // The payload is stored before request() is called, because onPrepare reads
            // coll_cache.
            this.coll_cache = sb;

            request();
        }
    }

    public class MessageHandler extends Handler {
        // 报错
        static final int MSG_FAIL = 63;
        static final int MSG_RESULT = 21;

        @Override
        public void handleMessage(Message msg) {
            // Every message is dropped while the static flag f is false.
            if (!com.baidu.location.f_2.f) {
                return;
            }

            switch (msg.what) {
                case MSG_RESULT:
                    onLocationReceived(msg);
                    break;
                // Codes 62 and 63 both call onFailure; the fall-through into default only breaks.
                case 62:
                case MSG_FAIL:    // 报错
                    onFailure();
                default:
                    break;
            }
        }
    }
}
