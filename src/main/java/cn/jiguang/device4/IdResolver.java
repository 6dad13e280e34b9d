/*
 * Resolves one device identifier and reconciles lists of DeviceIdentity records. getDeviceId reads
 * through CacheHelper slot 1012, which is backed by the static cachedId. On a miss, resolveId
 * tries DeviceInfo, then (below API 26) a reflective vendor read, then SimInfoCollector's platform
 * name, and accepts a fallback only if it has exactly 14 characters. loadIdentities merges records
 * from IdLoader and SimInfoCollector with a cached manual identity. findMatch, mergeMatch and
 * matchField locate records by field, where mode 0 is primaryId, 1 is altId and 2 is thirdId.
 */
package cn.jiguang.device4;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.Hfb866664;

import cn.jiguang.internal.JConstants;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import cn.jiguang.cache.CacheHelper;
import cn.jiguang.action2.CoreBridge;
import cn.jiguang.identity.DeviceIdentity;
import cn.jiguang.log3.Logger2;

/**
 *
 * @description: deviceid read
 */
public class IdResolver {

    /**
     * In-memory copy of the id for CacheHelper. It starts empty and changes only through
     * writeCache in getDeviceId.
     */
    public static String cachedId = "";

    /**
     * Returns "" when CacheHelper reports an empty value. Otherwise the cached or fetched value is
     * cast to String, so the provider must only yield strings.
     */
    public static String getDeviceId(final Context context) {
        Object cacheValue = CacheHelper.getOrLoad(context, 1012, new CacheHelper.DataProvider() {
            @Override
            public Object readCache() {
                return cachedId;
            }

            @Override
            public void writeCache(Object value) {
                // The type check keeps cachedId a String. resolveId never returns null, but other
                // values handed back by CacheHelper are ignored here.
                if (value instanceof String) {
                    cachedId = (String) value;
                }
            }

            @Override
            public Object fetch() {
                return resolveId(context);
            }
        });
        if (CacheHelper.isEmptyValue(cacheValue)) {
            return "";
        }
        return (String) cacheValue;
    }

    /**
     * If the stored id passes isValidId it is returned as is. If it fails and the device runs API
     * 26 or later, a non-empty but invalid id skips every fallback and is still returned. For
     * example, a 15-character id is returned unchanged on API 26 or later.
     */
    private static String resolveId(Context context) {
        String deviceId = cn.jiguang.device.DeviceInfo.getDeviceId2(context, "");
        final String TAG = Hfb866664._se_v1("").intern();
        if (!isValidId(deviceId)) {
            // readVendorId may return null or a non-blank value of any length. A non-empty result
            // from it is returned without the 14-character check.
            if (Build.VERSION.SDK_INT < 26) {//Build.VERSION_CODES.O
                deviceId = readVendorId(context);
            }
            // Empty here means both the stored id and the vendor read gave nothing. The platform
            // name is used only if it is valid, otherwise "" is returned, so this method never
            // yields null.
            if (TextUtils.isEmpty(deviceId)) {
                String platformName = SimInfoCollector.getPlatformName(context);
                if (isValidId(platformName)) {
                    Logger2.debug(TAG, Hfb866664._se_v1("").intern() + platformName);
                    return platformName;
                }
                return "";
            }
            Logger2.debug(TAG, Hfb866664._se_v1("").intern() + deviceId);
        } else {
            Logger2.debug(TAG, Hfb866664._se_v1("").intern() + deviceId);
        }
        return deviceId;
    }

    /**
     * Returns null when JConstants reports Android Q handling, when the permission is missing,
     * when nothing usable is found, or when reflection throws. It invokes a static two-String
     * method found by name, passing "" as the second argument.
     */
    @TargetApi(23)
    private static String readVendorId(Context context) {
        try {
            if (JConstants.isAndroidQ(context, false, (Hfb866664._se_v1("").intern()))) {
                return null;
            }
            if (CoreBridge.hasPermission(context, Hfb866664._se_v1("").intern())) {
                Class<?> reflect = Class.forName(Hfb866664._se_v1("").intern());

                Method method = reflect.getMethod(Hfb866664._se_v1("").intern(), String.class, String.class);

                // The receiver is null because the reflected method is static. The first value is
                // accepted if it is non-blank, with no length check.
                String vendorId = (String) method.invoke(null, Hfb866664._se_v1("").intern(), "");
                if (!TextUtils.isEmpty(vendorId) && vendorId.trim().length() != 0) {
                    return vendorId;
                }
                String vendorIdx = (String) method.invoke(null, Hfb866664._se_v1("").intern(), "");
                if (!TextUtils.isEmpty(vendorIdx)) {
                    // Only the first two parts are considered, and the first with exactly 14
                    // characters wins. For example, parts of length 15 and 14 return the second
                    // part.
                    String[] ids = vendorIdx.split(Hfb866664._se_v1("").intern());
                    if (ids != null && ids.length > 0) {
                        if (isValidId(ids[0])) {
                            vendorId = ids[0];
                            return vendorId;
                        } else if (ids.length > 1 && isValidId(ids[1])) {
                            vendorId = ids[1];
                            return vendorId;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            Logger2.warn(Hfb866664._se_v1("").intern(), Hfb866664._se_v1("").intern() + t.getMessage());
        }
        return null;
    }

    /**
     * True only for a non-blank string of exactly 14 characters. A 14-space string fails the trim
     * check, and a 15-character id fails the length check.
     */
    private static boolean isValidId(String deviceId) {
        return !(TextUtils.isEmpty(deviceId) || deviceId.trim().length() == 0 || deviceId.length() != 14);
    }

    /**
     * Returns the stored id when it is non-empty. Otherwise it returns the primaryId of the first
     * SIM record that has one, and failing that the deviceId passed in.
     */
    public static String getStoredId(Context context, String deviceId) {
        String storedId = cn.jiguang.device.DeviceInfo.getDeviceId2(context, "");
        if (TextUtils.isEmpty(storedId)) {
            List<DeviceIdentity> id4List = SimInfoCollector.getSimInfoList(context);
            if (id4List != null && !id4List.isEmpty()) {
                for (DeviceIdentity identity : id4List) {
                    if (!TextUtils.isEmpty(identity.primaryId)) {
                        deviceId = identity.primaryId;
                        break;
                    }
                }
            }
            storedId = deviceId;
        }
        return storedId;
    }

    /**
     * Queried identities take priority. If any non-empty ones remain, their missing field is
     * filled from the SIM list and that list is returned. Otherwise the SIM list is returned,
     * possibly adjusted with the cached manual identity. The result may be null when the SIM list
     * is null.
     */
    public static List<DeviceIdentity> loadIdentities(Context context) {
        DeviceIdentity manualId = SimInfoCollector.readCachedIdentity(context);
        List<DeviceIdentity> id4List = IdLoader.queryIdentities(context);
        List<DeviceIdentity> simInfoList = SimInfoCollector.getSimInfoList(context);
        if (id4List != null && !id4List.isEmpty()) {
            // The loop walks backwards so that remove(i) does not shift the indices still to be
            // visited.
            for (int i = id4List.size() - 1; i >= 0; --i) {
                if (((DeviceIdentity) id4List.get(i)).isEmpty()) {
                    id4List.remove(i);
                }
            }
        }

        if (id4List != null && !id4List.isEmpty()) {
            for (DeviceIdentity deviceIdentity : id4List) {
                if (TextUtils.isEmpty(deviceIdentity.primaryId) && !TextUtils.isEmpty(deviceIdentity.altId)) {
                    DeviceIdentity match = findMatch(deviceIdentity.altId, 1, simInfoList);
                    if (match != null) {
                        deviceIdentity.primaryId = match.primaryId;
                    }
                    // A record missing primaryId never reaches the second branch, even after
                    // primaryId was filled in.
                    continue;
                }
                if (TextUtils.isEmpty(deviceIdentity.altId) && !TextUtils.isEmpty(deviceIdentity.primaryId)) {
                    DeviceIdentity match = findMatch(deviceIdentity.primaryId, 0, simInfoList);
                    if (match != null) {
                        deviceIdentity.altId = match.altId;
                        deviceIdentity.thirdId = match.thirdId;
                    }
                }
            }
            return id4List;
        }

        if (manualId != null && !manualId.isEmpty()) {
            // With exactly one SIM entry, the manual identity is compared with that single record.
            if (simInfoList != null && simInfoList.size() == 1) {
                // A matching primaryId and an absent or equal altId means the SIM record already
                // covers the manual one, so the list is returned unchanged. A matching primaryId
                // with a different altId falls through and appends manualId.
                if (!TextUtils.isEmpty(manualId.primaryId) && manualId.primaryId.equals(((DeviceIdentity) simInfoList.get(0)).primaryId)) {
                    if (TextUtils.isEmpty(manualId.altId) || manualId.altId.equals(((DeviceIdentity) simInfoList.get(0)).altId)) {
                        return simInfoList;
                    }
                } else if (!TextUtils.isEmpty(manualId.altId) && manualId.altId.equals(((DeviceIdentity) simInfoList.get(0)).altId)) {
                    manualId.altId = "";
                    manualId.thirdId = "";
                    if (manualId.isEmpty()) {
                        return simInfoList;
                    }
                }
                // Appending mutates simInfoList, so the list must be mutable.
                simInfoList.add(manualId);
            } else {
                // This branch handles a null, empty or multi-entry SIM list. Without a record
                // sharing the manual primaryId, the list is returned untouched.
                DeviceIdentity simIdentity = findMatch(manualId.primaryId, 0, simInfoList);
                if (simIdentity == null) {
                    return simInfoList;
                }

                // Manual alt and third ids are copied only if the matched record has no altId and
                // no record already carries the manual altId. An empty manual altId makes
                // findMatch return null, so the copy still happens.
                if (TextUtils.isEmpty(simIdentity.altId) && findMatch(manualId.altId, 1, simInfoList) == null) {
                    simInfoList = mergeMatch(manualId.primaryId, 0, simInfoList, manualId);
                }
            }
        }

        return simInfoList;
    }

    /**
     * Returns the first record whose selected field equals val. It returns null for a null or
     * empty list, an empty val or no match.
     */
    private static DeviceIdentity findMatch(String val, int mode, List<DeviceIdentity> simInfoList) {
        if (simInfoList != null && !simInfoList.isEmpty() && !TextUtils.isEmpty(val)) {
            Iterator iterator = simInfoList.iterator();
            DeviceIdentity deviceIdentity;
            // Loops until matchField succeeds or the iterator runs out, then returns the last
            // record read.
            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                deviceIdentity = (DeviceIdentity) iterator.next();
            } while (!matchField(val, mode, deviceIdentity));

            return deviceIdentity;
        } else {
            return null;
        }
    }

    /**
     * Copies altId and thirdId from manualId onto the first matching record in place and returns
     * the same list. It returns null if any precondition fails. loadIdentities calls it only after
     * findMatch has found a match.
     */
    private static List<DeviceIdentity> mergeMatch(String primaryId, int matchType, List<DeviceIdentity> idList, DeviceIdentity manualId) {
        if (idList != null && !idList.isEmpty() && !TextUtils.isEmpty(primaryId) && manualId != null) {
            Iterator iterator = idList.iterator();

            while (iterator.hasNext()) {
                DeviceIdentity deviceIdentity = (DeviceIdentity) iterator.next();
                if (matchField(primaryId, matchType, deviceIdentity)) {
                    deviceIdentity.altId = manualId.altId;
                    deviceIdentity.thirdId = manualId.thirdId;
                    break;
                }
            }

            return idList;
        } else {
            return null;
        }
    }

    /**
     * An unknown matchType returns false. val must be non-null, which both callers guarantee by
     * checking it is non-empty first.
     */
    private static boolean matchField(String val, int matchType, DeviceIdentity deviceIdentity) {
        switch (matchType) {
            case 0:
                if (val.equals(deviceIdentity.primaryId)) {
                    return true;
                }
                break;
            case 1:
                if (val.equals(deviceIdentity.altId)) {
                    return true;
                }
                break;
            case 2:
                if (val.equals(deviceIdentity.thirdId)) {
                    return true;
                }
        }
        return false;
    }
}
