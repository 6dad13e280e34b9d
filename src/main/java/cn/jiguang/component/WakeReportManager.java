/*
 * Records app wake events in a JSON store and later folds the stored records into per-day
 * summaries. reportWake first notifies a WakedResultReceiver found among the package's declared
 * receivers. It then posts a task that turns the incoming Bundle into a timestamped JSON record
 * and appends it to the stored array, while cacheWakeEntry appends a second kind of record to the
 * same array. loadWakeRecords reads the array and passes it to mergeWakeRecords, which counts
 * records by day, name, result and push-or-local flag; clearWakeRecords empties the store. Reads
 * and writes of the store run under one shared lock, and the cached receiver and wakeReported flag
 * are static state shared by all calls.
 */
package cn.jiguang.component;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.action2.CoreBridge;
import cn.jiguang.action2.SafeRunnable;
import cn.jiguang.device.DeviceInfo;
import cn.jiguang.dispatch.ApiRequest;
import cn.jiguang.dispatch.CodecUtils2;
import cn.jiguang.event.EventReporter;
import cn.jiguang.log3.Logger2;
import cn.jpush.android.service.WakedResultReceiver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WakeReportManager {
	
	/**
	 * Cached by findWakedReceiver so the package scan repeats only until a receiver is found; it
	 * is read and written without a lock.
	 */
	private static WakedResultReceiver wakedReceiver;
	/**
	 * Starts false and is set true after the first handled bundle, so only the first record built
	 * in a process stores false in its third field.
	 */
	public static boolean wakeReported = false;
	
	/**
	 * Returns null when nothing is stored or the array is empty, otherwise the merged summaries.
	 * Only the load runs inside the store lock; the merge runs after the lock is released.
	 */
	public static JSONArray loadWakeRecords(Context context) {
		JSONArray wakeQueue;
		synchronized (StringResolver._se_v1("").intern()) {
			JSONObject tempWake = ApiRequest.load(context, StringResolver._se_v1("").intern());
			if (tempWake == null) {
				tempWake = new JSONObject();
			}
			wakeQueue = tempWake.optJSONArray(StringResolver._se_v1("").intern());
		}
		if (wakeQueue == null || wakeQueue.length() == 0) {
			Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
			return null;
		}
		return mergeWakeRecords(context, wakeQueue);
	}
	
	/**
	 * Returns the input unchanged when it is null or empty, or when no record passes the origin
	 * filter. Any exception, such as an element that is not a JSON object or a nested string that
	 * is not valid JSON, is logged and yields null.
	 */
	public static JSONArray mergeWakeRecords(Context context, JSONArray wakeQueue) {
		String syncTemp1 = StringResolver._se_v1("").intern();
		String syncTemp2 = StringResolver._se_v1("").intern();
		try {
			if (wakeQueue != null && wakeQueue.length() > 0) {
				// day -> name -> result -> (push/local -> count)
				Map<Long, Map<String, Map<Integer, Map<String, Integer>>>> tempMap1 = new HashMap<Long, Map<String, Map<Integer, Map<String, Integer>>>>();
				String syncTemp4 = StringResolver._se_v1("").intern();
				String syncTemp5 = StringResolver._se_v1("").intern();
				int tempLen = wakeQueue.length();
				String syncTemp6 = StringResolver._se_v1("").intern();
				String syncTemp7 = StringResolver._se_v1("").intern();
				String syncTemp8 = StringResolver._se_v1("").intern();
				String syncTemp9 = StringResolver._se_v1("").intern();
				// Each record's seconds timestamp is scaled to milliseconds and compared with
				// every existing day key. On a match the record takes that key, so records at
				// 10:00 and 18:00 of one day both end up under the first timestamp seen for that
				// day.
				for (int i = 0; i < tempLen; ++i) {
					JSONObject item = wakeQueue.getJSONObject(i);
					String tempFrom = item.optString(syncTemp9);
					long tempTime = item.optLong(syncTemp5);
					Map<String, Map<Integer, Map<String, Integer>>> batchMap = null;
					for (Map.Entry<Long, Map<String, Map<Integer, Map<String, Integer>>>> entry: tempMap1.entrySet()) {
						long tempDay = entry.getKey();
						if (CodecUtils2.isSameDay(tempTime * 1000, tempDay * 1000)) {
							batchMap = entry.getValue();
							tempTime = tempDay;
							break;
						}
					}
					if (batchMap == null) {
						batchMap = new HashMap<String, Map<Integer, Map<String, Integer>>>();
					}
					
					// Only records whose origin equals one of two resolved values are counted. Any
					// other record is logged and skipped, and it never creates a day bucket.
					if (StringResolver._se_v1("").intern().equals(tempFrom) || syncTemp4.equals(tempFrom)) {
						String tempName = item.optString(StringResolver._se_v1("").intern());
						boolean isPush = item.optBoolean(syncTemp6);
						int tempResult = item.optInt(StringResolver._se_v1("").intern());
						// The push flag picks which of the two counter keys is incremented;
						// records without the flag count as the syncTemp8 kind.
						String keyName = syncTemp7;
						if (!isPush) {
							keyName = syncTemp8;
						}
						
						// Missing levels are created with a count of 1, and later matches
						// increment it. For example, three push records with the same name and
						// result leave 3 under the push key.
						Map<Integer, Map<String, Integer>> tempMap3 = null;
						if (batchMap.containsKey(tempName)) {
							tempMap3 = batchMap.get(tempName);
							Map<String, Integer> tempMap4 = null;
							if (tempMap3.containsKey(tempResult)) {
								tempMap4 = tempMap3.get(tempResult);
								int tempTotal = 1;
								if (tempMap4.containsKey(keyName)) {
									tempTotal = tempMap4.get(keyName);
									tempTotal++;
								}
								tempMap4.put(keyName, tempTotal);
							} else {
								tempMap4 = new HashMap<String, Integer>();
								tempMap4.put(keyName, 1);
							}
							tempMap3.put(tempResult, tempMap4);
							batchMap.put(tempName, tempMap3);
						} else {
							Map<String, Integer> tempMap4 = new HashMap<String, Integer>();
							tempMap4.put(keyName, 1);
							tempMap3 = new HashMap<Integer, Map<String, Integer>>();
							tempMap3.put(tempResult, tempMap4);
							batchMap.put(tempName, tempMap3);
						}
						tempMap1.put(tempTime, batchMap);
						
						// A nested JSON string in the record may hold a value that is appended to
						// the store through cacheWakeEntry. This write happens while the merge is
						// still working on an array it loaded earlier.
						String syncTemp3 = item.optString(StringResolver._se_v1("").intern());
						Logger2.debug(syncTemp1, StringResolver._se_v1("").intern() + syncTemp3);
						if (!TextUtils.isEmpty(syncTemp3)) {
							String syncTemp10 = new JSONObject(syncTemp3).optString(StringResolver._se_v1("").intern());
							if (!TextUtils.isEmpty(syncTemp10)) {
								cacheWakeEntry(context, syncTemp10);
							}
						}
					} else {
						Logger2.warn(syncTemp1, StringResolver._se_v1("").intern() + tempFrom);
						continue;
					}
				}
				// One output object is built per day bucket, and a day that produced no name
				// entries is left out.
				JSONArray tempArray3 = new JSONArray();
				for (Map.Entry<Long, Map<String, Map<Integer, Map<String, Integer>>>> entry1: tempMap1.entrySet()) {
					JSONObject jsonObject2 = new JSONObject();
					JSONArray tempArray4 = new JSONArray();
					Map<String, Map<Integer, Map<String, Integer>>> tempMap5 = entry1.getValue();
					for (Map.Entry<String, Map<Integer, Map<String, Integer>>> entry2: tempMap5.entrySet()) {
						JSONObject tempJson = new JSONObject();
						tempJson.put(StringResolver._se_v1("").intern(), entry2.getKey());
						Logger2.debug(syncTemp1, StringResolver._se_v1("").intern() + entry2.getKey());
						Iterator<Map.Entry<Integer, Map<String, Integer>>> tempIt0 = entry2.getValue().entrySet().iterator();
						JSONArray tempArray5 = new JSONArray();
						while (tempIt0.hasNext()) {
							Map.Entry<Integer, Map<String, Integer>> entry3 = tempIt0.next();
							int mapKey = entry3.getKey();
							Logger2.debug(syncTemp1, StringResolver._se_v1("").intern() + mapKey);
							Map<String, Integer> tempMap6 = entry3.getValue();
							Logger2.debug(syncTemp1, StringResolver._se_v1("").intern() + tempMap6);
							int tempSum0 = 0;
							int tempSum1 = 0;
							if (tempMap6.containsKey(syncTemp7)) {
								tempSum0 = tempMap6.get(syncTemp7);
							}
							if (tempMap6.containsKey(syncTemp8)) {
								tempSum1 = tempMap6.get(syncTemp8);
							}
							// Joins result, total, push count and local count with the syncTemp2
							// separator. Result 0 with 2 push and 1 local gives 0, 3, 2 and 1
							// joined in that order.
							tempArray5.put(mapKey + syncTemp2 + (tempSum0 + tempSum1) + syncTemp2 + tempSum0 + syncTemp2 + tempSum1);
						}
						tempJson.put(StringResolver._se_v1("").intern(), tempArray5);
						tempArray4.put(tempJson);
					}
					if (tempArray4.length() > 0) {
						jsonObject2.put(StringResolver._se_v1("").intern(), tempArray4);
						// The day key becomes the summary's time field, and every summary is given
						// the syncTemp4 origin.
						jsonObject2.put(syncTemp5, entry1.getKey());
						jsonObject2.put(syncTemp9, syncTemp4);
						tempArray3.put(jsonObject2);
					}
				}
				if (tempArray3.length() > 0) {
					return tempArray3;
				}
				return wakeQueue;
			}
			return wakeQueue;
		} catch (Throwable e) {
			Logger2.warnPlain(syncTemp1, StringResolver._se_v1("").intern() + e.getMessage());
		}
		return null;
	}
	
	/**
	 * Builds a record from the wake type, the data (null becomes an empty string) and the flag. It
	 * returns null only if a put throws.
	 */
	private static JSONObject buildWakeJson(String data, int wakeType, boolean ext){
		try{
			if(data == null){
				data = "";
			}
			JSONObject wakeCache = new JSONObject();
			wakeCache.put(StringResolver._se_v1("").intern(), wakeType);
			wakeCache.put(StringResolver._se_v1("").intern(), data);
			wakeCache.put(StringResolver._se_v1("").intern(), ext);
			return wakeCache;
		}catch (Throwable e){
			String message = StringResolver._se_v1("").intern() + e.getMessage();
			Logger2.warn(StringResolver._se_v1("").intern(), message);
		}
		return null;
	}
	
	/**
	 * Returns without a callback when the context is null or no receiver is found. Otherwise it
	 * hands the receiver a two-entry map holding the context and the wake type.
	 */
	private static void notifyWakeReceiver(Context context, int wakeType) {
		String syncTemp = StringResolver._se_v1("").intern();
		if (context == null) {
			Logger2.warn(syncTemp, StringResolver._se_v1("").intern());
			return;
		}
		
		wakedReceiver = findWakedReceiver(context);
		if (wakedReceiver == null) {
			Logger2.warn(syncTemp, StringResolver._se_v1("").intern());
			return;
		}
		
		HashMap<String, Object> bundle = new HashMap<String, Object>(2);
		bundle.put(StringResolver._se_v1("").intern(), context);
		bundle.put(StringResolver._se_v1("").intern(), wakeType);
		wakedReceiver.onWakeMap(bundle);
	}
	
	/**
	 * The receiver callback runs on the caller's thread before the bundle is handled. Handling is
	 * posted through CoreBridge.postTask, and status 2 is reported right after posting, whether or
	 * not the task has run yet. Exceptions are only logged.
	 */
	public static void reportWake(Context context, Bundle bundle, int wakeType) {
		String tag = StringResolver._se_v1("").intern();
		try {
			Logger2.debug(tag, StringResolver._se_v1("").intern());
			notifyWakeReceiver(context, wakeType);
			CoreBridge.postTask(new SafeRunnable() {
				
				@Override
				public void execute() {
					handleWakeBundle(context, bundle, wakeType);
				}
			});
			EventReporter.reportStatus(context, 2);
		} catch (Throwable e) {
			Logger2.debug(tag, StringResolver._se_v1("").intern() + e.getLocalizedMessage());
		}
	}

	/**
	 * Ignores a null context or empty info. Each call wraps the string in a new object and appends
	 * it, so repeated values pile up. The read, append and write all happen inside the lock, so
	 * two concurrent appends cannot overwrite each other.
	 */
	public static void cacheWakeEntry(Context context, String wakeInfo) {
		if (context == null) {
			return;
		}
		if (TextUtils.isEmpty(wakeInfo)) {
			return;
		}

		try {
			JSONObject wake = new JSONObject();
			wake.put(StringResolver._se_v1("").intern(), wakeInfo);
			synchronized (StringResolver._se_v1("").intern()) {
				JSONObject wakeStorage = ApiRequest.load(context, StringResolver._se_v1("").intern());
				if (wakeStorage == null) {
					wakeStorage = new JSONObject();
				}
				
				JSONArray wakeRecords = wakeStorage.optJSONArray(StringResolver._se_v1("").intern());
				if (wakeRecords == null) {
					wakeRecords = new JSONArray();
				}
				
				wakeRecords.put(wake);
				wakeStorage.put(StringResolver._se_v1("").intern(), wakeRecords);
				ApiRequest.submitJson(context, StringResolver._se_v1("").intern(), wakeStorage);
				Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + wakeInfo + StringResolver._se_v1("").intern());
			}
		} catch (Throwable e) {
			Logger2.warn(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + e.getMessage());
		}
	}
	
	/**
	 * Stamps the record with the current seconds from CoreBridge and with an origin value before
	 * appending it under the lock. mergeWakeRecords later groups days by that timestamp.
	 */
	private static void saveWakeObject(Context context, JSONObject wake) {
		if (wake == null) {
			return;
		}
		
		try {
			wake.put(StringResolver._se_v1("").intern(), CoreBridge.getCurrentSeconds(context));
			wake.put(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
			synchronized (StringResolver._se_v1("").intern()) {
				JSONObject wakeStorage = ApiRequest.load(context, StringResolver._se_v1("").intern());
				if (wakeStorage == null) {
					wakeStorage = new JSONObject();
				}
				
				JSONArray wakeRecords = wakeStorage.optJSONArray(StringResolver._se_v1("").intern());
				if (wakeRecords == null) {
					wakeRecords = new JSONArray();
				}
				
				wakeRecords.put(wake);
				wakeStorage.put("", wakeRecords);
				ApiRequest.submitJson(context, "", wakeStorage);
				Logger2.debug("", StringResolver._se_v1("").intern() + wakeStorage.toString());
			}
		} catch (Throwable e) {
			Logger2.warn("", StringResolver._se_v1("").intern() + e.getMessage());
		}
	}
	
	/**
	 * Writes null under the same lock, so a later loadWakeRecords finds no array and returns null.
	 */
	public static void clearWakeRecords(Context context) {
		synchronized (StringResolver._se_v1("").intern()) {
			ApiRequest.putString(context, StringResolver._se_v1("").intern(), (String) null);
		}
	}
	
	/**
	 * Walks the receivers declared in the package info and creates the first class that is
	 * assignable to WakedResultReceiver through its no-argument constructor. Classes are first
	 * loaded without initialisation to test the type. A receiver that fails to load or instantiate
	 * is skipped silently, and any other failure is logged and yields null.
	 */
	private static WakedResultReceiver findWakedReceiver(Context context) {
		if (wakedReceiver != null) {
			return wakedReceiver;
		} else {
			try {
				PackageInfo info = DeviceInfo.getPackageInfo2(context, 0);
				if (info == null) {
					return null;
				}
				for (ActivityInfo ai : info.receivers) {
					try {
						Class<?> classType = WakedResultReceiver.class;
						Class<?> tmpReceiver = Class.forName(ai.name, false, classType.getClassLoader());
						if (classType.isAssignableFrom(tmpReceiver)) {
							return (WakedResultReceiver) Class.forName(ai.name).newInstance();
						}
					} catch (Throwable e) {
					}
				}
			} catch (Throwable e) {
				String message = StringResolver._se_v1("").intern() + e.getMessage();
				Logger2.warn(StringResolver._se_v1("").intern(), message);
			}
			return null;
		}
	}
	
	/**
	 * Drops the wake when the bundle is null or ConfigStore has wake reporting disabled. A missing
	 * or unreadable data key becomes an empty string.
	 */
	private static void handleWakeBundle(Context context, Bundle wake, int wakeType) {
		String tagWakeBundle = StringResolver._se_v1("").intern();
		String componentTag = StringResolver._se_v1("").intern();
		if (wake == null) {
			Logger2.warn(componentTag, StringResolver._se_v1("").intern());
			return;
		}
		
		if (!ConfigStore.getInstance(context).wakeReportEnabled) {
			Logger2.warn(componentTag, StringResolver._se_v1("").intern());
			return;
		}
	
		String tagContent = null;
		try {
			tagContent = wake.getString(StringResolver._se_v1("").intern());
		} catch (Throwable e) {
		}
		if (tagContent == null) {
			tagContent = "";
		}
		JSONObject wakeJson = buildWakeJson(tagContent, wakeType, wakeReported);
		// Set before the null check, so even a record that fails to build uses up the first-wake
		// flag.
		wakeReported = true;
		
		if (wakeJson == null) {
			return;
		}
		
		// The optional log string is copied into the record only when it is present and non-empty;
		// read errors are logged and the record is still saved.
		try {
			String log = wake.getString(tagWakeBundle);
			if (!TextUtils.isEmpty(log)) {
				wakeJson.put(tagWakeBundle, log);
			}
		} catch (Throwable e) {
			Logger2.warn(componentTag, StringResolver._se_v1("").intern() + e.getMessage());
		}
		
		saveWakeObject(context, wakeJson);
	}
	
}
