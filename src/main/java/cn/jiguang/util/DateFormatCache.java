/*
 * Caches one SimpleDateFormat per pattern per thread, because SimpleDateFormat is not thread-safe.
 * formatTime formats epoch milliseconds with a fixed pattern through the same cache.
 */
package cn.jiguang.util;

import apkmanager.stringen.v1.StringResolver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class DateFormatCache {

  // patern = ThreadLocal<SimpleDateFormat>
  private static ConcurrentHashMap<String, ThreadLocal<SimpleDateFormat>>
      formatters = new ConcurrentHashMap<>();
  private static final Object lock = new Object();

  public static String formatTime(long time) {
    return DateFormatCache.getFormatter(StringResolver._se_v1("").intern()).format(new Date(time));
  }

  public static SimpleDateFormat getFormatter(String pattern) {
    ThreadLocal<SimpleDateFormat> threadLocal = formatters.get(pattern);
    // The lock-free get serves the common case, and the second get under the lock stops two
    // threads from each installing a ThreadLocal for the same pattern.
    if (null == threadLocal) {
      synchronized (lock) {
        threadLocal = formatters.get(pattern);
        if (null == threadLocal) {
          threadLocal = new PatternThreadLocal(pattern);
          formatters.put(pattern, threadLocal);
        }
      }
    }
    return threadLocal.get();
  }

  private static class PatternThreadLocal extends ThreadLocal<SimpleDateFormat> {
    private String pattern;

    PatternThreadLocal(String pattern) {
      this.pattern = pattern;
    }

    protected SimpleDateFormat createFormat() {
      return new SimpleDateFormat(pattern, Locale.ENGLISH);
    }

    @Override
    protected SimpleDateFormat initialValue() {
      return createFormat();
    }
  }
}
