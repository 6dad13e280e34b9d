/*
 * Wraps one list of Wi-Fi scan results, sorts it strongest signal first as soon as it is built,
 * and turns it into signature strings and comparisons. buildSignature walks up to maxSize results
 * and appends each access point's BSSID and absolute level. It marks the connected access point's
 * position and security, randomly samples up to two other SSIDs, and can add per-result ages
 * before trailing timestamps and the gateway address. Connection info, the gateway and the static
 * lastScanTime come from the WifiScanner singleton. The comparison methods match two snapshots by
 * position or by shared BSSIDs, and the time checks test a five-second window from creation or
 * scan time.
 */
package app.wifi;

import android.annotation.SuppressLint;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import net.jalvovia.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

public class WifiScanSnapshot {

	/**
	 * Possibly null; sortByLevel reorders this same list object in place, so the list handed to
	 * the constructor is reordered too.
	 */
	public List<ScanResult> results;
	/**
	 * Supplied by the creator: the current time in milliseconds, scanStartTime, or 0 for an empty
	 * snapshot; isRecentlyReceived measures against it.
	 */
	private long scanTime ;
	/**
	 * Wall-clock creation time in milliseconds, the base of the freshness checks and appended to
	 * the signature.
	 */
	private long createdTime = 0l;
	/**
	 * Set only by buildSignature from the connected access point's capabilities; it stays false if
	 * that access point is not among the encoded entries.
	 */
	private boolean secure;
	/**
	 * Set once a signature finds the connected access point and never reset to false.
	 */
	private boolean hasConnection = false;
	
	/**
	 * Sorting runs here, so every later signature or comparison reads the strongest entries first;
	 * a null list is accepted because getCount treats it as empty.
	 */
	public WifiScanSnapshot(List<ScanResult> wifiScanList, long scanTime) {
		super();
		this.scanTime = scanTime;
		this.results = wifiScanList;
		createdTime = System.currentTimeMillis();
		sortByLevel();
	}

	
	/**
	 * Null or empty capabilities give false; otherwise a case-insensitive search with the resolved
	 * pattern, recompiled on every call.
	 */
	private boolean matchesSecurity(String paramString) {
		if (TextUtils.isEmpty(paramString))
			return false;
		Pattern localPattern = Pattern.compile(StringResolver._se_v1("").intern(), Pattern.CASE_INSENSITIVE);
		return localPattern.matcher(paramString).find();
	}
	
	// Bubble sort, strongest signal first; stops early once a pass makes no swap.
	private void sortByLevel() {
		if (getCount() < 1)
			return;
		ScanResult localScanResult1 = null;
		// scanSize is the last index still compared; each pass sinks the weakest remaining entry
		// to that index. Example: levels -70,-50,-60 become -50,-60,-70 in one pass, and the
		// second pass makes no swap and ends the loop.
		int scanSize = results.size() - 1;
		// Records whether the last pass swapped; it starts true so the first pass runs.
		boolean isMaxMax=true;
		while (scanSize >= 1) {
			if(!isMaxMax){
				break;
			}
			isMaxMax=false;
			for(int i=0;i < scanSize;i++){
				if (results.get(i).level < results.get(i+1).level){
					localScanResult1 = results.get(i+1);
					results.set(i+1, results.get(i));
					results.set(i, localScanResult1);
					isMaxMax=true;
				}
			}
			scanSize --;
			
		}
		
	}

	public int getCount() {
		if(results==null)
			return 0;
		return results.size();
	}

	/**
	 * Same encoding without the age list, because isMultiEncoding is false.
	 */
	public String describe(int maxSize) {
		return buildSignature(maxSize, false);
	}

	/**
	 * Returns null for an empty list, when no encoded result has a nonzero level, or on any caught
	 * Error or Exception. Because of the random SSID sampling, two calls on the same snapshot can
	 * give different strings.
	 */
	@SuppressLint("NewApi")
	public String buildSignature(int maxSize, boolean isMultiEncoding) {
		long ageSum = 0;
		try {
			if (getCount() < 1) {
				return null;
			}
			StringBuffer sb = new StringBuffer(512);
			boolean firstItem = true;
			Random rr = new Random();
			// index becomes the connected RSSI made positive, and stays -1 when there is no valid
			// connection.
			int index = -1;
			WifiInfo coon = null;
			String valuebase = null;
			
			boolean useAges = false;
			List<Long> ageList = new ArrayList<Long>();
			
			int connectInfoPosition = 0;
			// 1-based position of the connected access point in the list, 0 if absent
			int connectedPosition = 0;
			// number of other networks' SSIDs sampled into the signature
			int ssidCount = 0;
			String myself = null;
			try {
				coon = WifiScanner.getInstance().getValidConnectionInfo();
				if (coon != null && coon.getBSSID() != null) {
					// The connected BSSID with the same pattern removed as each result's BSSID
					// below, so the two forms can be compared with equals.
					myself = coon.getBSSID().replace(StringResolver._se_v1("").intern(), "");
					index = coon.getRssi();
					valuebase = WifiScanner.getInstance().getGatewayIp();
					if (index < 0)
						index = -index;
				}
			} catch (Error localError1) {
				return null;
			} catch (Exception localException1) {
				return null;
			}
			try {
				long time = 0l;
				try {
					// Dividing nanoseconds by 1000 gives microseconds, the unit of
					// ScanResult.timestamp; if the call throws an Error, time stays 0 and ages are
					// turned off.
					time = SystemClock.elapsedRealtimeNanos() / 1000l;
				} catch (Error e) {
				}
				
				useAges = time > 0 && isMultiEncoding;
				int ageOfSignalList = results.size();
				
				// Only the first maxSize entries, the strongest after sorting, are encoded.
				if (ageOfSignalList > maxSize) {
					ageOfSignalList = maxSize;
				}
				String mac = null;
				for (int i = 0; i < ageOfSignalList; i++) {
					int j;
					mac = StringResolver._se_v1("").intern();
					// Entries with level 0 are skipped completely, adding no age, no text and no
					// position.
					if (results.get(i).level != 0) {
						if (useAges) {
							long currsinceEbable = 0l;
							try {
								// Microsecond difference divided by a million gives seconds;
								// ageSum keeps the largest age seen, not a total.
								currsinceEbable = (time - results.get(i).timestamp) / 1000000l;
							} catch (Exception d) {
								currsinceEbable = 0l;
							}
							ageList.add(currsinceEbable);
							if (currsinceEbable > ageSum)
								ageSum = currsinceEbable;
						}
						// The first entry gets its own prefix, later ones the shared separator.
						if (firstItem) {
							sb.append(StringResolver._se_v1("").intern());
							firstItem = false;
						} else {
							sb.append(mac);
						}
						if (results.get(i).BSSID!=null) {
							String mmac = results.get(i).BSSID.replace(StringResolver._se_v1("").intern(), "");
							sb.append(mmac);
							// The level is written as an absolute value, so -65 dBm is appended as
							// 65.
							j = results.get(i).level;
							if (j < 0)
								j = -j;
							sb.append(String.format(Locale.CHINA, StringResolver._se_v1("").intern(), j));
							// Counts only entries that have a BSSID, so connectedPosition is
							// 1-based among those.
							connectInfoPosition++;
							boolean m=false;
							if (myself != null && myself.equals(mmac)) {
								m = true;
								this.secure = matchesSecurity(results.get(i).capabilities);
								connectedPosition = connectInfoPosition;
							}
							if (!m) {
								// randomly include up to two SSIDs of other networks
								if (ssidCount == 0) {
									try {
										// Per eligible entry, the first extra SSID is taken with
										// chance 1 in 10, and once one is taken a second with
										// chance 1 in 20; SSIDs of 30 or more characters are never
										// sampled.
										if (rr.nextInt(10) == 2 && results.get(i).SSID != null && results.get(i).SSID.length() < 30) {
											sb.append(results.get(i).SSID);
											ssidCount = 1;
										}
									} catch (Exception aa) {
									}
								} else {
									try {
										if (ssidCount == 1 && rr.nextInt(20) == 1 && results.get(i).SSID != null && results.get(i).SSID.length() < 30) {
											sb.append(results.get(i).SSID);
											ssidCount = 2;
										}
									} catch (Exception aa) {
									}
								}
							} else {
								// The connected network's SSID is appended every time, with no
								// length limit.
								sb.append(results.get(i).SSID);
							}
						}
					}
				}
				// firstItem still true means nothing was encoded, so the whole signature is null.
				if (!firstItem) {
					sb.append(StringResolver._se_v1("").intern() + connectedPosition);
					if (myself != null && index != -1) {
						sb.append(StringResolver._se_v1("").intern() + index);
					}
					// Ages are added only when the largest age exceeds 10 seconds and the first
					// age is positive. Example: ages 40, 42, 40 encode as 40, then 2, then an
					// empty field, each followed by the separator.
					if (ageSum > 10 && ageList.size() > 0 && ageList.get(0) > 0) {
						StringBuffer buf = new StringBuffer(128);
						buf.append(StringResolver._se_v1("").intern());
						// firstItem is reused here to mark the first age.
						firstItem = true;
						long lo=ageList.get(0);
						// first age in full, the rest as differences to it
						for (long x : ageList) {
							if (firstItem) {
								buf.append(x);
								firstItem = false;
							} else {
								long ks = x-lo;
								if (ks != 0)
									buf.append("" + ks);
							}
							buf.append(mac);
						}
						sb.append(buf.toString());
					}
					// Three timestamps follow: scanTime and createdTime in milliseconds, then
					// WifiScanner.lastScanTime in seconds.
					sb.append(StringResolver._se_v1("").intern());
					sb.append(scanTime);
					sb.append(StringResolver._se_v1("").intern());
					sb.append(createdTime);
					sb.append(StringResolver._se_v1("").intern());
					sb.append(WifiScanner.lastScanTime);
					// The connection flag and the security bit are written only when the connected
					// access point was encoded.
					if (connectedPosition > 0) {
						hasConnection = true;
						sb.append(StringResolver._se_v1("").intern());
						sb.append(secure?1:0);
					}
					if(valuebase!= null){
						sb.append(StringResolver._se_v1("").intern());
						sb.append(valuebase);
					}
					return sb.toString();
				} else {
					return null;
				}
			} catch (Error localError2) {
				return null;
			} catch (Exception localException2) {
				return null;
			}
		} catch (Error e) {
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Compares BSSIDs position by position up to the shorter list's length, so a list that begins
	 * with all of the other list's BSSIDs counts as the same; a null snapshot or list gives false.
	 */
	public boolean sameBssids(WifiScanSnapshot other) {
		if(results==null || other==null || other.results==null){
			return false;
		}
		List<ScanResult> currentResult = null;
		int currentLen = results.size();
		int otherLen = other.results.size();
		// currentResult only sets the loop bound; elements are read from both lists by index.
		if(currentLen < otherLen){
			currentResult = results;
		}else{
			currentResult = other.results;
		}
		for(int i=0;i<currentResult.size();i++){
		    if(!(results.get(i).BSSID.equals(other.results.get(i).BSSID))){
		        return false;
		    }
		}
		return true;
	}

	/**
	 * Full encoding with ages, over at most Config.MAX_SCAN_RESULTS entries; an exception gives
	 * null.
	 */
	public String getSignature() {
		try {
			return buildSignature(Config.MAX_SCAN_RESULTS, true);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Bit i of the mask selects entry i among the first Config.MAX_SCAN_RESULTS, so mask 5 (binary
	 * 101) picks entries 0 and 2. A mask of 0 or an empty list gives null, and a mask that selects
	 * no entry with a BSSID gives an empty string.
	 */
	public String getBssidsMask(int bssidsMask) {
		if (bssidsMask == 0 || this.getCount() < 1)
			return null;
		StringBuffer sb = new StringBuffer(256);
		int j = 1;
		int k = 0;
		int locLength = results.size();
		if (locLength > Config.MAX_SCAN_RESULTS) {
			locLength = Config.MAX_SCAN_RESULTS;
		}
		for (int i = 0; i < locLength; i++) {
			if ((bssidsMask & j) != 0 && results.get(i).BSSID!=null) {
				sb.append((k++ == 0) ? StringResolver._se_v1("").intern() : StringResolver._se_v1("").intern());
				sb.append(results.get(i).BSSID.replace(StringResolver._se_v1("").intern(), ""));
				sb.append(StringResolver._se_v1("").intern());
				sb.append(results.get(i).SSID);
			}
			j <<= 1;
		}
		return sb.toString();
	}

	/**
	 * Like sameBssids, but each compared position must also have the same signal level.
	 */
	public boolean sameBssidsAndLevels(WifiScanSnapshot other) {
		if(results==null || other==null || other.results==null){
			return false;
		}
		List<ScanResult> currentResult = null;
		int currentLen = results.size();
		int otherLen = other.results.size();
		if(currentLen < otherLen){
			currentResult = results;
		}else{
			currentResult = other.results;
		}
		for(int i=0;i<currentResult.size();i++){
			String currentBssid =results.get(i).BSSID;
			int currentLevel = results.get(i).level;
			String otherBssid =other.results.get(i).BSSID;
			int otherLevel = other.results.get(i).level;
		    if(!currentBssid.equals(otherBssid) || currentLevel!=otherLevel){
		        return false;
		    }
		}
		return true;
	}

	/**
	 * Signature of at most the 15 strongest entries, without ages.
	 */
	public String getShortSignature() {
		try {
			return describe(15);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A null argument gives false; the shared-BSSID threshold is Config.SIMILARITY_RATIO.
	 */
	public boolean isSimilarTo(WifiScanSnapshot anotherScanResult) {
		return WifiScanner.isSimilar(anotherScanResult, this, Config.SIMILARITY_RATIO);
	}

	// Signal of the strongest access point with a negative level, as a positive number.
	public int getMaxSignal() {
		for (int i=0;i <getCount();i++){
			int signal = -results.get(i).level;
			// With the list sorted strongest first, the first negative level found is the
			// strongest one: levels 0, -48 give 48. If no level is negative, 0 is returned.
			if(signal>0){
				return signal;
			}
		}
		return 0;
	}

	public boolean hasConnectionFlag() {
		return hasConnection;
	}
	
	/**
	 * True only while 0 to 5 seconds have passed since creation; a clock set back makes it false.
	 */
	public boolean isFreshScan(){
		long now = System.currentTimeMillis();
		return (now - createdTime > 0 && now - createdTime < 5000L);
	}

	/**
	 * Uses exactly the same window as isFreshScan.
	 */
	public boolean isWithinWindow() {
		long now = System.currentTimeMillis();
		return (now - createdTime > 0 && now - createdTime < 5000L);
	}
	
	/**
	 * Requires time to have passed since creation, but counts the five seconds from scanTime, so a
	 * snapshot with scanTime 0 never qualifies.
	 */
	public boolean isRecentlyReceived(){
		long now = System.currentTimeMillis();
		return (now - createdTime > 0 && now - scanTime < 5000L);
	}

}
