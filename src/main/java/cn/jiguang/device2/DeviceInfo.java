/*
 * Gathers hardware and environment facts about the Android device (CPU description, core count,
 * peak clock, memory, storage, screen size, build fields, locale and time zone) and packs them
 * into a JSONObject via collectDeviceInfo. Most probes read system files or platform services,
 * swallow every failure and report -1 or an empty string instead. The two CPU text values share
 * one parse in loadCpuInfo, whose results are cached in static fields and reused while they are
 * non-empty. readMaxCpuFreq depends on countCpuCores and, as a fallback, on the byte-level helpers
 * findIntAfterKey and parseLeadingInt.
 */
package cn.jiguang.device2;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log3.Logger2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    /**
     * Directory filter used by countCpuCores: a name is accepted when it starts with the resolved
     * prefix and every character from index 3 onward is a decimal digit; a name with nothing after
     * index 3 is also accepted, because the digit loop then never runs.
     */
    private static final FileFilter cpuDirFilter = new FileFilter() {
        @Override
        public boolean accept(File dir) {
            String path = dir.getName();
            if (path.startsWith(StringResolver.resolve("").intern())) {
                for (int i = 3; i < path.length(); i++) {
                    if (path.charAt(i) < '0' || path.charAt(i) > '9') {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Reads at most the first 1024 bytes of the stream once and scans them for a line that begins
     * with key, returning the integer parsed after it; anything past that first read is never
     * examined, and any exception, including a short or empty read, gives -1.
     */
    private static int findIntAfterKey(final String key, final FileInputStream fileIs) {
        byte[] buffer = new byte[1024];
        try {
            int len = fileIs.read(buffer);
            for (int i = 0; i < len; i++) {
                // A candidate line start is either the very first byte or the byte after a
                // newline, so a key in the middle of a line never matches.
                if (buffer[i] == '\n' || i == 0) {
                    if (buffer[i] == '\n') i += 1;
                    for (int j = i; j < len; j++) {
                        int lkey = j - i;
                        // Compares byte by byte against the key and drops the candidate at the
                        // first mismatch; reaching the key's last character hands the position to
                        // parseLeadingInt.
                        if (buffer[j] != key.charAt(lkey)) break;
                        if (lkey == key.length() - 1) return parseLeadingInt(buffer, j);
                    }
                }
            }
        } catch (Throwable ignore) {
        }
        return -1;
    }

    /**
     * Skips non-digit bytes after start until the first digit, then takes the maximal run of
     * digits; for the bytes ": 2016\n" it returns 2016. A newline reached before any digit, or no
     * digit at all, yields -1.
     */
    private static int parseLeadingInt(final byte[] bytes, int start) {
        for (int i = start; i < bytes.length; i++) {
            if (bytes[i] == '\n') break;
            if (bytes[i] < '0' || bytes[i] > '9') continue;
            int j;
            for (j = i + 1; j < bytes.length; j++) {
                if (bytes[j] < '0' || bytes[j] > '9') {
                    break;
                }
            }
            // The four-argument String constructor uses 0 as the high byte, so each byte becomes
            // the char with the same low value, which is enough for ASCII digits.
            return Integer.parseInt(new String(bytes, 0, i, j - i));
        }
        return -1;
    }

    /**
     * Returns the first integer field of the first line in the resolved file that contains key,
     * taking element 1 of the line split on the resolved separator; a missing line leaves -1, and
     * any read or parse failure also gives -1.
     */
    private static long readFileValue(String key) {
        try {
            FileReader fstr = new FileReader(StringResolver.resolve("").intern());
            BufferedReader str = new BufferedReader(fstr, 4096);
            String target;
            int value = -1;
            // The loop stops on the first matching line, so target is null afterwards only if no
            // line matched.
            while ((target = str.readLine()) != null) {
                if (target.contains(key)) {
                    break;
                }
            }
            str.close();
            if (target != null) {
                value = Integer.valueOf(target.split(StringResolver.resolve("").intern())[1]);
            }
            return value;
        } catch (Throwable ignored) {
        }
        return -1;
    }

    /**
     * Looks up a public method by name and parameter types on the object's runtime class and
     * invokes it; passing null for both arrays selects and calls a no-argument method.
     */
    private static Object invokeMethod(final Object object, final String methodName, final Object[] values, final Class[] valueClass) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return object.getClass().getMethod(methodName, valueClass).invoke(object, values);
    }


    /**
     * Cache for loadCpuInfo results: an empty string means "not loaded yet", so callers keep
     * re-running the parse while the value stays empty.
     */
    private static String cpuInfo = "";
    private static String cpuHardware = "";

    public static String getCpuInfo() {
        if (!TextUtils.isEmpty(cpuInfo)) {
            return cpuInfo;
        }
        loadCpuInfo();
        return cpuInfo;
    }


    public static String getScreenSize(Context context) {
        String defaultSize = StringResolver.resolve("").intern();
        if (context != null && context.getResources() != null) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            if (displayMetrics == null) {
                return defaultSize;
            }
            int widthPixels = displayMetrics.widthPixels;
            int heightPixels = displayMetrics.heightPixels;
            // Joins width and height in pixels with the resolved separator, for example 1080 and
            // 2340 around it; a missing context, resources or metrics give the resolved default
            // instead.
            return widthPixels + StringResolver.resolve("").intern() + heightPixels;
        }
        return defaultSize;
    }


    /**
     * Estimates the diagonal in inches as the square root of (width / xdpi)² + (height / ydpi)².
     * For an Activity the pixel size comes from the window, otherwise from the resource display
     * metrics.
     */
    public static double getScreenSizeInches(Context context) {
        Point point = new Point();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Display display = activity.getWindowManager().getDefaultDisplay();

            // Both the running platform and the app's target SDK must be at least S before the
            // reflective window-bounds path is taken; otherwise the display's real size is read.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.S) {
                try {
                    // Invokes two no-argument methods in a chain on the window manager and treats
                    // the final result as a Rect; if either call or the cast fails the point stays
                    // at 0 x 0 and the result becomes 0.
                    Object rectObject = invokeMethod(invokeMethod(activity.getWindowManager(), StringResolver.resolve("").intern(), null, null), StringResolver.resolve("").intern(), null, null);
                    Rect r = (Rect) rectObject;
                    point.x = r.right - r.left;
                    point.y = r.bottom - r.top;
                } catch (Exception ignore) {
                }
            } else {
                display.getRealSize(point);
            }
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        double x, y;
        if (context instanceof Activity) {
            // Integer pixels divided by a float dpi gives float division: 1080 px at 400 dpi is
            // 2.7 and 2340 px is 5.85, so the root of 7.29 + 34.2225 is about 6.44.
            x = Math.pow(point.x / displayMetrics.xdpi, 2);
            y = Math.pow(point.y / displayMetrics.ydpi, 2);
        } else {
            x = Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2);
            y = Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2);
        }
        return Math.sqrt(x + y);
    }


    /**
     * Counts the entries of the resolved directory accepted by cpuDirFilter; if the listing
     * returns null the length access throws and -1 is returned.
     */
    public static int countCpuCores() {
        try {
            File dir = new File(StringResolver.resolve("").intern());
            File[] files = dir.listFiles(cpuDirFilter);
            return files.length;
        } catch (Throwable ignore) {
        }
        return -1;
    }


    public static int readMaxCpuFreq() {
        int result = -1;
        try {
            int maxFreq = -1;
            // When countCpuCores returns -1 the loop body never runs and the fallback below is
            // used.
            for (int i = 0; i < countCpuCores(); i++) {
                // Each core's file path is the resolved prefix, the core index, then the resolved
                // suffix.
                final String filename = StringResolver.resolve("").intern() + i + StringResolver.resolve("").intern();
                File file = new File(filename);
                if (file.exists()) {
                    byte[] buffer = new byte[128];
                    final FileInputStream stream = new FileInputStream(file);
                    try {
                        stream.read(buffer);
                        int endIndex = 0;
                        // Only the leading run of ASCII digits is parsed; a file starting with a
                        // non-digit gives an empty string, whose parse failure is caught so that
                        // core is skipped.
                        while ((endIndex < buffer.length) && (buffer[endIndex] >= '0')
                                && (buffer[endIndex] <= '9')) endIndex++;
                        Integer Int = Integer.parseInt(new String(buffer, 0, endIndex));
                        // Keeps the largest value seen across all cores.
                        maxFreq = maxFreq < Int ? Int : maxFreq;
                    } catch (Throwable ignore) {
                    }
                    stream.close();
                }
            }
            // fall back to the frequency listed in the cpu info file (given in MHz)
            if (maxFreq == -1) {
                final FileInputStream stream = new FileInputStream(StringResolver.resolve("").intern());
                try {
                    int freq = findIntAfterKey(StringResolver.resolve("").intern(), stream);
                    // Multiplies by 1000 to match the per-core unit; if the key is not found, -1 ×
                    // 1000 = -1000 is not greater than -1, so the result stays -1.
                    if ((freq * 1000) > maxFreq) maxFreq = freq * 1000;
                } finally {
                    stream.close();
                }
            }
            result = maxFreq;
        } catch (Throwable ignore) {
        }
        return result;
    }

    /**
     * Returns the device's total memory in KiB (totalMem in bytes divided by 1024); if the service
     * lookup or query throws, falls back to readFileValue on a resolved key.
     */
    public static long getTotalMemory(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(StringResolver.resolve("").intern());
            am.getProcessMemoryInfo(new int[]{0});
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);
            return memoryInfo.totalMem / 1024L;
        } catch (Throwable ignored) {
        }
        return readFileValue(StringResolver.resolve("").intern());
    }

    /**
     * Total size of the data partition in KiB, computed as block count times block size divided by
     * 1024, or -1 if StatFs fails.
     */
    public static long getTotalStorage(Context context) {
        try {
            File file = Environment.getDataDirectory();
            String filePath = file.getPath();
            StatFs statFs = new StatFs(filePath);
            long blockSize = statFs.getBlockSize();
            long blockCount = statFs.getBlockCount();
            return blockCount * blockSize / 1024L;
        } catch (Throwable ignored) {
        }
        return -1;
    }


    /**
     * Shares the same single file parse as getCpuInfo, so calling either one fills both caches.
     */
    public static String getCpuHardware() {
        if (!TextUtils.isEmpty(cpuHardware)) {
            return cpuHardware;
        }
        loadCpuInfo();
        return cpuHardware;
    }

    /**
     * Scans the resolved file line by line: lines containing the first key contribute the text
     * after the separator to cpuInfo, and lines containing the second key set cpuHardware, with
     * the last non-empty match winning. cpuInfo is reassigned on every run, while cpuHardware
     * changes only when a value is found.
     */
    private static void loadCpuInfo() {
        String line;
        String temp = StringResolver.resolve("").intern();
        StringBuffer buffer = new StringBuffer();
        try {
            File path1 = new File(temp);
            if (path1.exists()) {
                BufferedReader br = new BufferedReader(new FileReader(new File(temp)));
                String value = null;
                while ((line = br.readLine()) != null) {
                    boolean contains = line.contains(StringResolver.resolve("").intern());
                    String separator = StringResolver.resolve("").intern();
                    if (contains) {
                        int start = line.indexOf(separator);
                        // value is carried over from earlier lines, so a matching line with no
                        // text after the separator reuses the previous value, which the duplicate
                        // check below then filters out.
                        if (start >= 0 && start < (line.length() - 1)) {
                            value = line.substring(start + 1).trim();
                        }
                        if (value != null) {
                            // Deduplicates by substring: a value already contained anywhere in the
                            // accumulated text is not appended again, and appended values are
                            // concatenated with no delimiter.
                            if (!buffer.toString().contains(value)) {
                                buffer.append(value);
                            }
                        }
                    }
                    if (line.contains(StringResolver.resolve("").intern())) {
                        try {
                            // If the separator is absent, indexOf returns -1 and the +1 makes the
                            // substring start at 0, so the whole trimmed line is used.
                            String hardware = line.substring(line.indexOf(separator) + 1).trim();
                            if (!TextUtils.isEmpty(hardware)) {
                                cpuHardware = hardware;
                            }
                        } catch (Throwable ignore) {
                        }
                    }
                }
                br.close();
            }
        } catch (Throwable ignore) {
        }
        cpuInfo = buffer.toString();
    }

    /**
     * Returns null for a null context, for a JSONException while filling the object, and for any
     * other Throwable raised by the probes; each case logs a warning first.
     */
    public static JSONObject collectDeviceInfo(Context context) {
        String logTag = StringResolver.resolve("").intern();
        if (context == null) {
            Logger2.warn(logTag, StringResolver.resolve("").intern());
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            String cpuInfo = getCpuInfo();
            int cpuCores = countCpuCores();
            String cpuInfo2 = getCpuHardware();
            int cpuMaxFreq = readMaxCpuFreq();
            long totalMemory = getTotalMemory(context);
            long totalStorage = getTotalStorage(context);
            String screenSize = getScreenSize(context);
            // Formats the double diagonal from getScreenSizeInches with a resolved pattern under
            // Locale.ENGLISH, so the decimal mark does not follow the device locale.
            String screenSizeInches = String.format(Locale.ENGLISH, StringResolver.resolve("").intern(), getScreenSizeInches(context));
            String androidVersion = String.format(Locale.ENGLISH, Build.VERSION.RELEASE);
            String model = String.format(Locale.ENGLISH, Build.MODEL);
            String brand = String.format(Locale.ENGLISH, Build.BRAND);
            String product = String.format(Locale.ENGLISH, Build.PRODUCT);
            String language = context.getResources().getConfiguration().locale.toString();
            String manufacturer = String.format(Locale.ENGLISH, Build.MANUFACTURER);

            try {
                json.put(StringResolver.resolve("").intern(), TextUtils.isEmpty(cpuInfo) ? "" : cpuInfo);
                json.put(StringResolver.resolve("").intern(), cpuCores);
                json.put(StringResolver.resolve("").intern(), cpuMaxFreq);
                json.put(StringResolver.resolve("").intern(), cpuInfo2);
                json.put(StringResolver.resolve("").intern(), totalMemory);
                json.put(StringResolver.resolve("").intern(), totalStorage);
                json.put(StringResolver.resolve("").intern(), TextUtils.isEmpty(screenSize) ? "" : screenSize);
                json.put(StringResolver.resolve("").intern(), TextUtils.isEmpty(screenSizeInches) ? "" : screenSizeInches);
                json.put(StringResolver.resolve("").intern(), TextUtils.isEmpty(androidVersion) ? "" : androidVersion.trim());
                json.put(StringResolver.resolve("").intern(), TextUtils.isEmpty(model) ? "" : model);
                json.put(StringResolver.resolve("").intern(), TextUtils.isEmpty(brand) ? "" : brand);
                json.put(StringResolver.resolve("").intern(), TextUtils.isEmpty(product) ? "" : product);
                json.put(StringResolver.resolve("").intern(), TextUtils.isEmpty(language) ? "" : language);
                json.put(StringResolver.resolve("").intern(), TextUtils.isEmpty(manufacturer) ? "" : manufacturer);

                // raw time zone offset in whole hours
                int offset = TimeZone.getDefault().getRawOffset();
                // getRawOffset is in milliseconds and excludes daylight saving; integer division
                // truncates toward zero, so +5:30 (19,800,000 ms) gives 5 and -3:30 gives -3.
                long gmt = offset / (60 * 60 * 1000);
                String gmtReplacement = StringResolver.resolve("").intern();

                String gmtAndroid;
                if (gmt > 0) {
                    gmtAndroid = StringResolver.resolve("").intern() + gmt;
                } else if (gmt < 0) {
                    // A negative gmt already carries its own minus sign when concatenated, so only
                    // the resolved prefix is added in front of it; a zero offset becomes "0" with
                    // no prefix.
                    gmtAndroid = gmtReplacement + gmt;
                } else {
                    gmtAndroid = "" + gmt;
                }
                // Replaces every occurrence of a second resolved string in the assembled offset
                // text with the same string used as the negative prefix.
                gmtAndroid = gmtAndroid.replace(StringResolver.resolve("").intern(), gmtReplacement);
                json.put(StringResolver.resolve("").intern(), TextUtils.isEmpty(gmtAndroid) ? "" : gmtAndroid);
                return json;
            } catch (JSONException e) {
                // Any failed put abandons the whole object and the method returns null below
                // rather than a partial result.
                Logger2.warn(logTag, StringResolver.resolve("").intern() + e.getMessage());
            }
            return null;
        } catch (Throwable e) {
            Logger2.warn(logTag, StringResolver.resolve("").intern() + e.getMessage());
            return null;
        }

    }
}
