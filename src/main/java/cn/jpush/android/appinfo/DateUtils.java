/*
 * Gives out SimpleDateFormat instances that are cached by pattern and kept one per thread.
 * getFormat finds or creates the holder for a pattern, and parseTime uses it to turn text into
 * epoch milliseconds.
 */
package cn.jpush.android.appinfo;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class DateUtils {

  /**
   * Each pattern maps to one ThreadLocal holder. Entries are never removed, so the map grows by
   * one entry for each distinct pattern.
   */
  private static ConcurrentHashMap<String, ThreadLocal<SimpleDateFormat>> formatCache = new ConcurrentHashMap<String, ThreadLocal<SimpleDateFormat>>();
  private static final Object lock = new Object();

  private static class DateFormatHolder extends ThreadLocal<SimpleDateFormat> {

    private String pattern;

    DateFormatHolder(String format) {
      super();
      pattern = format;
    }

    @Override
    protected SimpleDateFormat initialValue() {
      return createFormat();
    }

    protected SimpleDateFormat createFormat() {
      return new SimpleDateFormat(pattern, Locale.ENGLISH);
    }
  }

  public static SimpleDateFormat getFormat(final String pattern) {
    ThreadLocal<SimpleDateFormat> formatHolder = formatCache.get(pattern);
    if (formatHolder == null) {
      synchronized (lock) {
        // Checking again inside the lock stops two threads from installing different holders for
        // the same pattern.
        formatHolder = formatCache.get(pattern);
        if (formatHolder == null) {
          formatHolder = new DateFormatHolder(pattern);
          formatCache.put(pattern, formatHolder);
        }
      }
    }
    return formatHolder.get();
  }

  public static long parseTime(final String time) {
    if (!TextUtils.isEmpty(time)) {
      try {
        SimpleDateFormat format = getFormat(StringResolver._se_v1("").intern());
        return format.parse(time).getTime();
      } catch (ParseException e) {

      }
    }
    // Returned both for empty input and when parsing throws ParseException.
    return -1L;
  }
}
