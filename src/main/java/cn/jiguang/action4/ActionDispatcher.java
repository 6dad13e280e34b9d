/*
 * Routes a named action to one device, operator, preference or request call and returns that
 * call's result as a plain Object. It works in two stages. The first resolves the name to a
 * numeric handler index by switching on its hash code and confirming with equals. The second runs
 * the handler for that index, forwarding the context, the bundle and params as each handler needs.
 * An unknown name, a side-effect-only action and any Throwable in either stage all come back as
 * null, so callers cannot tell them apart by the return value.
 */
package cn.jiguang.action4;

import android.content.Context;
import android.os.Bundle;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.action2.PrefsCache;
import cn.jiguang.device.DeviceInfo;
import cn.jiguang.device.ErrorCodes;
import cn.jiguang.dispatch.ApiRequest;
import cn.jiguang.dispatch.RequestHelper;
import cn.jiguang.log3.Logger2;

import org.json.JSONObject;

public class ActionDispatcher {

	/**
	 * The bundle is read only by handlers that need arguments, and params only by the JSON submit
	 * handler. Those handlers throw on a null bundle or a wrongly typed params, and the catch at
	 * the end turns that into a null result.
	 */
	public static Object dispatch(Context context, String type, Bundle bundle, Object params) {
		// numberKey is looked up only by the operator-name handler; tag labels every log line this
		// method writes.
		String numberKey = StringResolver._se_v1("").intern();
		String tag = StringResolver._se_v1("").intern();
		// A value of -1 means no name matched. It reaches the default branch of the second switch,
		// which returns null.
		int action = -1;
		try {
			// A null type gets through this concatenation but throws on hashCode in the switch
			// below, so it is logged and returns null.
			Logger2.debug(tag, StringResolver._se_v1("").intern() + type);
			// Map the action name to the index of its handler below.
			switch (type.hashCode()) {
			case -1915886140:
				// The equals check is required because different strings can share a hash code;
				// matching on the hash alone could run the wrong handler.
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 9;
				}
				break;
			case -1714850613:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 20;
				}
				break;
			case -1651545240:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 27;
				}
				break;
			case -1556160744:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 26;
				}
				break;
			case -1538966972:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 19;
				}
				break;
			case -1406619289:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 33;
				}
				break;
			case -1404199686:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 6;
				}
				break;
			case -867827810:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 34;
				}
				break;
			case -770363721:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 17;
				}
				break;
			case -715322427:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 21;
				}
				break;
			case -564813279:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 24;
				}
				break;
			case -500196025:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 32;
				}
				break;
			case -342837689:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 12;
				}
				break;
			case -315336475:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 29;
				}
				break;
			case -75445954:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 7;
				}
				break;
			case -75445520:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 8;
				}
				break;
			case 355855900:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 14;
				}
				break;
			case 431172070:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 18;
				}
				break;
			case 483103770:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 23;
				}
				break;
			case 579484703:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 3;
				}
				break;
			case 688591589:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 35;
				}
				break;
			case 737268134:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 0;
				}
				break;
			case 790175978:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 16;
				}
				break;
			case 1026426199:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 11;
				}
				break;
			case 1081009335:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 36;
				}
				break;
			case 1122095412:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 10;
				}
				break;
			case 1141266261:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 2;
				}
				break;
			case 1228391385:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 28;
				}
				break;
			case 1364785682:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 1;
				}
				break;
			case 1388985359:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 22;
				}
				break;
			case 1412235472:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 31;
				}
				break;
			case 1551167234:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 30;
				}
				break;
			case 1714085202:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 4;
				}
				break;
			case 1798653732:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 25;
				}
				break;
			case 1924827372:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 5;
				}
				break;
			case 1949823441:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 15;
				}
				break;
			case 1959895411:
				if (type.equals(StringResolver._se_v1("").intern())) {
					action = 13;
				}
				break;
			// An unmatched hash leaves action at -1.
			default:
				break;
			}
		} catch (Throwable e) {
			// Only a failure while matching the name reaches this catch; handler failures are
			// caught separately below.
			Logger2.warn(tag, StringResolver._se_v1("").intern() + e);
			return null;
		}
		// prefsArgKey is shared by the interval, timestamp and save-time preference handlers;
		// requestArgKey is shared by all four ApiRequest handlers.
		String prefsArgKey = StringResolver._se_v1("").intern();
		String requestArgKey = StringResolver._se_v1("").intern();
		try {
			// The indices follow no order tied to the hash cases above, so adding an action means
			// choosing a free index here and setting it in the matching hash case.
			switch (action) {
			case 0:
				return DeviceInfo.getAndroidId(context);
			case 1:
				return DeviceInfo.getSerialNumber(context);
			case 2:
				return DeviceInfo.getBssid(context);
			case 3:
				return DeviceInfo.getNetworkType(context);
			case 4:
				return DeviceInfo.getScreenResolution(context);
			case 5:
				return DeviceInfo.getRssi(context);
			case 6:
				return DeviceInfo.getNetworkId(context);
			case 7:
				// Cases 7 to 9 take an extra string from the bundle, so a null bundle fails here
				// and yields null.
				return DeviceInfo.getSubscriberId2(context,
						bundle.getString(StringResolver._se_v1("").intern()));
			case 8:
				return DeviceInfo.getMacAddress(context,
						bundle.getString(StringResolver._se_v1("").intern()));
			case 9:
				return DeviceInfo.getDeviceId2(context,
						bundle.getString(StringResolver._se_v1("").intern()));
			case 10:
				return DeviceInfo.getSsid(context);
			case 11:
				return DeviceInfo.getWlanMacAddress(context);
			case 12:
				return DeviceInfo.getBrand();
			case 13:
				return DeviceInfo.getManufacturer();
			case 14:
				return DeviceInfo.getSystemProperty(context);
			case 15:
				return DeviceInfo.getModel();
			case 16:
				// The fully qualified name selects the DeviceInfo in another package, since the
				// imported one has the same simple name.
				return cn.jiguang.device2.DeviceInfo.getCpuInfo();
			case 17:
				return DeviceInfo.isSimulator(context);
			case 18:
				return cn.jiguang.device2.DeviceInfo.collectDeviceInfo(context);
			case 19:
				// Side-effect-only actions like this one return null, the same value as a failure.
				ErrorCodes.reset();
				return null;
			case 20:
				return ErrorCodes.getNetworkOperator(context);
			case 21:
				// Use the count from the bundle when one is given.
				if (bundle != null && bundle.containsKey(numberKey)) {
					return ErrorCodes.getOperatorName(context, bundle.getInt(numberKey));
				}
				// A null bundle or one without numberKey falls back to the plain network-type
				// lookup instead of the operator name.
				return ErrorCodes.getNetworkType(context);
			case 22:
				return ErrorCodes.getNetworkTypeCode(context);
			case 23:
				// The object returned by getInstance is converted to JSON before it is handed
				// back.
				return cn.jiguang.device3.DeviceInfo.getInstance(context).toJson();
			case 24:
				// Case 24, like cases 28 and 29, reads its key from the bundle under prefsArgKey.
				return PrefsCache.isIntervalElapsedByKey(context, bundle.getString(prefsArgKey));
			case 25:
				PrefsCache.setStoredKey(context,
						bundle.getString(StringResolver._se_v1("").intern()));
				return null;
			case 26:
				return PrefsCache.getStringValue(context);
			case 27:
				return PrefsCache.isSwitchOn(context);
			case 28:
				return PrefsCache.getTimestampForKey(context, bundle.getString(prefsArgKey));
			case 29:
				PrefsCache.saveCurrentTime(context, bundle.getString(prefsArgKey));
				return null;
			case 30:
				PrefsCache.incrementCounter(context);
				return null;
			case 31:
				// submit takes two bundle strings, the shared request argument and a second value
				// read under its own key.
				return ApiRequest.submit(context, bundle.getString(requestArgKey),
						bundle.getString(StringResolver._se_v1("").intern()));
			case 32:
				return ApiRequest.fetch(context, bundle.getString(requestArgKey));
			case 33:
				// A params that is not a JSONObject throws ClassCastException and yields null; a
				// null params passes the cast unchanged.
				return ApiRequest.submitJson(context, bundle.getString(requestArgKey),
						(JSONObject) params);
			case 34:
				return ApiRequest.cancel(context, bundle.getString(requestArgKey));
			case 35:
				// This action calls nothing and always answers with the constant 100.
				return 100;
			case 36:
				RequestHelper.cancelAll(context);
				return null;
			// Index -1 from an unmatched name also lands here.
			default:
				return null;
			}
		} catch (Throwable e) {
			// Any handler failure, including a null bundle or a bad cast, is logged with the same
			// tag and turned into null.
			Logger2.warn(tag, StringResolver._se_v1("").intern() + e);
			return null;
		}
	}
}
