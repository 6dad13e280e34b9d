/*
 * Holds a shared time zone and a per-thread SimpleDateFormat, and converts epoch milliseconds to a
 * Date.
 */
package cn.jiguang.device;

import apkmanager.stringen.v1.StringResolver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class TimeUtils
{
    private static ConcurrentHashMap<String, ThreadLocal<SimpleDateFormat>> formatterCache = new ConcurrentHashMap();
    public static String defaultPattern = StringResolver.resolve("").intern();
    /**
     * TimeZone.getTimeZone falls back to GMT for an unknown ID instead of failing.
     */
    private static final TimeZone timeZone = TimeZone.getTimeZone(StringResolver.resolve("").intern());
    private static final Object LOCK = new Object();
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance, created on its
     * first get through initialValue.
     */
    private static final ThreadLocal<SimpleDateFormat> formatter = new ThreadLocal<SimpleDateFormat>()
    {
        protected SimpleDateFormat createFormat()
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat(StringResolver.resolve(""
                    ).intern(), Locale.ROOT);
            dateFormat.setTimeZone(timeZone);
            return dateFormat;
        }

        @Override
        protected SimpleDateFormat initialValue()
        {
            return createFormat();
        }
    };

    public static Date toDate(long time)
    {
        // The Date holds the same instant as time; the calendar's zone affects only its field
        // view, not the result.
        Calendar cal = Calendar.getInstance(timeZone);
        cal.setTimeInMillis(time);
        return cal.getTime();
    }
}
