/*
 * Helpers for the chat SDK that read device, app and network details, build file paths in
 * app-specific external storage, copy files into the shared Downloads collection and send
 * broadcasts that stay inside the app. Every method is static and keeps no state. getDeviceInfo
 * gathers its values from getScreenResolution, getNetworkType, getVersionName and getAppName.
 * buildClient is the only method that writes anything, and it writes only through the ClientPrefs
 * it is given.
 */
package com.meiqia.core.crash;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import apkmanager.stringen.v1.StringResolver;

import com.meiqia.core.MQManager;
import com.meiqia.core.bean.MQClient;
import com.meiqia.core.bean.MQMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class MQUtils {

    @Deprecated
    public static MQClient buildClient(String userId, ClientPrefs clientPrefs) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }

        String origBrowserId = clientPrefs.getAppStoredString();

        clientPrefs.saveLegacyString(userId);
        String trackId = clientPrefs.getLegacyValue();
        String enterpriseId = clientPrefs.getLegacyDefault();
        String visitPageId = clientPrefs.getLegacyName();
        String browserId = clientPrefs.getLegacyAlias();
        String visitId = clientPrefs.getLegacyFallback();
        String aesKey = clientPrefs.getLegacyFallbackNull();
        clientPrefs.saveLegacyString(origBrowserId);

        boolean completeClient = !TextUtils.isEmpty(trackId) && !TextUtils.isEmpty(enterpriseId)
                && !TextUtils.isEmpty(visitPageId) && !TextUtils.isEmpty(browserId) && !TextUtils.isEmpty(visitId)
                && !TextUtils.isEmpty(aesKey);

        if (!completeClient) {
            return null;
        }

        MQClient client = new MQClient();
        client.setVisitPageId(visitPageId);
        client.setVisitId(visitId);
        client.setTrackId(trackId);
        client.setEnterpriseId(enterpriseId);
        client.setAESKey(aesKey);
        client.setBrowserId(browserId);
        client.setBindUserId(userId);

        return client;
    }

    /**
     * Returns null when external storage is unavailable, because getExternalFilesDir(null) then
     * returns null. Otherwise it creates the base directory and one child directory under it if
     * missing, and returns the child's absolute path.
     */
    public static String getExternalFilesDirPath(Context context) {
        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir == null) {
            return null;
        }
        if (!externalFilesDir.exists()) {
            externalFilesDir.mkdir();
        }

        // The child name is added straight onto the absolute path, so any separator has to come
        // from the resolved string.
        File meiqiaSdkDir = new File(externalFilesDir.getAbsolutePath() + StringResolver._se_v1("").intern());
        if (!meiqiaSdkDir.exists()) {
            meiqiaSdkDir.mkdir();
        }
        return meiqiaSdkDir.getAbsolutePath();
    }

    /**
     * 获取外部缓存目录中以 MD5 命名的文件路径，外部存储不可用时返回 null
     */
    public static String getCacheFilePath(Context context, String imgUrl) {
        // Both checks are needed. A non-null cache directory alone does not prove the storage is
        // mounted right now.
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null || !isExternalStorageMounted()) {
            return null;
        }
        String cacheDirPath = cacheDir.getAbsolutePath();
        // The same URL always gives the same file name, so the returned path can serve as a cache
        // key for that URL.
        String cacheFileName = StringDigest.digest(imgUrl);

        return cacheDirPath + File.separator + cacheFileName;
    }

    /**
     * Changes the caller's intent by setting its package and adding an extra that holds the
     * package name. LocalBroadcastManager then delivers it only to receivers registered in this
     * process.
     */
    public static void sendLocalBroadcast(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        intent.putExtra(StringResolver._se_v1("").intern(), context.getPackageName());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @TargetApi(29)
    public static void copyFileToDownloads(Context context, String filePath, String fileName) {
        ContentValues values = new ContentValues();
        values.put(StringResolver._se_v1("").intern(), fileName);
        values.put(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        values.put(StringResolver._se_v1("").intern(), Environment.DIRECTORY_DOWNLOADS);
        Uri external = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        // The insert returns null when the provider rejects the row; in that case nothing is
        // copied.
        Uri insertUri = resolver.insert(external, values);
        if (insertUri == null) {
            return;
        }
        OutputStream os = null;
        InputStream is = null;
        try {
            os = resolver.openOutputStream(insertUri);
            if (os != null) {
                int byteCount;
                byte[] bytes = new byte[4096];
                // If the source file does not exist, the Downloads entry is still created but left
                // empty.
                File file = new File(filePath);
                if (file.exists()) {
                    is = new FileInputStream(file);
                    // Copies in 4096-byte chunks. Only the count returned by each read is written,
                    // so a short final read adds no stale bytes.
                    while ((byteCount = is.read(bytes)) != -1) {
                        os.write(bytes, 0, byteCount);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断外部存储是否可用。
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(StringResolver._se_v1("").intern());
    }

    /**
     * Keeps list order, so ids[i] belongs to messageList.get(i). An empty list gives an empty
     * array.
     */
    public static long[] getMessageIds(List<MQMessage> messageList) {
        long[] ids = new long[messageList.size()];
        for (int i = 0; i < messageList.size(); i++) {
            ids[i] = messageList.get(i).getId();
        }
        return ids;
    }

    /**
     * 获取当前app的版本号
     */
    public static String getVersionName(Context context) {
        // Flag 0 asks for no extra package data. The call returns null only when the app's own
        // package name cannot be found.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取网络类型
     */
    public static String getNetworkType(Context context) {
        // Stays the empty string when there is no active network.
        String networkType = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(StringResolver._se_v1("").intern());
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = StringResolver._se_v1("").intern();
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Maps the mobile subtype to a label through NetworkTypes. For example, two phones
                // both on TYPE_MOBILE but with different subtypes can get different labels.
                networkType = NetworkTypes.getMobileNetworkType(networkInfo.getSubtype());
            } else {
                networkType = StringResolver._se_v1("").intern();
            }
        }

        return networkType;
    }

    /**
     * 获取 app 名字
     */
    public static String getAppName(Context context) {
        String applicationName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            // getApplicationLabel returns a CharSequence. Any failure, including a failed cast, is
            // swallowed and leaves the empty string.
            applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (Exception ignore) {
        }
        return applicationName;
    }

    /**
     * 获取设备信息
     */
    public static Map<String, Object> getDeviceInfo(Context context) {
        // Holds up to eleven entries. If one lookup throws, the map keeps the entries put so far
        // and is returned partly filled instead of failing. Values such as the version name may be
        // null, which HashMap allows.
        Map<String, Object> deviceMap = new HashMap<>();
        try {
            deviceMap.put(StringResolver._se_v1("").intern(), Build.BRAND);
            deviceMap.put(StringResolver._se_v1("").intern(), Build.MODEL + StringResolver._se_v1("").intern() + Build.DEVICE);
            deviceMap.put(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            deviceMap.put(StringResolver._se_v1("").intern(), Build.VERSION.RELEASE);
            deviceMap.put(StringResolver._se_v1("").intern(), getScreenResolution(context));
            deviceMap.put(StringResolver._se_v1("").intern(), getNetworkType(context));
            deviceMap.put(StringResolver._se_v1("").intern(), getVersionName(context));
            deviceMap.put(StringResolver._se_v1("").intern(), MQManager.getMeiqiaSDKVersion());
            deviceMap.put(StringResolver._se_v1("").intern(), Locale.getDefault().getLanguage());
            deviceMap.put(StringResolver._se_v1("").intern(), TimeZone.getDefault().getID());
            deviceMap.put(StringResolver._se_v1("").intern(), MQUtils.getAppName(context));
        } catch (Exception ignore) {

        }
        return deviceMap;
    }

    /**
     * 检查当前网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(StringResolver._se_v1("").intern());
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
            // Needs all three conditions, so a network that is present but not connected counts as
            // unavailable.
            return networkinfo != null && networkinfo.isAvailable() && networkinfo.isConnected();
        }
    }

    /**
     * Puts height before width in raw pixels, joined by the resolved separator. For example, 2340
     * high and 1080 wide gives "2340", then the separator, then "1080".
     */
    private static String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        StringBuilder sb = new StringBuilder();
        sb.append(dm.heightPixels);
        sb.append(StringResolver._se_v1("").intern());
        sb.append(dm.widthPixels);
        return sb.toString();
    }
}
