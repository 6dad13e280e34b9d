/*
 * Builds one or two DeviceIdentity records from string values read through a reflectively invoked
 * static lookup, each keyed by an entry of EncodedStringTable. getSimInfoList reads group 4
 * entries, splits them on a resolved splitter string to learn how many slots there are, then asks
 * resolveFirstValue, resolveSecondValue and resolveThirdValue for a splitter-joined value per
 * field, each gated by its own RuleManager rule id. Each resolver walks its own table group in a
 * fixed order, stops at the first value that is not blank, and pads it with the splitter so that
 * splitting puts the text in the right slot. readProperty and invokeReflectively are the single
 * path every lookup takes, and getPlatformName uses it for a separate group 2 lookup.
 */
package cn.jiguang.device4;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;
import cn.jiguang.action2.CoreBridge;
import cn.jiguang.config2.EncodedStringTable;
import cn.jiguang.identity.DeviceIdentity;
import cn.jiguang.log3.Logger2;
import cn.jiguang.rule.RuleManager;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Holds no state; every method is static and reads fresh values on each call.
 */
public class SimInfoCollector {
    /**
     * Returns null outright when CoreBridge.isAndroidQCompatible reports true for these arguments;
     * otherwise every field starts as "" and is filled only when its rule id is allowed. The
     * rule-to-field mapping (1024 to primaryId, 1023 to thirdId, 1025 to altId) matches the one
     * getSimInfoList uses.
     */
    public static DeviceIdentity readCachedIdentity(Context context) {
        if (CoreBridge.isAndroidQCompatible(context, false, StringResolver._se_v1("").intern())) {
            return null;
        }
        DeviceIdentity identity = new DeviceIdentity();
        identity.altId = "";
        if (RuleManager.getInstance().checkAllowed(1025)) {
            identity.altId = cn.jiguang.device.DeviceInfo.getSubscriberId2(context, "");
        }
        identity.thirdId = "";
        if (RuleManager.getInstance().checkAllowed(1023)) {
            identity.thirdId = CoreBridge.getDataPath(context, "");
        }
        identity.primaryId = "";
        if (RuleManager.getInstance().checkAllowed(1024)) {
            identity.primaryId = cn.jiguang.device.DeviceInfo.getDeviceId2(context, "");
        }
        return identity;
    }

    /**
     * Thin wrapper kept as the single entry point for every table lookup in this class. It can
     * return null when the invoked method itself returns null, and a null from here turns into the
     * text "null" wherever callers concatenate it.
     */
    public static String readProperty(Context ctx, String key) {
        String value = invokeReflectively(ctx, key);
        return value;
    }

    // Calls a static String method of a class loaded by name; returns "" on any failure.
    public static String invokeReflectively(Context ctx, String param) {
        String value = "";
        try {
            // A null ctx, a null param (through new String) or a missing class or method all throw
            // inside this try and leave value at "".
            Class clz = ctx.getClassLoader().loadClass(StringResolver._se_v1("").intern());
            Class[] types = {String.class};
            Object[] param_value = {new String(param)};
            Method setMethod = clz.getMethod(StringResolver._se_v1("").intern(), types);
            // The method is looked up with a single String parameter and invoked with the Class
            // object as receiver, which Method.invoke ignores for a static method; a non-static
            // match would fail and be caught.
            value = (String) setMethod.invoke(clz, param_value);
        } catch (Throwable e) {
        }
        return value;
    }

    /**
     * Returns null when there are no slot entries, which is what getSimInfoList passes when its
     * slot string was empty. Otherwise it tries group 0 keys in a fixed order and keeps the first
     * candidate that is not blank, where blank means empty after trimming and removing every
     * splitter. For example, two lookups that both return "" join to just the splitter, which
     * strips to "" and so moves the search on to the next candidate.
     */
    private static String resolveFirstValue(Context context, String[] identities) {
        if (identities == null || identities.length == 0) {
            return null;
        }
        int subCategories = identities.length;
        // The key (0,2) is consulted only when (0,0) yields nothing, so the first slot's value
        // always comes from one of these two keys.
        String identity = readProperty(context, EncodedStringTable.getItem(0, 0));
        String simImsi = null;
        if (TextUtils.isEmpty(identity)) {
            simImsi = readProperty(context, EncodedStringTable.getItem(0, 2));
        } else {
            simImsi = identity;
        }
        String splitter = StringResolver._se_v1("").intern();
        // With two or more slots the second slot's value from (0,1) is appended after a splitter,
        // so a later split gives one part per slot.
        if (subCategories > 1) {
            String imeiBackup = readProperty(context, EncodedStringTable.getItem(0, 1));
            simImsi = simImsi + splitter + imeiBackup;
        }
        // These two resolved strings are removed from whatever value is finally returned.
        String vertical = StringResolver._se_v1("").intern();
        String mac = StringResolver._se_v1("").intern();
        if (simImsi == null || TextUtils.isEmpty(simImsi.trim().replace(splitter, ""))) {
            // Java turns a null lookup into the text "null" when concatenating, and that text
            // counts as not blank, so a null read here ends the fallback search.
            String imeiMeid = readProperty(context, EncodedStringTable.getItem(0, 3)) + splitter + readProperty(context, EncodedStringTable.getItem(0, 4));
            if (imeiMeid != null && !TextUtils.isEmpty(imeiMeid.trim().replace(splitter, ""))) {
                simImsi = imeiMeid;
            } else {
                String sn = readProperty(context, EncodedStringTable.getItem(0, 6));
                if (sn == null || TextUtils.isEmpty(sn.trim().replace(splitter, ""))) {
                    String androidId = readProperty(context, EncodedStringTable.getItem(0, 8));
                    String mediaId = readProperty(context, EncodedStringTable.getItem(0, 9));
                    String gsfId = readProperty(context, EncodedStringTable.getItem(0, 10));
                    // When (0,9) has a value it is paired with (0,10) if that is present,
                    // otherwise with (0,8); when (0,9) is empty, (0,8) is paired with a fresh
                    // (0,10) read.
                    if (!TextUtils.isEmpty(mediaId)) {
                        if (!TextUtils.isEmpty(gsfId)) {
                            simImsi = mediaId + splitter + gsfId;
                        } else {
                            simImsi = androidId + splitter + mediaId;
                        }
                    } else {
                        simImsi = androidId + splitter + readProperty(context, EncodedStringTable.getItem(0, 10));
                    }
                    if (simImsi == null || TextUtils.isEmpty(simImsi.trim().replace(splitter, ""))) {
                        String imsiMcc = readProperty(context, EncodedStringTable.getItem(0, 36)) + splitter + readProperty(context, EncodedStringTable.getItem(0, 37));
                        if (imsiMcc != null && !TextUtils.isEmpty(imsiMcc.trim().replace(splitter, ""))) {
                            simImsi = imsiMcc;
                        } else {
                            String imsiMnc = readProperty(context, EncodedStringTable.getItem(0, 21));
                            // (0,21) is the second part and only has a first part when it is
                            // non-empty, taken from (0,20) or, if that is empty, from (0,22).
                            if (!TextUtils.isEmpty(imsiMnc)) {
                                String childImsi = readProperty(context, EncodedStringTable.getItem(0, 20));
                                if (TextUtils.isEmpty(childImsi)) {
                                    childImsi = readProperty(context, EncodedStringTable.getItem(0, 22));
                                }
                                simImsi = childImsi + splitter + imsiMnc;
                            }
                            if (simImsi == null || TextUtils.isEmpty(simImsi.trim().replace(splitter, ""))) {
                                simImsi = readProperty(context, EncodedStringTable.getItem(0, 11));
                                if (simImsi == null || TextUtils.isEmpty(simImsi.trim().replace(splitter, ""))) {
                                    String gudid = readProperty(context, EncodedStringTable.getItem(0, 14));
                                    if (TextUtils.isEmpty(gudid)) {
                                        gudid = readProperty(context, EncodedStringTable.getItem(0, 13));
                                    }
                                    simImsi = gudid + splitter + readProperty(context, EncodedStringTable.getItem(0, 15));
                                    if (simImsi == null || TextUtils.isEmpty(simImsi.trim().replace(splitter, ""))) {
                                        simImsi = readProperty(context, EncodedStringTable.getItem(0, 17)) + splitter + readProperty(context, EncodedStringTable.getItem(0, 18));
                                        if (simImsi == null || TextUtils.isEmpty(simImsi.trim().replace(splitter, ""))) {
                                            // This candidate is tested with a plain emptiness
                                            // check, not the trimmed, splitter-stripped test used
                                            // elsewhere, so whitespace alone still counts as a
                                            // value and leads into the combining branch further
                                            // down.
                                            simImsi = readProperty(context, EncodedStringTable.getItem(0, 22));
                                            if (TextUtils.isEmpty(simImsi)) {
                                                simImsi = readProperty(context, EncodedStringTable.getItem(0, 23));
                                            }
                                            if (simImsi == null || TextUtils.isEmpty(simImsi)) {
                                                simImsi = readProperty(context, EncodedStringTable.getItem(0, 26));
                                                if (simImsi == null || TextUtils.isEmpty(simImsi.trim())) {
                                                    simImsi = readProperty(context, EncodedStringTable.getItem(0, 27)) + splitter + readProperty(context, EncodedStringTable.getItem(0, 28));
                                                    if (simImsi == null || TextUtils.isEmpty(simImsi.trim().replace(splitter, ""))) {
                                                        simImsi = readProperty(context, EncodedStringTable.getItem(0, 29)) + splitter + readProperty(context, EncodedStringTable.getItem(0, 30));
                                                        if (simImsi == null || TextUtils.isEmpty(simImsi.trim().replace(splitter, ""))) {
                                                            simImsi = readProperty(context, EncodedStringTable.getItem(0, 31)) + splitter + readProperty(context, EncodedStringTable.getItem(0, 32));
                                                            if (simImsi == null || TextUtils.isEmpty(simImsi.trim().replace(splitter, ""))) {
                                                                simImsi = readProperty(context, EncodedStringTable.getItem(0, 33)) + splitter + readProperty(context, EncodedStringTable.getItem(0, 34));
                                                                if (simImsi == null || TextUtils.isEmpty(simImsi.trim().replace(splitter, ""))) {
                                                                    simImsi = readProperty(context, EncodedStringTable.getItem(0, 35));
                                                                    if (simImsi == null || TextUtils.isEmpty(simImsi.trim().replace(splitter, ""))) {
                                                                        simImsi = readProperty(context, EncodedStringTable.getItem(0, 42)) + splitter + readProperty(context, EncodedStringTable.getItem(0, 43));
                                                                        if (simImsi == null || TextUtils.isEmpty(simImsi.trim().replace(splitter, ""))) {
                                                                            simImsi = readProperty(context, EncodedStringTable.getItem(0, 44)) + splitter + readProperty(context, EncodedStringTable.getItem(0, 45));
                                                                            if (simImsi == null || TextUtils.isEmpty(simImsi.trim().replace(splitter, ""))) {
                                                                                simImsi = readProperty(context, EncodedStringTable.getItem(0, 16));
                                                                                // A single (0,16) value gets a trailing splitter and
                                                                                // is returned at once, so it always lands in the
                                                                                // first slot even when there is only one slot.
                                                                                if (simImsi != null && !TextUtils.isEmpty(simImsi.trim())) {
                                                                                    simImsi = simImsi + splitter;
                                                                                    simImsi = simImsi.replace(mac, "");
                                                                                    return simImsi.replace(vertical, "");
                                                                                }
                                                                                simImsi = readProperty(context, EncodedStringTable.getItem(0, 19));
                                                                                if (simImsi == null || TextUtils.isEmpty(simImsi.trim().replace(splitter, ""))) {
                                                                                    simImsi = readProperty(context, EncodedStringTable.getItem(0, 39)) + splitter + readProperty(context, EncodedStringTable.getItem(0, 40));
                                                                                    if (simImsi != null && !TextUtils.isEmpty(simImsi.trim().replace(splitter, ""))) {
                                                                                        // The trailing splitter keeps this joined value in
                                                                                        // the first slot, because String.split drops
                                                                                        // trailing empty parts.
                                                                                        if (subCategories > 1) {
                                                                                            simImsi = simImsi + splitter;
                                                                                        }
                                                                                    } else {
                                                                                        // If (0,38) has a value it gets a trailing splitter
                                                                                        // when there are several slots; a value from (0,7)
                                                                                        // is kept without padding, and one from (0,5) gets a
                                                                                        // leading splitter so it falls into the second slot.
                                                                                        simImsi = readProperty(context, EncodedStringTable.getItem(0, 38));
                                                                                        if (simImsi == null || TextUtils.isEmpty(simImsi.trim().replace(splitter, ""))) {
                                                                                            simImsi = readProperty(context, EncodedStringTable.getItem(0, 7));
                                                                                            if (simImsi == null || TextUtils.isEmpty(simImsi.trim().replace(splitter, ""))) {
                                                                                                simImsi = readProperty(context, EncodedStringTable.getItem(0, 5));
                                                                                                if (simImsi == null || TextUtils.isEmpty(simImsi.trim().replace(splitter, ""))) {
                                                                                                    simImsi = readProperty(context, EncodedStringTable.getItem(0, 41));
                                                                                                    // The last key, (0,41), is stripped of both markers
                                                                                                    // only when it is not blank; otherwise its raw
                                                                                                    // value, which may be null or blank, is returned
                                                                                                    // unchanged.
                                                                                                    if (simImsi != null && !TextUtils.isEmpty(simImsi.trim().replace(splitter, ""))) {
                                                                                                        simImsi = simImsi.replace(mac, "");
                                                                                                        return simImsi.replace(vertical, "");
                                                                                                    }
                                                                                                    return simImsi;
                                                                                                }
                                                                                                if (subCategories > 1) {
                                                                                                    simImsi = splitter + simImsi;
                                                                                                }
                                                                                            }
                                                                                        } else if (subCategories > 1) {
                                                                                            simImsi = simImsi + splitter;
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                // Reached when (0,22) or (0,23) produced a value. If
                                                // both (0,24) and (0,25) are present they replace
                                                // that value completely; if only one is present it
                                                // is appended after a splitter; if neither is
                                                // present and there are several slots, a trailing
                                                // splitter is added unless one is already there.
                                                String imsi1 = readProperty(context, EncodedStringTable.getItem(0, 24));
                                                String imsi2 = readProperty(context, EncodedStringTable.getItem(0, 25));
                                                if (!TextUtils.isEmpty(imsi1) && !TextUtils.isEmpty(imsi2)) {
                                                    simImsi = imsi1 + splitter + imsi2;
                                                } else if (!TextUtils.isEmpty(imsi1)) {
                                                    simImsi = simImsi + splitter + imsi1;
                                                } else if (!TextUtils.isEmpty(imsi2)) {
                                                    simImsi = simImsi + splitter + imsi2;
                                                } else if (subCategories > 1 && !simImsi.contains(splitter)) {
                                                    simImsi = simImsi + splitter;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Reached when (0,11) gave a usable value; a non-empty (0,12)
                                    // is appended as the second part.
                                    String wm = readProperty(context, EncodedStringTable.getItem(0, 12));
                                    if (!TextUtils.isEmpty(wm)) {
                                        simImsi = simImsi + splitter + wm;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    simImsi = sn;
                }
            }
        }
        // Every path that falls through to here has its two marker strings removed before return.
        simImsi = simImsi.replace(mac, "");
        return simImsi.replace(vertical, "");
    }

    /**
     * Discards values that are too short to be kept. Null and "" come back unchanged, anything
     * under 14 characters becomes null, and longer strings pass through. For example, a
     * 13-character value gives null, while a 14-character value is kept.
     */
    public static String filterShortValue(String key) {
        if (TextUtils.isEmpty(key)) {
            return key;
        }
        if (key.length() < 14) {
            return null;
        }
        return key;
    }

    /**
     * Walks group 3 in a fixed order using the same blank test as resolveFirstValue, and returns
     * null when there are no slot entries. Most steps join two keys with a splitter, so the first
     * key feeds slot 0 and the second feeds slot 1.
     */
    private static String resolveSecondValue(Context context, String[] identities) {
        if (identities == null || identities.length == 0) {
            return null;
        }
        int subCategories = identities.length;
        String imsi = readProperty(context, EncodedStringTable.getItem(3, 0));
        String mac = StringResolver._se_v1("").intern();
        String vertical = StringResolver._se_v1("").intern();
        String splitter = StringResolver._se_v1("").intern();
        if (imsi == null || TextUtils.isEmpty(imsi.trim().replace(splitter, ""))) {
            imsi = readProperty(context, EncodedStringTable.getItem(3, 1)) + splitter + readProperty(context, EncodedStringTable.getItem(3, 2));
            if (imsi == null || TextUtils.isEmpty(imsi.trim().replace(splitter, ""))) {
                imsi = readProperty(context, EncodedStringTable.getItem(3, 4)) + splitter + readProperty(context, EncodedStringTable.getItem(3, 5));
                if (imsi == null || TextUtils.isEmpty(imsi.trim().replace(splitter, ""))) {
                    imsi = readProperty(context, EncodedStringTable.getItem(3, 6));
                    if (imsi == null || TextUtils.isEmpty(imsi.trim().replace(splitter, ""))) {
                        imsi = readProperty(context, EncodedStringTable.getItem(3, 7)) + splitter + readProperty(context, EncodedStringTable.getItem(3, 8));
                        if (imsi == null || TextUtils.isEmpty(imsi.trim().replace(splitter, ""))) {
                            imsi = readProperty(context, EncodedStringTable.getItem(3, 9)) + splitter + readProperty(context, EncodedStringTable.getItem(3, 10));
                            if (imsi == null || TextUtils.isEmpty(imsi.trim().replace(splitter, ""))) {
                                imsi = readProperty(context, EncodedStringTable.getItem(3, 11)) + splitter + readProperty(context, EncodedStringTable.getItem(3, 12));
                                if (imsi == null || TextUtils.isEmpty(imsi.trim().replace(splitter, ""))) {
                                    imsi = readProperty(context, EncodedStringTable.getItem(3, 13)) + splitter + readProperty(context, EncodedStringTable.getItem(3, 14));
                                    if (imsi == null || TextUtils.isEmpty(imsi.trim().replace(splitter, ""))) {
                                        // Last fallback, a single (3,3) value, positioned by the
                                        // slot entries. With one slot it is used as is. It gets a
                                        // trailing splitter (slot 0) when only the second entry
                                        // matches the resolved slot marker, case-insensitively,
                                        // and a leading splitter (slot 1) when the second entry
                                        // does not match. When both entries match, the blank
                                        // earlier join is kept.
                                        String handledSsid = readProperty(context, EncodedStringTable.getItem(3, 3));
                                        if (subCategories == 1) {
                                            imsi = handledSsid;
                                        } else {
                                            String second = identities[1];
                                            String slotMarker = StringResolver._se_v1("").intern();
                                            if (slotMarker.equalsIgnoreCase(second) && !slotMarker.equalsIgnoreCase(identities[0])) {
                                                imsi = handledSsid + splitter;
                                            } else if (!slotMarker.equalsIgnoreCase(identities[1])) {
                                                imsi = splitter + handledSsid;
                                            }
                                        }
                                        // A value that is still blank is returned without marker
                                        // stripping.
                                        if (imsi == null || TextUtils.isEmpty(imsi.trim().replace(splitter, ""))) {
                                            return imsi;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The two marker strings are removed in the reverse order from the other resolvers, which
        // only matters if one marker could produce the other.
        return imsi.replace(vertical, "").replace(mac, "");
    }

    /**
     * The slot string comes from (4,0), with (4,1) appended after a splitter when present. Its
     * split parts decide the shape of the result: one record when it is empty or has one part, two
     * records otherwise. Returns null when the split yields no parts.
     */
    public static ArrayList<DeviceIdentity> getSimInfoList(Context context) {
        String cpu_mac_str = readProperty(context, EncodedStringTable.getItem(4, 1));
        String l_str = readProperty(context, EncodedStringTable.getItem(4, 0));
        String splitter = StringResolver._se_v1("").intern();
        if (cpu_mac_str != null && !TextUtils.isEmpty(cpu_mac_str)) {
            l_str = l_str + splitter + cpu_mac_str;
        }


        // String.split takes its argument as a regular expression and drops trailing empty parts,
        // so a slot string made only of splitters yields zero parts and leads to the null return
        // below.
        String[] identities = TextUtils.isEmpty(l_str) ? null : l_str.split(splitter);
        // An empty slot string still counts as one slot, but the resolvers then receive null and
        // return null, so the single record gets all-null fields.
        int subCategories = identities == null ? 1 : identities.length;
        if (subCategories == 0) {
            return null;
        }
        ArrayList<DeviceIdentity> simInfos = new ArrayList<DeviceIdentity>();
        String primary = null;
        String subPrimary = null;
        String multiplex = null;
        // Each resolver runs only when its rule id is allowed; a skipped resolver leaves its value
        // null, and the matching field stays unset.
        if (RuleManager.getInstance().checkAllowed(1024)) {
            primary = resolveFirstValue(context, identities);
        }
        if (RuleManager.getInstance().checkAllowed(1023)) {
            subPrimary = resolveSecondValue(context, identities);
        }
        if (RuleManager.getInstance().checkAllowed(1025)) {
            multiplex = resolveThirdValue(context, identities);
        }

        String denied = StringResolver._se_v1("").intern();
        // In the single-slot case values are trimmed before use, and when the whole slot string
        // equals the denied marker (case-insensitive), thirdId and altId are left unset; primaryId
        // is still set.
        if (subCategories == 1) {
            String cmnet = primary == null ? null : primary.trim();
            String key = subPrimary == null ? null : subPrimary.trim();
            String imsi = multiplex == null ? null : multiplex.trim();
            DeviceIdentity simInfo = new DeviceIdentity();
            simInfo.primaryId = filterShortValue(cmnet);
            if (!denied.equalsIgnoreCase(l_str)) {
                simInfo.thirdId = key;
                simInfo.altId = imsi;
            }
            simInfos.add(simInfo);
        } else {
            // Padding from the resolvers decides which record gets each part. For example, "A"
            // plus a splitter splits to ["A"], so only record 0 gets A, while a splitter plus "B"
            // splits to ["", "B"], so record 0 gets "" and record 1 gets B.
            String[] cmnetS = primary == null ? null : primary.split(splitter);
            String[] keyS = multiplex == null ? null : multiplex.split(splitter);
            String[] imsiS = subPrimary == null ? null : subPrimary.split(splitter);

            // Exactly two records are built however many slot entries exist; identities has at
            // least two entries on this branch, so identities[i] is in range.
            for (int i = 0; i < 2; i++) {
                DeviceIdentity simInfo = new DeviceIdentity();
                if (cmnetS != null && i < cmnetS.length) {
                    simInfo.primaryId = filterShortValue(cmnetS[i]);
                }
                // A slot whose entry equals the denied marker keeps its filtered primaryId but
                // gets no altId or thirdId. Unlike the single-slot case, these parts are not
                // trimmed.
                if (!denied.equalsIgnoreCase(identities[i])) {
                    if (keyS != null && i < keyS.length) {
                        simInfo.altId = keyS[i];
                    }
                    if (imsiS != null && i < imsiS.length) {
                        simInfo.thirdId = imsiS[i];
                    }
                }
                simInfos.add(simInfo);
            }
        }
        return simInfos;
    }

    /**
     * Returns the first non-empty group 2 value: keys 0 to 6 are lowercased and keys 7 to 14 are
     * uppercased. When all are empty it returns the last lookup's value, "" or null. A null
     * context is only logged, and readProperty then yields "" for every key.
     */
    public static String getPlatformName(Context context) {
        if (context == null) {
            Logger2.warn(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        }
        // toLowerCase and toUpperCase use the default locale, so the case of the result can depend
        // on the device's locale setting.
        String key = readProperty(context, EncodedStringTable.getItem(2, 0));
        if (!TextUtils.isEmpty(key)) {
            return key.toLowerCase();
        }
        key = readProperty(context, EncodedStringTable.getItem(2, 1));
        if (!TextUtils.isEmpty(key)) {
            return key.toLowerCase();
        }
        key = readProperty(context, EncodedStringTable.getItem(2, 2));
        if (!TextUtils.isEmpty(key)) {
            return key.toLowerCase();
        }
        key = readProperty(context, EncodedStringTable.getItem(2, 3));
        if (!TextUtils.isEmpty(key)) {
            return key.toLowerCase();
        }
        key = readProperty(context, EncodedStringTable.getItem(2, 4));
        if (!TextUtils.isEmpty(key)) {
            return key.toLowerCase();
        }
        key = readProperty(context, EncodedStringTable.getItem(2, 5));
        if (!TextUtils.isEmpty(key)) {
            return key.toLowerCase();
        }
        key = readProperty(context, EncodedStringTable.getItem(2, 6));
        if (!TextUtils.isEmpty(key)) {
            return key.toLowerCase();
        }
        key = readProperty(context, EncodedStringTable.getItem(2, 7));
        if (!TextUtils.isEmpty(key)) {
            return key.toUpperCase();
        }
        key = readProperty(context, EncodedStringTable.getItem(2, 8));
        if (!TextUtils.isEmpty(key)) {
            return key.toUpperCase();
        }
        key = readProperty(context, EncodedStringTable.getItem(2, 9));
        if (!TextUtils.isEmpty(key)) {
            return key.toUpperCase();
        }
        key = readProperty(context, EncodedStringTable.getItem(2, 10));
        if (!TextUtils.isEmpty(key)) {
            return key.toUpperCase();
        }
        key = readProperty(context, EncodedStringTable.getItem(2, 11));
        if (!TextUtils.isEmpty(key)) {
            return key.toUpperCase();
        }
        key = readProperty(context, EncodedStringTable.getItem(2, 12));
        if (!TextUtils.isEmpty(key)) {
            return key.toUpperCase();
        }
        key = readProperty(context, EncodedStringTable.getItem(2, 13));
        if (!TextUtils.isEmpty(key)) {
            return key.toUpperCase();
        }
        key = readProperty(context, EncodedStringTable.getItem(2, 14));
        if (!TextUtils.isEmpty(key)) {
            return key.toUpperCase();
        }
        return key;
    }

    /**
     * Tries group 1 keys in order and returns the first value that is not blank, with both marker
     * strings removed. (1,0) may be joined with (1,1), (1,2) is accepted as is, and (1,3) and
     * (1,4) are accepted only when they already contain a splitter. A rejected (1,4) is returned
     * raw.
     */
    private static String resolveThirdValue(Context context, String[] identities) {
        if (identities == null || identities.length == 0) {
            return null;
        }
        int subCategories = identities.length;
        // If (1,0) returns null while (1,1) has a value, the concatenation yields text starting
        // with "null", which passes the blank test.
        String oSo = readProperty(context, EncodedStringTable.getItem(1, 0));
        String oSoTmp = readProperty(context, EncodedStringTable.getItem(1, 1));
        boolean noTmp = TextUtils.isEmpty(oSoTmp);
        String splitter = StringResolver._se_v1("").intern();
        if (!noTmp) {
            oSo = oSo + splitter + oSoTmp;
        }
        String vertical = StringResolver._se_v1("").intern();
        String mac2 = StringResolver._se_v1("").intern();
        if (oSo != null && !TextUtils.isEmpty(oSo.trim().replace(splitter, ""))) {
            // A lone value with several slots is placed by the first slot entry: a trailing
            // splitter keeps it in slot 0 unless that entry equals the resolved marker
            // (case-insensitive), in which case a leading splitter moves it to slot 1.
            if (subCategories > 1 && !oSo.contains(splitter)) {
                String sim = StringResolver._se_v1("").intern();
                if (!sim.equalsIgnoreCase(identities[0])) {
                    oSo = oSo + splitter;
                } else {
                    oSo = splitter + oSo;
                }
            }
            oSo = oSo.replace(mac2, "");
            return oSo.replace(vertical, "");
        }
        oSo = readProperty(context, EncodedStringTable.getItem(1, 2));
        if (oSo != null && !TextUtils.isEmpty(oSo.trim().replace(splitter, ""))) {
            oSo = oSo.replace(mac2, "");
            return oSo.replace(vertical, "");
        }
        oSo = readProperty(context, EncodedStringTable.getItem(1, 3));
        // (1,3) and (1,4) are accepted only when they already hold a splitter, so they always
        // carry their own slot layout and are never padded here.
        if (oSo != null && !TextUtils.isEmpty(oSo.trim().replace(splitter, "")) && oSo.contains(splitter)) {
            oSo = oSo.replace(mac2, "");
            return oSo.replace(vertical, "");
        }
        oSo = readProperty(context, EncodedStringTable.getItem(1, 4));
        if (oSo == null || TextUtils.isEmpty(oSo.trim().replace(splitter, "")) || !oSo.contains(splitter)) {
            return oSo;
        }
        oSo = oSo.replace(mac2, "");
        return oSo.replace(vertical, "");
    }
}
