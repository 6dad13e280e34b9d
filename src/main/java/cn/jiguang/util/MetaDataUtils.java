/*
 * Resolves two string values and caches them in static fields. Each is first requested from
 * ReflectHelper and, when that gives nothing, read from the application's manifest meta-data.
 * getLowerCaseValue lowercases the meta-data value with the default locale, while getFilteredValue
 * passes it through StringUtils.removeMatches. The two caches treat "not loaded" differently: the
 * first is looked up again while empty, the second only while null. Exceptions during lookup are
 * swallowed and the current cached value is returned.
 */
package cn.jiguang.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;
import cn.jiguang.log.JLogger;

import java.util.Locale;

public class MetaDataUtils {

    /**
     * Starts as an empty string, so every call repeats the lookup until a non-empty value is
     * found.
     */
    private static String cachedLowerCaseValue = "";
    /**
     * Null means not yet loaded; once any non-null value is stored, even an empty string, it is
     * never read again.
     */
    private static String cachedFilteredValue;

    /**
     * 先取 ReflectHelper 的值，为空时读取 manifest meta-data 并转为小写
     */
    public static String getLowerCaseValue(Context context) {
        if(TextUtils.isEmpty(cachedLowerCaseValue)){
            cachedLowerCaseValue = ReflectHelper.getStringConstant();
        }

        if(TextUtils.isEmpty(cachedLowerCaseValue)){
            try {
                if (context != null) {
                    PackageManager pm = context.getPackageManager();
                    ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (appInfo != null) {
                        Bundle bundle = appInfo.metaData;
                        if(bundle != null) {
                            // The raw meta-data value, possibly null or empty, is stored first,
                            // and only a non-empty one is lowercased, e.g. "ABC" becomes "abc";
                            // the default locale can change letters such as "I" in Turkish.
                            if (!TextUtils.isEmpty(cachedLowerCaseValue = getMetaString(bundle, StringResolver._se_v1("").intern())))  {
                                cachedLowerCaseValue = cachedLowerCaseValue.toLowerCase(Locale.getDefault());
                            }
                        }
                    }
                } else {
                    // With a null context nothing is read and the current cache, still empty, is
                    // returned.
                    JLogger.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
                }
            }catch (Throwable e){

            }
        }
        return cachedLowerCaseValue;
    }

    /**
     * Any stored type is turned into text with toString, so an integer entry 123 comes back as
     * "123"; a missing bundle or key gives null.
     */
    public static String getMetaString(Bundle bundle, String key) {
        if(bundle == null){
            return null;
        }

        Object value = bundle.get(key);
        if (null == value) {
            return null;
        }

        return value.toString();
    }

    /**
     * 先取 ReflectHelper 的值，为空时读取 manifest meta-data 并去除匹配的字符
     */
    public static String getFilteredValue(Context context) {
        // A null context skips the lookup entirely and returns the cache unchanged.
        if (cachedFilteredValue == null && context != null) {
            try {
                // A non-null value from ReflectHelper is cached as-is, without filtering.
                cachedFilteredValue = ReflectHelper.queryString(context);
                if(cachedFilteredValue != null) {
                    JLogger.debugRemote(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + cachedFilteredValue);
                }else {
                    PackageManager pm = context.getPackageManager();
                    ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (appInfo != null) {
                        Bundle bundle = appInfo.metaData;
                        if(bundle != null) {
                            // A missing key leaves the cache null, so the next call retries; an
                            // empty value is stored and kept; a non-empty value has its regex
                            // matches removed.
                            if (!TextUtils.isEmpty(cachedFilteredValue = getMetaString(bundle, StringResolver._se_v1("").intern()))) {
                                cachedFilteredValue = StringUtils.removeMatches(cachedFilteredValue);
                            }
                        }
                    }
                    // Logs the outcome even when it is still null.
                    JLogger.debugRemote(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + cachedFilteredValue);
                }
            } catch (Throwable th) {
            }
        }
        return cachedFilteredValue;
    }

}
