/*
 * Singleton that listens for Wi-Fi broadcasts, keeps the latest scan as a WifiScanSnapshot and
 * throttles new scan requests. start fetches the WifiManager and registers a receiver; until then
 * the scan and connection methods give false or null and new snapshots are empty. On a scan
 * broadcast the receiver records lastScanTime in seconds and caches a snapshot when its BSSIDs
 * differ from the cached one. It then flushes LocationRouter and reports the current LocationState
 * when that is under five seconds old. getRecentScan and getScanResult reuse the cached snapshot
 * for five seconds after its creation, otherwise they build one from current results.
 */
package app.wifi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;

import apkmanager.stringen.v1.StringResolver;

import app.location.LocationCache2;
import app.location.LocationRouter;
import app.location.LocationState;

import java.util.List;

public class WifiScanner {

	private static WifiScanner instance = null;
	/**
	 * Wall-clock seconds of the last scan broadcast, 0 before any and after a successful stop;
	 * canScan multiplies it by 1000 to compare with milliseconds.
	 */
	public static long lastScanTime = 0;

	private WifiScanner() {
	}

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public synchronized static WifiScanner getInstance() {
		if (instance == null) {
			instance = new WifiScanner();
		}
		return instance;
	}

	/**
	 * Reads the address least significant byte first, so byte 0 becomes the first octet:
	 * 0x0101A8C0 gives 192.168.1.1.
	 */
	private String ipFromLong(long addr) {
		return new StringBuffer().append(String.valueOf((int) (addr & 0xffL))).append('.').append(String.valueOf((int) (addr >> 8 & 0xffL))).append('.').append(String.valueOf((int) (addr >> 16 & 0xffL))).append('.').append(String.valueOf((int) (addr >> 24 & 0xffL))).toString();
	}

	// True when more than the given share of all BSSIDs in both lists is found in both.
	public static boolean isSimilar(WifiScanSnapshot currentResult, WifiScanSnapshot anotherScanResult, float ratio) {
		if (currentResult == null || anotherScanResult == null) {
			return false;
		}
		List<ScanResult> currentResultList = currentResult.results;
		List<ScanResult> anotoherScanResultList = anotherScanResult.results;
		// The same list object, including both null, counts as similar.
		if (currentResultList == anotoherScanResultList) {
			return true;
		}
		if (currentResultList == null || anotoherScanResultList == null) {
			return false;
		}
		int i = currentResultList.size();
		int j = anotoherScanResultList.size();
		float total = (i + j);
		// Two empty lists are similar; exactly one empty list is not.
		if (i == 0 && j == 0) {
			return true;
		}
		if (i == 0 || j == 0) {
			return false;
		}
		int k = 0;
		for (int m = 0; m < i; m++) {
			String localObject = currentResultList.get(m).BSSID;
			if (localObject == null)
				continue;
			for (int n = 0; n < j; n++) {
				if (localObject.equals(anotoherScanResultList.get(n).BSSID)) {
					k++;
					break;
				}
			}
		}

		// k counts entries of the first list whose non-null BSSID appears anywhere in the second.
		// Example: sizes 10 and 8, 6 shared, ratio 0.7 compares 12 > 12.6, so false.
		if (k * 2 > total * ratio) {
			return true;
		} else {
			return false;
		}

	}

    /**
     * Any exception while reading the active network reports not on Wi-Fi.
     */
    public static boolean isOnWifi() {
        boolean isWifi = false;
        try {
            ConnectivityManager manager = (ConnectivityManager) com.baidu.location.f_2.b().getSystemService(StringResolver._se_v1("").intern());
            NetworkInfo netInfo=manager.getActiveNetworkInfo();
            if(netInfo!=null && netInfo.getType()==ConnectivityManager.TYPE_WIFI){
                isWifi = true;
            }
        } catch (Exception localException2) {
        }
        return isWifi;
    }

	/**
	 * Set by start and cleared by stop; null means not started.
	 */
	private WifiManager wifiManager = null;
	private ScanReceiver receiver = null;
	/**
	 * Cached snapshot served by getRecentScan and getScanResult while fresh.
	 */
	private WifiScanSnapshot lastSnapshot = null;
	/**
	 * Milliseconds of the last successful startScan, also used as scanTime of snapshots built by
	 * newScanSnapshot.
	 */
	private long scanStartTime = 0;
	/**
	 * Milliseconds of the last call tryScan let through.
	 */
	private long lastCheckTime = 0;
	private boolean registered = false;
	private Handler handler = new Handler();

	/**
	 * Tells two actions apart by comparing them with resolved strings; the second only tracks
	 * connect events.
	 */
	private class ScanReceiver extends BroadcastReceiver {
		private long lastConnectTime = 0;
		private boolean wasConnected = false;

	    @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null) {
                return;
            }
            String action = intent.getAction();
            if (action.equals(StringResolver._se_v1("").intern())) { 
                // Stored in seconds, not milliseconds.
                WifiScanner.lastScanTime = System.currentTimeMillis() / 1000;
                cacheScanResults();
				LocationRouter.getInstance().flush();
                long runTime = System.currentTimeMillis();
                // Location state older than five seconds is not reported with the scan.
                if ((runTime - LocationState.getTimestamp()) <= 5000L) {
                    LocationCache2.reportLocation(LocationState.getLocationSource(), getRecentScan(), LocationState.getLocation(), LocationState.getAddress());
                }
			} else if (action.equals(StringResolver._se_v1("").intern())) {
				NetworkInfo netInfo = intent
							.getParcelableExtra(StringResolver._se_v1("").intern());
				
				// Every state other than connected is ignored.
				if (!netInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
					return;
				}
				long now = System.currentTimeMillis();
				// Connect events within five seconds of the last accepted one are dropped.
				if (now - lastConnectTime < 5000L) {
					return;
				}
				lastConnectTime = now;
				if (!wasConnected) {
					wasConnected = true;
				}
			}
        }
	}

	/**
	 * lastSnapshot is replaced only when sameBssids reports a difference, so a scan with the same
	 * BSSIDs in the same order keeps the older snapshot and its older creation time, which then
	 * leaves the five-second window.
	 */
	private void cacheScanResults() {
		if (wifiManager == null){
			return;
		}
		List<ScanResult> wifiScanList = null;
		try {
			wifiScanList = wifiManager.getScanResults();
			if (wifiScanList == null) {
				return;
			}
		} catch (Exception e) {
			return;
		}
		WifiScanSnapshot scanResult = new WifiScanSnapshot(wifiScanList, System.currentTimeMillis());
		if (lastSnapshot == null || !scanResult.sameBssids(lastSnapshot)) {
			lastSnapshot = scanResult;
		}
	}

	/**
	 * Returns early when already registered or when f_2.f is false; registered is set even if
	 * registerReceiver throws.
	 */
	public synchronized void start() {
		if (registered)
			return;
		if (!com.baidu.location.f_2.f) {
			return;
		}
		wifiManager = (WifiManager) com.baidu.location.f_2.b().getSystemService(StringResolver._se_v1("").intern());
		receiver = new ScanReceiver();
		try {
			com.baidu.location.f_2.b().registerReceiver(receiver,
							new IntentFilter(StringResolver._se_v1("").intern()));
		} catch (Exception localException) {
		}
		registered = true;
	}

	/**
	 * lastScanTime is reset only when unregistering succeeds, while the fields are cleared either
	 * way.
	 */
	public synchronized void stop() {
		if (!registered)
			return;
		try {
			com.baidu.location.f_2.b().unregisterReceiver(receiver);
			lastScanTime = 0;
		} catch (Exception localException) {
		}
		receiver = null;
		wifiManager = null;
		registered = false;
	}

	// at most one scan attempt every five seconds
	public boolean tryScan() {
		long now = System.currentTimeMillis();
		// A clock set back makes the difference negative and lets the call through.
		if (now - lastCheckTime > 0
				&& now - lastCheckTime <= 5000L) {
			return false;
		} else{
			lastCheckTime = now;
			return canScan();
		}
	}

	/**
	 * Declines when startScan ran within five seconds, a scan broadcast came within five seconds,
	 * or the device is on Wi-Fi and the last start was within ten seconds. With scanStartTime and
	 * lastScanTime both 0, every check passes.
	 */
	public boolean canScan() {
		if (wifiManager == null) {
			return false;
		}
		long now = System.currentTimeMillis();
		// throttle repeated scan requests
		if (now - scanStartTime > 0) {
			if (now - scanStartTime <= 5000L) {
				return false;
			}
			// scan results were received recently
			if (now - (lastScanTime * 1000) <= 5000L) {
				return false;
			}
			// on wifi now
			if (isOnWifi() && (now - scanStartTime) <= 10000L) {
				return false;
			}
		}
		return startScan();
	}
	
	/**
	 * Returns a resolved string when Wi-Fi is on or scanning is always available above API 17,
	 * otherwise the initial value; NoSuchMethodError covers platforms without
	 * isScanAlwaysAvailable.
	 */
	public String getWifiStatus() {
		String forbidden = "";
		if (wifiManager != null) {
			try {
				if (wifiManager.isWifiEnabled()
						|| (Build.VERSION.SDK_INT > 17 && wifiManager.isScanAlwaysAvailable())) {
					forbidden = StringResolver._se_v1("").intern();
				}
			} catch (NoSuchMethodError noSuchMethodError) {
			} catch (Exception e) {
			}
		}
		return forbidden;
	}

	/**
	 * scanStartTime changes only when the scan is requested; a null wifiManager throws inside the
	 * try and gives false.
	 */
	@SuppressLint("NewApi")
	public boolean startScan() {
		boolean isSuccess = false;
		try {
			if ((wifiManager.isWifiEnabled() || (Build.VERSION.SDK_INT > 17 && wifiManager.isScanAlwaysAvailable()))) {
				wifiManager.startScan();
				scanStartTime = System.currentTimeMillis();
				isSuccess = true;
			}
		} catch (NoSuchMethodError nme) {
		} catch (Exception e) {
		}
		return isSuccess;
	}
	
	/**
	 * Returns the info only when the BSSID, with a pattern removed, is neither empty nor equal to
	 * another resolved string; otherwise, on failure or before start, null.
	 */
	public WifiInfo getValidConnectionInfo() {
		if(wifiManager==null)
			return null;
		try {
			WifiInfo wifiInfo  = wifiManager.getConnectionInfo();
			if(wifiInfo!=null && wifiInfo.getBSSID()!=null){
				String bssid = wifiInfo.getBSSID();
				if(bssid!=null){
					String bssidNoMatch = bssid.replace(StringResolver._se_v1("").intern(), "");
					if (!(StringResolver._se_v1("").intern().equals(bssidNoMatch) || "".equals(bssidNoMatch))) {
						return wifiInfo;
					}
				}else{
					return wifiInfo;
				}
			}
		} catch (Exception e1) {
		}
		return null;
	}

	/**
	 * One-entry signature of the connected access point: its BSSID, absolute RSSI and SSID, then
	 * optionally the gateway address; null without a valid connection.
	 */
	public String getConnectionSignature() {
		StringBuffer sb = new StringBuffer();
		WifiInfo wifiInfo = getInstance().getValidConnectionInfo();
		if (wifiInfo != null && wifiInfo.getBSSID() != null) {
			String bssid = wifiInfo.getBSSID();
		    String bssidNoMatch = bssid.replace(StringResolver._se_v1("").intern(), "");
			int signal = wifiInfo.getRssi();
			String valuebase = getInstance().getGatewayIp();
			if (signal < 0)
				signal = -signal;

			if (bssidNoMatch != null) {
			    sb.append(StringResolver._se_v1("").intern());
			    sb.append(bssidNoMatch);
			    String mmac = StringResolver._se_v1("").intern();
			    sb.append(mmac);
			    sb.append(signal+mmac);
				sb.append(wifiInfo.getSSID());	    
			    sb.append(StringResolver._se_v1("").intern());
				if(valuebase!= null){
				    sb.append(StringResolver._se_v1("").intern());
				    sb.append(valuebase);
				}
				return sb.toString();
			}
		}
		return null;
	}
	
	/**
	 * Gateway from DHCP info, formatted by ipFromLong; null before start or when DHCP info is
	 * missing.
	 */
	public String getGatewayIp(){
		if(wifiManager == null)
			return null;
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		if(dhcpInfo!=null){
			String ipAddr = ipFromLong(dhcpInfo.gateway);
			return ipAddr;
		}
		return null;
	}

	/**
	 * A stale or missing cache yields a new snapshot that is returned but not cached.
	 */
	public WifiScanSnapshot getRecentScan() {
		if (lastSnapshot != null && lastSnapshot.isFreshScan()) {
			return lastSnapshot;
		} else{
			return newScanSnapshot();
		}
	}

	public WifiScanSnapshot getScanResult() {
		if (lastSnapshot != null && lastSnapshot.isWithinWindow()) {
			return lastSnapshot;
		} else{
			return newScanSnapshot();
		}
	}

	/**
	 * Never returns null: a missing manager or a failure gives an empty snapshot whose getCount is
	 * 0.
	 */
	public WifiScanSnapshot newScanSnapshot() {
		if (wifiManager != null) {
			try {
				return new WifiScanSnapshot(wifiManager.getScanResults(), scanStartTime);
			} catch (Exception e) {
			}
		}
		return new WifiScanSnapshot(null, 0);
	}
	
	// on Wi-Fi a request names no mobile network
	public static boolean isDefaultMode() {
		return isOnWifi();
	}

	// sent with the first request: where the app is installed
	public String getFirstRequestParams() {
		return com.baidu.location.f_2.b().getPackageCodePath();
	}

	/**
	 * The device adapter's own MAC from connection info; before start the call throws, the
	 * exception is caught and null is returned.
	 */
	public String getMacAddress() {
		try {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				return wifiInfo.getMacAddress();
			}
		} catch (Exception exception) {
		}
		return null;
	}
	
}
