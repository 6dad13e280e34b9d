/*
 * Supplies date formatting per thread: one root formatter fixed to a class-wide time zone, and a
 * cache of per-pattern formatters built on first use. SimpleDateFormat keeps mutable state, so
 * every formatter lives in a ThreadLocal and each thread gets its own instance. The shared map
 * holds only the ThreadLocal wrappers, and inserts into it are guarded by a lock.
 */
package cn.jiguang.appinfo3;

import apkmanager.stringen.v1.StringResolver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class DateUtils {

    /**
     * Maps each pattern to its ThreadLocal wrapper; entries are only ever added, so every distinct
     * pattern passed to getFormatter stays cached.
     */
    private static ConcurrentHashMap<String, ThreadLocal<SimpleDateFormat>> formatters = new ConcurrentHashMap<String, ThreadLocal<SimpleDateFormat>>();
    private static final Object lock = new Object(); //formatters锁

    public static String defaultPattern = StringResolver.resolve("").intern();

    private static final TimeZone timeZone = TimeZone.getTimeZone(
            StringResolver.resolve("").intern());

    /**
     * Built with Locale.ROOT and the class time zone, unlike the per-pattern formatters, which use
     * Locale.ENGLISH and keep SimpleDateFormat's default zone.
     */
    private static final ThreadLocal<SimpleDateFormat> rootFormatter =
            new ThreadLocal<SimpleDateFormat>() {
                @Override
                protected SimpleDateFormat initialValue() {
                    return createRootFormat();
                }

                protected SimpleDateFormat createRootFormat() {
                    SimpleDateFormat root = new SimpleDateFormat(StringResolver.resolve("").intern(), Locale.ROOT);
                    root.setTimeZone(timeZone);
                    return root;
                }
            };

    public static String formatDate(Date date) {
        return rootFormatter.get().format(date);
    }

    public static Date currentDate() {
        return Calendar.getInstance(timeZone).getTime();
    }

    /**
     * The unlocked get serves the common hit. The second get inside the lock stops two threads
     * that both missed from each storing a different wrapper for the same pattern.
     */
    public static SimpleDateFormat getFormatter(String pattern) {
        ThreadLocal<SimpleDateFormat> formatter = formatters.get(pattern);
        if (null == formatter) {
            synchronized (lock) {
                formatter = formatters.get(pattern);
                if (null == formatter) {
                    formatter = new PatternDateFormat(pattern);
                    formatters.put(pattern, formatter);
                }
            }
        }
        return formatter.get();
    }

    public static String currentDateString() {
        return getFormatter(StringResolver.resolve("").intern()).format(new Date());
    }

    /**
     * Moves the current time by the given number of days, going back when the count is negative,
     * in the default zone rather than the class zone. The result is in epoch milliseconds, and
     * Calendar.add carries across year ends.
     */
    public static long rollDays(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return calendar.getTime().getTime();
    }

    private static class PatternDateFormat extends ThreadLocal<SimpleDateFormat> {
        private String pattern;

        PatternDateFormat(String pattern) {
            super();
            this.pattern = pattern;
        }

        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat(pattern, Locale.ENGLISH);
        }
    }

    public static String currentDateText() {
        return getFormatter(StringResolver.resolve("").intern()).format(new Date());
    }
}
