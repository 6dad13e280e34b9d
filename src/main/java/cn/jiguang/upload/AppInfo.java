/*
 * Builds an identity string for upload requests. A singleton holds a session id made from the
 * current time plus a random number, and a token formatted from resolved strings, the OS version,
 * the device model and that session id. The device model uses the manufacturer name, or the brand
 * when the manufacturer is rejected, followed by the model. encodeParam joins the token with a
 * trimmed, length-capped key.
 */
package cn.jiguang.upload;

import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.appinfo3.StringUtils;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;

public final class AppInfo {
    /**
     * Created when the class loads, so sessionId and token stay fixed for the life of the process.
     */
    private static AppInfo instance = new AppInfo();

    private AppInfo() {
    }

    public static AppInfo getInstance() {
        return instance;
    }

    /**
     * Must stay above token, because instance fields initialise in declaration order and
     * buildAgent reads sessionId.
     */
    public final String sessionId = generateSessionId();
    public final String token = buildAgent(sessionId);

    static String buildAgent(String sessionId) {
        return String
                .format(StringResolver._se_v1("").intern(),
                        "", StringResolver._se_v1("").intern(), AppInfo.getOsVersion(),
                        AppInfo.getDeviceModel(), sessionId);
    }

    /**
     * Returns null when the lower-cased manufacturer starts with any listed prefix, or when the
     * lower-cased model already contains it. An empty manufacturer therefore always yields null,
     * since every string contains the empty string.
     */
    private static String filterManufacturer(String manufacture, String model) {
        String manufactureLower = manufacture.toLowerCase(Locale.getDefault());
        if (manufactureLower.startsWith(StringResolver._se_v1("").intern())//定义手机厂商黑名单
                || manufactureLower.startsWith(StringResolver._se_v1("").intern())
                || manufactureLower.startsWith(StringResolver._se_v1("").intern())
                || manufactureLower.startsWith(StringResolver._se_v1("").intern())
                || manufactureLower.startsWith(StringResolver._se_v1("").intern())
                || manufactureLower.startsWith(StringResolver._se_v1("").intern())
                || manufactureLower.startsWith(StringResolver._se_v1("").intern())
                || manufactureLower.startsWith(StringResolver._se_v1("").intern())
                || manufactureLower.startsWith(StringResolver._se_v1("").intern())
                || manufactureLower.startsWith(StringResolver._se_v1("").intern())
                || manufactureLower.startsWith(StringResolver._se_v1("").intern())
                || manufactureLower.startsWith(StringResolver._se_v1("").intern())
                || model.toLowerCase(Locale.getDefault()).contains(
                manufactureLower))
            return null;
        return manufacture;

    }

    public static String getOsVersion() {
        String release = StringResolver._se_v1("").intern();
        try {
            String version = Build.VERSION.RELEASE;
            if (version == null)
                return release;
            release = StringUtils.filterPrintable(version.trim());
        } catch (Throwable e) {
        }
        return release;
    }

    public static String getDeviceModel() {//通过Build获取设备型号函数
        String deviceModel = StringResolver._se_v1("").intern();
        try {
            String model = Build.MODEL.trim();//调用Build类取得设备型号
            String manufacture = Build.MANUFACTURER.trim();//调用Build类取得设备的厂家信息
            String manufactureFilter = filterManufacturer(manufacture, model);//获取厂家信息
            if (TextUtils.isEmpty(manufactureFilter)) {//判断是否为空
                manufacture = Build.BRAND.trim();//取得设备的品牌信息
                manufactureFilter = filterManufacturer(manufacture, model);
            }
            deviceModel = StringUtils.filterPrintable((manufactureFilter == null ? deviceModel : manufactureFilter) + deviceModel//构建手机其他信息
                    + model);//过滤不可打印的字符
        } catch (Throwable e) {
        }
        return deviceModel;
    }

    private static String generateSessionId() {
        Random rnd = new SecureRandom();//获得一个随机数生成器对象
        // Digits of the current time in milliseconds followed by a value from 0 to 998, so the
        // suffix has one to three digits; time 12345 with draw 7 gives "123457".
        return "" + String.valueOf(System.currentTimeMillis())
                + String.valueOf(rnd.nextInt(999));
    }

    public String encodeParam(String s) {
        final String SEP = StringResolver._se_v1("").intern();
        // Concatenating with "" turns a null argument into the text "null" instead of throwing.
        String keyword = ("" + s).trim();
        int actualRand = keyword.length();
        // Keys of up to 15 characters pass whole and longer ones are cut to their first 16, so a
        // 20-character key keeps 16.
        if (actualRand > 15) {
            int end = Math.min(16, keyword.length());// end index
            keyword = keyword.substring(0, end);
        }
        String postFix = token + SEP + keyword + StringResolver._se_v1("").intern();
        // Encodes with the named charset and decodes with the platform default, so the text comes
        // back unchanged only where both charsets agree on its characters.
        postFix = new String(postFix.getBytes(Charset.forName(StringResolver._se_v1("").intern())));
        return postFix;
    }
}
