/*
 * Keeps one client id for the app in three stores: preferences reached through ActionDispatcher, a
 * system settings entry and a file under the directory from PackageHelper.getAppTag. getClientId
 * reads them in that order and accepts the first value that passes StringUtils.matchesPattern; a
 * value found in settings or the file is copied into the other two stores. Only when no store
 * holds a valid value does it build a new id from device values, a random UUID and a digest, and
 * write it to all three. Settings and file access depend on permission checks, and settings errors
 * are caught and logged rather than thrown. The static source field is shared by all callers
 * without synchronization.
 */
package cn.jiguang.identity3;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import apkmanager.stringen.v1.Hfb866664;

import cn.jiguang.appinfo3.FileUtils;
import cn.jiguang.appinfo3.PackageHelper;
import cn.jiguang.appinfo3.StringUtils;
import cn.jiguang.internal.JConstants;
import cn.jiguang.log2.Logger2;
import cn.jiguang.prefs.ActionDispatcher;
import cn.jiguang.prefs.PrefEntry;

import java.io.File;
import java.util.UUID;

public class ClientIdProvider {

    // Origin of the last returned id: 0 generated, 1 settings, 2 file, 3 preferences
    public static int source = 1;

    /**
     * Looks the id up in preferences, then in system settings, then in the external file;
     * if none is valid, a new one is generated and stored everywhere.
     */
    public static String getClientId(Context aContext) {
        String clientId = ActionDispatcher.get(aContext, PrefEntry.createStringCommitEmpty());
        if (StringUtils.matchesPattern(clientId)) {
            source = 3;
            return clientId;
        }
        // The invalid preference value is passed as the default, so when the settings permission
        // is missing or the read throws, that same value comes back and fails the next check.
        clientId = readClientIdFromSettings(aContext, clientId);
        if (StringUtils.matchesPattern(clientId)) {
            source = 1;
            // Backfilling the file and preferences means the next call is answered by preferences,
            // the first store checked.
            writeClientIdToFile(aContext, clientId);
            ActionDispatcher.set(aContext,
                    new PrefEntry[]{PrefEntry.createStringCommitEmpty().setValue(clientId)});
            return clientId;
        }

        clientId = readClientIdFromFile(aContext);
        // Reached only when neither preferences nor settings held a valid id; a null from the file
        // read fails this check as well.
        if (StringUtils.matchesPattern(clientId)) {
            source = 2;
            writeClientIdToSettings(aContext, clientId);
            ActionDispatcher.set(aContext,
                    new PrefEntry[]{PrefEntry.createStringCommitEmpty().setValue(clientId)});
            return clientId;
        }
        String android_id = "";
        // The first device value is queried only below API 23 and otherwise stays empty, so the
        // mix below then has one fewer input.
        if (Build.VERSION.SDK_INT < 23) {
            android_id = PackageHelper.queryStringWithBundle(aContext, clientId);
        }
        String info = PackageHelper.queryConfigStringB(aContext);
        String alt_id = PackageHelper.queryStringWithBundleAlt(aContext, "");

        // The random UUID makes the new id unique even when every device value above is empty.
        String newId = UUID.randomUUID().toString();
        String androidIdHex = android_id + info + alt_id + newId;
        String mixedIdHex = StringUtils.digestCharsHex(androidIdHex);
        // If the digest comes back empty, the raw UUID string is used, so a non-empty id is always
        // returned.
        newId = TextUtils.isEmpty(mixedIdHex) ? newId : mixedIdHex;
        // Preferences are written before settings and the file, so even if both of those writes
        // fail, the next call still finds this id.
        ActionDispatcher.set(aContext,
                new PrefEntry[]{PrefEntry.createStringCommitEmpty().setValue(newId)});
        source = 0;
        writeClientIdToSettings(aContext, newId);
        writeClientIdToFile(aContext, newId);
        return newId;
    }

    /**
     * Stores an id from elsewhere in all three places; null or empty ids are ignored, and write
     * failures are not reported to the caller.
     */
    public static void saveClientId(Context ctx, String clientId) {
        if (!TextUtils.isEmpty(clientId)) {
            writeClientIdToSettings(ctx, clientId);
            writeClientIdToFile(ctx, clientId);
            ActionDispatcher.set(ctx,
                    new PrefEntry[]{PrefEntry.createStringCommitEmpty().setValue(clientId)});
        }
    }

    /**
     * Returns null when the isAndroidQ check is true, when the permission is missing, when the
     * directory is empty, or when the file text is null. Otherwise it returns the text before the
     * first separator string, trimmed, or the whole trimmed text if there is no separator.
     */
    private static String readClientIdFromFile(Context aContext) {
        if (JConstants.isAndroidQ(aContext, true, Hfb866664._se_v1("")
                                         .intern())) {
            return null;
        }
        if (PackageHelper.isPermissionGranted(aContext,
                Hfb866664._se_v1("")
                .intern())) {
            String dir = PackageHelper.getAppTag(aContext);
            if (!TextUtils.isEmpty(dir)) {
                File file = new File(
                    dir + Hfb866664._se_v1("").intern());
                String text = FileUtils.readFileText(file);
                if (text != null) {
                    int i = text.indexOf(Hfb866664._se_v1("").intern());
                    if (i < 0) {
                        return text.trim();
                    }
                    return text.substring(0, i).trim();
                }
            } else {
                Logger2.error(Hfb866664._se_v1("")
                        .intern(), Hfb866664._se_v1("")
                        .intern());
            }
        }
        return null;
    }

    /**
     * Returns defaultId when the permission is missing or the settings read throws. When the entry
     * is absent, Settings.System.getString itself returns null.
     */
    private static String readClientIdFromSettings(Context aContext, String defaultId) {
        if (PackageHelper.isPermissionGranted(aContext,
                Hfb866664._se_v1("")
                .intern())) {
            try {
                return Settings.System.getString(aContext.getContentResolver(),
                        Hfb866664._se_v1("").intern());
            } catch (Throwable th) {
                Logger2.error(
                        Hfb866664._se_v1("")
                        .intern(), Hfb866664._se_v1("")
                        .intern());
            }
        }
        return defaultId;
    }

    /**
     * Returns newId only when putString reports success, and null otherwise. Callers in this class
     * ignore the result.
     */
    private static String writeClientIdToSettings(Context aContext, String newId) {
        if (PackageHelper.isPermissionGranted(aContext,
                Hfb866664._se_v1("")
                .intern())) {
            try {
                boolean isSuccess = Settings.System.putString(
                        aContext.getContentResolver(),
                        Hfb866664._se_v1("").intern(),
                        newId);
                if (isSuccess) {
                    return newId;
                }
            } catch (Throwable th) {
                Logger2.error(Hfb866664._se_v1("").intern(),
                        Hfb866664._se_v1("")
                        .intern());
            }
        }
        return null;
    }

    /**
     * When the isAndroidQ check is true, the write is skipped but newId is still returned as if it
     * had succeeded. Exceptions are swallowed and give null, as do a missing permission and an
     * empty directory.
     */
    private static String writeClientIdToFile(Context aContext, String newId) {
        if (JConstants.isAndroidQ(aContext, true, Hfb866664._se_v1("").intern())) {
            return newId;
        }
        if (PackageHelper.isPermissionGranted(aContext,
                Hfb866664._se_v1("")
                .intern())) {
            try {
                String dir = PackageHelper.getAppTag(aContext);
                if (!TextUtils.isEmpty(dir)) {
                    File idFile = new File(dir
                            + Hfb866664._se_v1("").intern());
                    FileUtils.writeEncodedText(idFile, newId);
                    return newId;
                }
                Logger2.error(Hfb866664._se_v1("").intern(),
                        Hfb866664._se_v1("").intern());
            } catch (Throwable th) {
            }
        }
        return null;
    }
}
