/*
 * Converts between formatted time strings and epoch milliseconds using a pattern and time zone
 * resolved at runtime. Each call builds its own SimpleDateFormat, so no formatter instance is
 * shared between calls or threads. Parsing never throws: null or unparseable input yields the
 * current time.
 */
package com.meiqia.core.crash;

import apkmanager.stringen.v1.StringResolver;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期工具类
 */

public class DateUtils {

    /**
     * 转时间字符串为毫秒
     *
     * @param time 时间字符串
     * @return 转换后的毫秒数；为空或解析失败时返回当前时间
     */
    public static long parseTime(String time) {
        if (time == null) {
            // Only null is caught here; an empty string goes on to parse, fails, and also returns
            // the current time.
            return System.currentTimeMillis();
        }
        DateFormat sdf = new SimpleDateFormat((StringResolver.resolve("").intern()), Locale.CHINA);
        // TimeZone.getTimeZone falls back to GMT for an unrecognised ID instead of failing.
        sdf.setTimeZone(TimeZone.getTimeZone((StringResolver.resolve("").intern())));
        try {
            Date date = sdf.parse(time);
            return date.getTime();
        } catch (Exception e) {
            // The stack trace is printed and the error is swallowed, so callers cannot tell a
            // failed parse from a real current timestamp.
            e.printStackTrace();
            return System.currentTimeMillis();
        }
    }

    /**
     * 转毫秒数为时间字符串
     *
     * @param date 待转换的毫秒数
     * @return 时间字符串
     */
    public static String formatTime(long date) {
        Date d = new Date(date);
        DateFormat df = new SimpleDateFormat((StringResolver.resolve("").intern()), Locale.CHINA);
        // Output uses the resolved zone, not the device's default zone.
        df.setTimeZone(TimeZone.getTimeZone((StringResolver.resolve("").intern())));
        return df.format(d);
    }
}
