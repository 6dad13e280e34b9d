/*
 * Resolves a device identifier by trying sources in order: a Base64-encoded value cached in
 * preferences, then two CloudConfig fields, then a hashed hardware id, then a fallback chain of a
 * stored preference, an id file on external storage, or a random UUID. Every candidate on the main
 * path is checked by isValidId, which requires a pattern match, at least ten characters and none
 * of the listed prefixes. A non-empty result is written back Base64-encoded into the cache, so
 * later calls normally end at the first step.
 */
package cn.jiguang.device5;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.appinfo3.FileUtils;
import cn.jiguang.appinfo3.PackageHelper;
import cn.jiguang.appinfo3.StringUtils;
import cn.jiguang.log2.Logger2;
import cn.jiguang.prefs.ActionDispatcher;
import cn.jiguang.prefs.PrefEntry;
import cn.jiguang.core2.ReportHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DeviceId {

    /**
     * Prefixes that disqualify an id; the static block fills the list once, when the class loads,
     * with four resolved strings.
     */
    private static List<String> invalidPrefixes = new ArrayList<String>();

    static {
        invalidPrefixes.add(StringResolver._se_v1("").intern());
        invalidPrefixes.add(StringResolver._se_v1("").intern());
        invalidPrefixes.add(StringResolver._se_v1("").intern());
        invalidPrefixes.add(StringResolver._se_v1("").intern());
    }

    public static String getDeviceId(Context context) {
        // 1. Read Intermediate
        String did = ActionDispatcher.get(context, PrefEntry.createSharedEmptyStringAlt());
        if (!TextUtils.isEmpty(did)) {
            // The cache holds the id Base64-encoded with NO_WRAP; decoding and the later getBytes
            // both use the platform default charset, so the round trip is symmetric.
            did = new String(Base64.decode(did, Base64.NO_WRAP));
        }
        // A cached value that fails validation is not returned; the id is recomputed and the cache
        // overwritten.
        if (isValidId(did)) {
            return did;
        }

        // 2. System ID
        did = getIdFromSystem(context);

        // 3. Update Intermediate
        if (!TextUtils.isEmpty(did)) {
            // Only non-empty results are cached, so an empty result leaves the cache unchanged and
            // the next call repeats the whole lookup.
            ActionDispatcher.set(context, new PrefEntry[]{PrefEntry.createSharedEmptyStringAlt().setValue(
                    Base64.encodeToString(did.getBytes(), Base64.NO_WRAP))});
        }
        return did;
    }

    /**
     * Checks run in order: pattern, then length, then prefixes; for example a 9-character string
     * that matches the pattern still fails at the length check.
     */
    private static boolean isValidId(String id) {
        if (!StringUtils.matchesPattern(id)) {
            return false;
        }
        if (id.length() < 10) {
            return false;
        }
        for (String prefix : invalidPrefixes) {
            if (id.startsWith(prefix)) {
                return false;
            }
        }
        return true;
    }

    private static String getIdFromSystem(Context context) {
        try {
            String customId = CloudConfig.getInstance(context).country;
            if (isValidId(customId)) {
                return customId;
            }

            // Brand
            String customBrand = CloudConfig.getInstance(context).brand;
            // The brand is accepted only when its lowercase form, using the default locale,
            // differs from one resolved string.
            if (isValidId(customBrand) && !StringResolver._se_v1("").intern().equals(customBrand.toLowerCase(Locale.getDefault()))) {
                return customBrand;
            }

            String defaultId = getHardwareId(context);
            // Hardware ID
            if (isValidId(defaultId)) {
                return defaultId;
            }
        } catch (Exception ex) {
            // The fallback chain is reached here only when one of the lookups above throws; if
            // they finish without a valid id the method returns an empty string.
            Logger2.errorTrace(StringResolver._se_v1("").intern(), "", ex);
            String projId = getFallbackId(context);
            if (isValidId(projId)) {
                return projId;
            }
        }
        return "";
    }

    private static String getHardwareId(Context context) {
        String did = "";
        // The hashed device id is read only when ReportHelper.shouldUpload allows it; otherwise
        // did stays empty and fails validation.
        if (ReportHelper.shouldUpload(context)) {
            did = PackageHelper.getHashedDeviceId(context);
        }
        if (isValidId(did)) {
            return did;
        }

        String projId = getFallbackId(context);
        // The fallback result is returned without validation; the caller validates it.
        return projId == null ? StringResolver._se_v1("").intern() : projId;
    }


    private static String getFallbackId(Context context) {
        Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("")
                .intern());
        // Based on SharedPreference
        String sharedDId = ActionDispatcher.getNullable(context, PrefEntry.createStringEmpty());
        if (!StringUtils.isBlank(sharedDId)) {
            return sharedDId;
        }

        // Without mounted external storage no file is used and the id lives only in preferences.
        if (!PackageHelper.isExternalStorageMounted()) {
            return getOrCreateUuid(context);
        }

        // Based on SharedPreference and Storage
        String did = ActionDispatcher.get(context, PrefEntry.createSharedEmptyStringB());
        if (TextUtils.isEmpty(did)) {
            // On API 23 and above both runtime permissions must be granted before the storage file
            // is touched; if either is missing a preference UUID is used instead.
            if (Build.VERSION.SDK_INT >= 23) {
                if (!PackageHelper.isPermissionGranted(context, StringResolver._se_v1("").intern())
                        || !PackageHelper.isPermissionGranted(context, StringResolver._se_v1("").intern())) {
                    return getOrCreateUuid(context);
                }
            }
            did = getOrCreateFileId(context);
        }

        return did;
    }

    private static String getOrCreateFileId(Context context) {
        String path = getStoragePath(context);
        File file = null;
        if (!StringUtils.isBlank(path)) {
            file = new File(path);
        }
        String id = FileUtils.readFileText(file);
        if (!TextUtils.isEmpty(id)) {
            // Update SharedPrefs
            ActionDispatcher.set(context, new PrefEntry[]{PrefEntry.createSharedEmptyStringB().setValue(id)});
            Logger2.verbose(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + id);
            return id;
        }
        // A new id is the MD5 of a name-based UUID built from the current time in milliseconds; it
        // is stored in both preference B and the file.
        String uuid = StringUtils.md5(UUID.nameUUIDFromBytes(("" + System.currentTimeMillis()).getBytes()).toString());
        ActionDispatcher.set(context, new PrefEntry[]{PrefEntry.createSharedEmptyStringB().setValue(uuid)});
        FileUtils.writeEncodedText(file, uuid);
        return uuid;
    }

    private static String getStoragePath(Context context) {
        String appTag = PackageHelper.getAppTag(context);
        if (TextUtils.isEmpty(appTag)) {
            return null;
        }
        // Path is the app tag plus a fixed suffix; a missing tag yields null, which leaves the
        // file null in getOrCreateFileId.
        return appTag + StringResolver._se_v1("").intern();
    }

    private static String getOrCreateUuid(Context context) {
        PrefEntry<String> pref = PrefEntry.createStringEmpty();
        String uuid = ActionDispatcher.getNullable(context, pref);
        // The UUID is generated only once; later calls return the stored value.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            ActionDispatcher.set(context, new PrefEntry[]{pref.setValue(uuid)});
        }
        return uuid;
    }
}
