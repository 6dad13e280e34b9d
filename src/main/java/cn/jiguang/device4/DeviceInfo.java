/*
 * Gathers device facts (screen size and resolution, CPU frequency, model and core count, total
 * memory and storage) and assembles JSON payloads for reporting. Values read from text files are
 * parsed by hand, from raw bytes or from lines, and each reader turns a failure into -1 or an
 * empty value instead of throwing. CPU details are loaded together into two static strings shared
 * by getCpuInfo and getCpuModel. The installed-app list lives in a static array that CacheHelper
 * reads and replaces through a provider. buildReportJson ties the parts together: it prefers a
 * stored identity string over freshly built device info and wraps the result under operation code
 * 53.
 */
package cn.jiguang.device4;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.action2.CoreBridge;
import cn.jiguang.cache.CacheHelper;
import cn.jiguang.device.ReflectUtils;
import cn.jiguang.identity.DeviceIdentity;
import cn.jiguang.log3.Logger2;
import cn.jiguang.rule.RuleManager;
import cn.jiguang.action4.EventBridge;
import cn.jiguang.setting.Setting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    /**
     * Filled only by loadCpuInfo. While it stays empty, each getter call runs the load again, so a
     * device with no matching lines rereads the file every time.
     */
    private static String cpuInfo = "";
    private static String cpuModel = "";
    /**
     * Backing store for the provider in getAppListCached. writeCache replaces it with a new array
     * and never edits it in place; an empty array counts as "nothing cached".
     */
    public static JSONArray cachedAppList = new JSONArray();

    /**
     * Returns the diagonal in inches, computed as pixels divided by dpi on each axis. For an
     * Activity it uses the window bounds (API 31+, via reflection) or the real display size; any
     * other context uses the display metrics. If reflection throws on 31+, size stays 0x0 and the
     * result is 0. Example: 1080x2340 px at xdpi = ydpi = 420 gives sqrt(2.571² + 5.571²) ≈ 6.14.
     */
    public static double getScreenSize(Context context) {
        Point size = new Point();
        if (context instanceof Activity) {
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= 31) {
                try {
                    WindowManager windowManager = ((Activity) context).getWindowManager();
                    Object currentWindowMetrics = ReflectUtils.invokeMethod(windowManager, StringResolver.resolve("").intern(), null, null);
                    Rect bounds = (Rect) ReflectUtils.invokeMethod(currentWindowMetrics, StringResolver.resolve("").intern(), null, null);
                    // Width and height come from the rectangle's edges, so an offset origin does
                    // not change the size.
                    size.x = bounds.right - bounds.left;
                    size.y = bounds.bottom - bounds.top;
                } catch (Exception ignored) {
                }
            } else {
                display.getRealSize(size);
            }
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Only the width term is squared here; the height term is squared in the return, so both
        // axes count equally in the diagonal.
        double screenWidth = context instanceof Activity
                ? Math.pow(size.x / dm.xdpi, 2)
                : Math.pow(dm.widthPixels / dm.xdpi, 2);
        double screenHeight = context instanceof Activity
                ? size.y / dm.ydpi
                : dm.heightPixels / dm.ydpi;
        return Math.sqrt(screenWidth + Math.pow(screenHeight, 2));
    }

    /**
     * Joins width and height in raw pixels with a resolved separator. When the context, its
     * resources or its metrics are null, it returns the first resolved string unchanged.
     */
    public static String getScreenResolution(Context context) {
        String resolution = StringResolver.resolve("").intern();
        if (context == null || context.getResources() == null) {
            return resolution;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (dm == null) {
            return resolution;
        }
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        return width + StringResolver.resolve("").intern() + height;
    }

    // Looks for a line starting with key and parses the number that follows it
    private static int findValueInStream(String key, FileInputStream input) {
        // Only one read of at most 1024 bytes is scanned, so a key past that point yields -1, as
        // does an empty stream (read returns -1, so the loop never runs). Example with key "abc"
        // and data "abc: 42\n": the match completes at j = 2 and parseNumberAt returns 42.
        byte[] buffer = new byte[1024];
        try {
            int len = input.read(buffer);
            for (int i = 0; i < len; i++) {
                // A match may start only at offset 0 or right after a newline, so the key is found
                // only at the start of a line.
                if (buffer[i] == '\n' || i == 0) {
                    // Steps past the newline so the comparison begins at the first character of
                    // the next line. When buffer[0] is itself a newline, the same step applies.
                    if (buffer[i] == '\n') {
                        i++;
                    }
                    for (int j = i; j < len; j++) {
                        int k = j - i;
                        if (buffer[j] != key.charAt(k)) {
                            break;
                        }
                        // Returning as soon as k reaches the key's last index keeps key.charAt(k)
                        // from ever reading past the key.
                        if (k == key.length() - 1) {
                            return parseNumberAt(buffer, j);
                        }
                    }
                }
            }
            return -1;
        } catch (Throwable th) {
            return -1;
        }
    }

    // Parses the first run of digits after start, giving up at the end of the line
    private static int parseNumberAt(byte[] buffer, int start) {
        for (int i = start; i < buffer.length; i++) {
            if (buffer[i] == '\n') {
                return -1;
            }
            // Skips separators such as ": " and takes the first digit. Example: from ": 1800\n", i
            // lands on '1', s stops at the newline, len is 4, and the result is 1800.
            if (buffer[i] >= '0' && buffer[i] <= '9') {
                int end = i + 1;
                int s = end;
                while (s < buffer.length && buffer[s] >= '0' && buffer[s] <= '9') {
                    s++;
                }
                int len = s - i;
                // This String constructor uses 0 as the high byte, then the offset i and count
                // len. That maps ASCII digits directly to chars. A run too long for an int throws
                // NumberFormatException, which the caller's catch turns into -1.
                return Integer.parseInt(new String(buffer, 0, i, len));
            }
        }
        return -1;
    }

    public static long getBlockSize(StatFs statFs) {
        // From API 18 the long getter is used so large volumes do not overflow; older levels widen
        // the int value.
        return Build.VERSION.SDK_INT >= 18 ? statFs.getBlockSizeLong() : getBlockSizeInt(statFs);
    }

    public static int getBlockSizeInt(StatFs statFs) {
        return statFs.getBlockSize();
    }

    /**
     * Reads the resolved file line by line until a line contains key, then parses the second token
     * after splitting with a resolved separator. If no line matches, line is null and the split
     * throws, giving -1. A non-numeric token or one beyond int range also gives -1.
     */
    private static long readProcValue(String key) {
        String line = null;
        try {
            FileReader fileReader = new FileReader(StringResolver.resolve("").intern());
            BufferedReader reader = new BufferedReader(fileReader, 4096);
            while (true) {
                line = reader.readLine();
                if (line == null || line.contains(key)) {
                    break;
                }
            }
            reader.close();
            return Integer.valueOf(line.split(StringResolver.resolve("").intern())[1]).intValue();
        } catch (Throwable e) {
            return -1L;
        }
    }

    /**
     * loadCpuInfo sets both cpuInfo and cpuModel, so calling either getter can fill the other's
     * cache as well.
     */
    public static String getCpuInfo() {
        if (!TextUtils.isEmpty(cpuInfo)) {
            return cpuInfo;
        }

        loadCpuInfo();
        return cpuInfo;
    }

    public static String getCpuModel() {
        if (!TextUtils.isEmpty(cpuModel)) {
            return cpuModel;
        }

        loadCpuInfo();
        return cpuModel;
    }

    public static int getCpuCoreCount() {
        int cores = -1;
        try {
            // listFiles returns null when the directory is missing, and the dereference then
            // throws. The return inside finally discards that exception, so the method gives -1.
            cores = new File(StringResolver.resolve("").intern()).listFiles(cpuDirFilter).length;
        } finally {
            return cores;
        }
    }

    /**
     * Scans the resolved file once. Lines containing the first marker add the text after a
     * separator to cpuInfo unless that text is already present. Lines containing the second marker
     * overwrite cpuModel, so the last non-empty value wins. Example: values "A", "A", "B" build
     * "AB". Because duplicates are checked by substring, a value contained in earlier text is
     * dropped.
     */
    private static void loadCpuInfo() {
        String filePath = StringResolver.resolve("").intern();
        StringBuffer cpuInfoBuffer = new StringBuffer();
        try {
            File file = new File(filePath);
            if (file.exists()) {
                BufferedReader br = new BufferedReader(new FileReader(new File(filePath)));
                String text = null;
                // kept across lines: a matching line without a value reuses the last one
                String hertz = null;
                while ((text = br.readLine()) != null) {
                    if (text.contains(StringResolver.resolve("").intern())) {
                        int index = text.indexOf(StringResolver.resolve("").intern());
                        // Requires at least one character after the separator; a separator at the
                        // end of the line would yield an empty value.
                        if (index >= 0 && index < text.length() - 1) {
                            hertz = text.substring(index + 1).trim();
                        }
                        if (hertz != null && !cpuInfoBuffer.toString().contains(hertz)) {
                            cpuInfoBuffer.append(hertz);
                        }
                    }
                    if (text.contains(StringResolver.resolve("").intern())) {
                        try {
                            // If the separator is absent, indexOf gives -1 and substring(0) takes
                            // the whole trimmed line as the model.
                            String model = text.substring(text.indexOf(StringResolver.resolve("").intern()) + 1).trim();
                            if (!TextUtils.isEmpty(model)) {
                                cpuModel = model;
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                }
                br.close();
            }
        } catch (Throwable ignored) {
        } finally {
            // Set in finally, so whatever was collected before an exception is still published.
            cpuInfo = cpuInfoBuffer.toString();
        }
    }

    private static final FileFilter cpuDirFilter = new FileFilter() {
        public boolean accept(File pathname) {
            String name = pathname.getName();
            // Character checks start at index 3 whatever the prefix's length, so a name with
            // nothing after index 2 passes the digit check.
            if (name.startsWith(StringResolver.resolve("").intern())) {
                for (int i = 3; i < name.length(); i++) {
                    if (name.charAt(i) < '0' || name.charAt(i) > '9') {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    public static long getBlockCount(StatFs statFs) {
        // Same API 18 split as getBlockSize, for the same overflow reason.
        return Build.VERSION.SDK_INT >= 18 ? statFs.getBlockCountLong() : getBlockCountInt(statFs);
    }

    public static int getBlockCountInt(StatFs statFs) {
        return statFs.getBlockCount();
    }

    /**
     * Reads total RAM from ActivityManager and divides bytes by 1024, giving KiB. Example:
     * 4294967296 bytes becomes 4194304. Any throwable falls back to readProcValue with a resolved
     * key, which may itself return -1.
     */
    public static long getTotalMemory(Context context) {
        long size = -1;
        try {
            ActivityManager activityManager =
                (ActivityManager) context.getSystemService(StringResolver.resolve("").intern());
            activityManager.getProcessMemoryInfo(new int[]{0});
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            size = memoryInfo.totalMem / 1024L;
        } catch (Throwable e) {
            size = readProcValue(StringResolver.resolve("").intern());
        }
        return size;
    }

    public static boolean isSdCardMounted() {
        String status = Environment.getExternalStorageState();
        // True when the external storage state equals either of two resolved values.
        boolean isSD = StringResolver.resolve("").intern().equals(status)
            || StringResolver.resolve("").intern().equals(status);
        return isSD;
    }

    /**
     * Statistics are taken from Environment.getDataDirectory(); the external-storage check only
     * decides whether they are read. Result in KiB, or -1 when the check fails or StatFs throws.
     * Example: 4096-byte blocks × 1,000,000 blocks / 1024 = 4,000,000.
     */
    public static long getTotalStorage(Context context) {
        long storage = -1;
        try {
            if (isSdCardMounted()) {
                File path = Environment.getDataDirectory();
                StatFs statFs = new StatFs(path.getPath());
                long blockSize = getBlockSize(statFs);
                long blockCount = getBlockCount(statFs);
                storage = blockSize * blockCount / 1024L;
            }
        } catch (Throwable e) {
            // ignore
        }
        return storage;
    }

    public static int getMaxCpuFreq() {
        int result = -1;
        try {
            int cpuMaxFreq = -1;
            // getCpuCoreCount is called again on every iteration. When it returns -1 the loop
            // never runs and the fallback below is used.
            for (int i = 0; i < getCpuCoreCount(); i++) {
                String filename =
                    StringResolver.resolve("").intern() + i + StringResolver.resolve("").intern();
                File file = new File(filename);
                if (file.exists()) {
                    // Each per-core file is read once into 128 bytes; only the leading digits
                    // count.
                    byte[] buffer = new byte[128];
                    FileInputStream input = new FileInputStream(file);
                    try {
                        input.read(buffer);
                        int end = 0;
                        // end tracks the index of the last leading digit. Example: "1800000\n"
                        // gives end 6 and the string "1800000". If the first byte is not a digit,
                        // end stays 0 and the one-character string fails to parse; the catch skips
                        // that core.
                        for (int j = 0; j < buffer.length && buffer[j] >= '0' && buffer[j] <= '9'; j++) {
                            end = j;
                        }
                        String str = new String(buffer, 0, end + 1);
                        int freq = Integer.parseInt(str);
                        if (freq > cpuMaxFreq) {
                            cpuMaxFreq = freq;
                        }
                    } catch (Throwable e) {
                        // ignore
                    }
                    input.close();
                }
            }
            // Runs only when no per-core value was read.
            if (cpuMaxFreq == -1) {
                FileInputStream fis = new FileInputStream(StringResolver.resolve("").intern());
                try {
                    int freq = findValueInStream(StringResolver.resolve("").intern(), fis);
                    // If the key is not found, -1 becomes -1000, which is not greater than -1, so
                    // the result stays -1.
                    freq *= 1000;
                    if (freq > cpuMaxFreq) {
                        cpuMaxFreq = freq;
                    }
                } finally {
                    fis.close();
                }
            }
            result = cpuMaxFreq;
        } catch (Throwable e) {
            // ignore
        }
        return result;
    }

    public static JSONArray getAppListCached(final Context context) {
        // A blocked rule 1022 returns an empty array without touching the cache or fetching.
        if (RuleManager.getInstance().isBlocked(1022)) {
            return new JSONArray();
        }
        CacheHelper.DataProvider provider = new CacheHelper.DataProvider() {
            @Override
            public Object readCache() {
                // An empty cached array is reported as "", so CacheHelper sees no cached value
                // rather than "[]".
                return cachedAppList.length() > 0 ? cachedAppList.toString() : "";
            }
            @Override
            public void writeCache(Object data) {
                try {
                    cachedAppList = new JSONArray((String) data);
                } catch (Throwable ignored) {
                }
            }
            @Override
            public Object fetch() {
                JSONArray arr = getInstalledApps(context);
                // An empty fetch is also returned as "", matching readCache's representation of
                // nothing.
                return arr.length() > 0 ? arr.toString() : "";
            }
        };
        Object val = CacheHelper.getOrLoad(context, 1022, provider);
        JSONArray result = new JSONArray();
        try {
            if (!CacheHelper.isEmptyValue(val)) {
                // The loaded value must be a JSON array string; a parse failure leaves result as
                // an empty array.
                result = new JSONArray((String) val);
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    /**
     * Builds one flat JSON object about the app and device. Fields for rule codes 1022, 2009,
     * 2001, 2012, 2000, 2007 and 2013 are added only when RuleManager allows that code. Any
     * JSONException makes the method return null instead of partial text.
     */
    public static String buildDeviceInfo(Context context) {
        String result = null;
        try {
            cn.jiguang.device3.DeviceInfo deviceInfo = cn.jiguang.device3.DeviceInfo.getInstance(context);
            JSONObject json = new JSONObject();
            if (RuleManager.getInstance().checkAllowed(1022)) {
                JSONArray appList = getAppListCached(context);
                json.put(StringResolver.resolve("").intern(),
                    appList);
            }
            json.put(StringResolver.resolve("").intern(),
                context.getPackageName());
            json.put(StringResolver.resolve("").intern(),
                CoreBridge.getChannel(context));
            // The platform field is always 0 here.
            int platform = 0;
            json
                .put(StringResolver.resolve("").intern(),
                    platform);
            json.put(StringResolver.resolve("").intern(),
                deviceInfo.appVersion);
            json.put(StringResolver.resolve("").intern(),
                deviceInfo.osVersion);
            if (RuleManager.getInstance().checkAllowed(2009)) {
                json.put(StringResolver.resolve("").intern(),
                    deviceInfo.model);
            }
            if (RuleManager.getInstance().checkAllowed(2001)) {
                json
                    .put(StringResolver.resolve("").intern(),
                        deviceInfo.deviceId);
            }
            json.put(StringResolver.resolve("").intern(),
                deviceInfo.device);
            json.put(StringResolver.resolve("").intern(),
                deviceInfo.netType);
            // Nested object holding CoreBridge's messages for status codes 0 through 5, each under
            // its own resolved key.
            JSONObject errcodeObj = new JSONObject();
            int status = 0;
            errcodeObj
                .put(StringResolver.resolve("").intern(),
                    CoreBridge.getErrorMessage(status));
            errcodeObj
                .put(StringResolver.resolve("").intern(),
                    CoreBridge.getErrorMessage(1));
            errcodeObj
                .put(StringResolver.resolve("").intern(),
                    CoreBridge.getErrorMessage(2));
            errcodeObj
                .put(StringResolver.resolve("").intern(),
                    CoreBridge.getErrorMessage(3));
            errcodeObj
                .put(StringResolver.resolve("").intern(),
                    CoreBridge.getErrorMessage(4));
            errcodeObj
                .put(StringResolver.resolve("").intern(),
                    CoreBridge.getErrorMessage(5));
            json
                .put(StringResolver.resolve("").intern(),
                    errcodeObj);
            json.put(StringResolver.resolve("").intern(),
                deviceInfo.rooted);
            json.put(StringResolver.resolve("").intern(),
                CoreBridge.getUptime());
            json.put(StringResolver.resolve("").intern(),
                CoreBridge.getNetworkStatus(context));
            json.put(StringResolver.resolve("").intern(),
                CoreBridge.getSessionId(context));
            if (RuleManager.getInstance().checkAllowed(2012)) {
                json.put(StringResolver.resolve("").intern(),
                    deviceInfo.macAddress);
            }
            if (RuleManager.getInstance().checkAllowed(2000)) {
                json
                    .put(StringResolver.resolve("").intern(),
                        deviceInfo.androidId);
            }
            if (RuleManager.getInstance().checkAllowed(2007)) {
                json
                    .put(StringResolver.resolve("").intern(),
                        CoreBridge.getStringFromPrefs(context, ""));
            }
            if (RuleManager.getInstance().checkAllowed(2013)) {
                json.put("",
                    deviceInfo.serial);
            }
            result = json.toString();
        } catch (JSONException e) {
            // ignore
        }
        return result;
    }

    /**
     * Converts each loaded identity to JSON. A null list gives an empty array, and null entries or
     * null JSON results are skipped, so the array holds only real objects.
     */
    private static JSONArray getInstalledApps(Context context) {
        Context applicationContext = context.getApplicationContext();
        List<DeviceIdentity> apps = IdResolver.loadIdentities(applicationContext);
        JSONArray array = new JSONArray();
        if (apps != null) {
            for (DeviceIdentity app : apps) {
                if (app == null) {
                    continue;
                }
                JSONObject appInfo = app.toJson();
                if (appInfo != null) {
                    array.put(appInfo);
                }
            }
        }
        Logger2.debug(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + array.toString());
        return array;
    }

    /**
     * First reads a Base64 value; when present it is decoded with NO_WRAP using the default
     * charset, matching saveCache's encoding. Otherwise it reads a second setting, and a non-empty
     * result is saved through saveCache so later calls take the decode path. May return an empty
     * or null value when neither setting holds anything.
     */
    public static String getStoredId(Context context) {
        Setting<String> setting = new Setting<>(StringResolver.resolve("").intern(),
            StringResolver.resolve("").intern(), "");
        String cachedContent = EventBridge.executeRequest(context, setting);
        String visitorId;
        if (TextUtils.isEmpty(cachedContent)) {
            Setting<String> deviceIdSetting = new Setting<>(StringResolver.resolve("").intern(),
                StringResolver.resolve("").intern(), "");
            visitorId = EventBridge.executeRequest(context, deviceIdSetting);
            if (!TextUtils.isEmpty(visitorId)) {
                saveCache(context, visitorId);
            }
        } else {
            visitorId = new String(Base64.decode(cachedContent, Base64.NO_WRAP));
        }
        Logger2.debug(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + visitorId);
        return visitorId;
    }

    /**
     * Handles only operation 53; any other code returns null. The stored id, when present, must be
     * JSON object text: anything else throws JSONException and also yields null.
     */
    public static String buildReportJson(Context context, int operation) {
        try {
            switch (operation) {
                case 53: {
                    String storedId = getStoredId(context);
                    // Falls back to a fresh buildDeviceInfo payload when no stored id exists.
                    JSONObject dataObj = new JSONObject(TextUtils.isEmpty(storedId) ? buildDeviceInfo(context) : storedId);
                    JSONObject hashPayload = new JSONObject();
                    hashPayload.put(StringResolver.resolve("").intern(), CoreBridge.getStatusByte(context));
                    hashPayload.put(StringResolver.resolve("").intern(), CoreBridge.getDeviceInfo(context));
                    dataObj.put(StringResolver.resolve("").intern(), hashPayload);
                    JSONObject root = new JSONObject();
                    // The operation code is written into the root alongside the data object, so
                    // the receiver can tell the payload type.
                    root.put(StringResolver.resolve("").intern(), 53);
                    root.put(StringResolver.resolve("").intern(), dataObj);
                    return root.toString();
                }
            }
        } catch (JSONException ignored) {
        }
        return null;
    }

    public static void saveCache(Context context, String data) {
        // NO_WRAP keeps the encoded value on one line. getBytes uses the default charset, which
        // getStoredId's decoding mirrors.
        String payload = Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
        EventBridge.executeAll(context, new Setting[]{new Setting(StringResolver.resolve("").intern(),
            StringResolver.resolve("").intern(), "").setValue(payload)});
        Logger2.debug(StringResolver.resolve("").intern(),
            StringResolver.resolve("").intern() + data);
    }
}
