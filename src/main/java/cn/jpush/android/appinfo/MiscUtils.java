/*
 * Holds stateless helpers for geometry, display sizing, view margins, string joining, JSON
 * conversion and stream reading, plus a per-pattern cache of per-thread SimpleDateFormat
 * instances. The date-format cache is the only shared state. It is a concurrent map from pattern
 * to ThreadLocal, filled under a lock so that each pattern gets exactly one ThreadLocal, and each
 * thread then lazily gets its own formatter from it.
 */
package cn.jpush.android.appinfo;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.helper.Logger;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

public class MiscUtils {

  public static final String EMPTY_DIGEST = StringCodec.encode(new byte[]{});

  private static final Object dateFormatLock = new Object();
  private static ConcurrentHashMap<String, ThreadLocal<SimpleDateFormat>> dateFormatCache = new ConcurrentHashMap<>();

  /**
   * The first get() on each thread triggers initialValue(), so every thread gets its own
   * SimpleDateFormat. The English locale keeps month and day names independent of the device
   * locale.
   */
  private static class DateFormatThreadLocal extends ThreadLocal {
    private String pattern;

    DateFormatThreadLocal(String pattern) {
      this.pattern = pattern;
    }

    protected SimpleDateFormat createFormat() {
      return new SimpleDateFormat(pattern, Locale.ENGLISH);
    }

    @Override
    protected Object initialValue() {
      return createFormat();
    }
  }

  /**
   * Great-circle distance in meters between two points, rounded to four decimals.
   */
  public static double distanceBetween(double lon1, double lat1, double lon2, double lat2) {
    // half of each latitude in radians (PI / 360 per degree)
    double halfLat1 = lat1 * 0.008726646259971648;
    // Example: two points on the same meridian one degree of latitude apart give a half-angle gap
    // of about 0.0087266 rad and a zero longitude term, so the result is about 0.0087266 ×
    // 12,756,274 ≈ 111,319 meters. The cosines double the half-angles back to full latitudes, and
    // longitude comes first in each pair.
    double halfLat2 = lat2 * 0.008726646259971648;
    // haversine formula; 1.2756274E07 is the earth's diameter in meters
    return Math.round(Math.asin(Math.sqrt(Math.pow(Math.sin(halfLat1 - halfLat2), 2.0)
        + Math.cos(halfLat1 * 2.0) * Math.cos(halfLat2 * 2.0) * Math.pow(Math.sin((lon1 - lon2) * 0.008726646259971648), 2.0)))
        * 1.2756274E07 * 10000.0) / 10000.0;
  }

  /**
   * Converts dp to px; returns the value unchanged without a context.
   */
  public static int dpToPx(Context context, int dp) {
    if (context == null) {
      return dp;
    }
    // The cast truncates, so 10 dp at density 2.625 gives 26.25 px and becomes 26.
    return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
  }

  /**
   * Real metrics of the default display; empty metrics when unavailable.
   */
  public static DisplayMetrics getRealDisplayMetrics(Context context) {
    DisplayMetrics dm = new DisplayMetrics();
    if (context != null) {
      WindowManager wm = (WindowManager)context.getSystemService(StringResolver._se_v1("").intern());
      if (wm != null) {
        Display display = wm.getDefaultDisplay();
        // Without a context or a window service, the returned metrics keep their default zero
        // values.
        display.getRealMetrics(dm);
      }
    }
    return dm;
  }

  /**
   * 设置 margin
   *
   * @param bDpToPx 是否将入参从dp转为 px
   * @return 最终生效的 MarginLayoutParams, 异常时返回null
   */
  public static ViewGroup.LayoutParams setViewMargins(Context context, View view, boolean bDpToPx, int left, int top, int right, int bottom) {
    if (context == null || view == null) {
      return null;
    }
    try {
      ViewGroup.LayoutParams params = view.getLayoutParams();
      ViewGroup.MarginLayoutParams marginParams;
      if (params instanceof ViewGroup.MarginLayoutParams) {
        marginParams = (ViewGroup.MarginLayoutParams)params;
      } else {
        // This copies width and height from the existing params. A view with no params makes the
        // copy fail, and the catch below turns that into a null return.
        marginParams = new ViewGroup.MarginLayoutParams(params);
      }
      if (bDpToPx) {
        left = dpToPx(context, left);
        right = dpToPx(context, right);
        top = dpToPx(context, top);
        bottom = dpToPx(context, bottom);
      }
      marginParams.setMargins(left, top, right, bottom);
      view.setLayoutParams(marginParams);
      return marginParams;
    } catch (Throwable e) {
      String msg = StringResolver._se_v1("").intern() + e.getMessage();
      Logger.w(StringResolver._se_v1("").intern(), msg);
    }
    return null;
  }

  public static String join(Collection<String> collection, String separator) {
    StringBuilder buf = new StringBuilder();
    for (String str : collection) {
      buf.append(str).append(separator);
    }
    if (buf.length() > 0) {
      // Drops the trailing separator, so [a, b] with "," builds "a,b," and ends as "a,b". An empty
      // collection stays an empty string.
      buf.setLength(buf.length() - separator.length());
    }

    return buf.toString();
  }

  public static SimpleDateFormat getDateFormat(String pattern) {
    ThreadLocal<SimpleDateFormat> dateFormatThreadLocal = dateFormatCache.get(pattern);
    if (dateFormatThreadLocal == null) {
      // Double-checked lookup: the second get under the lock stops two threads from each
      // registering a different ThreadLocal for the same pattern.
      synchronized (dateFormatLock) {
        dateFormatThreadLocal = dateFormatCache.get(pattern);
        if (dateFormatThreadLocal == null) {
          dateFormatThreadLocal = new DateFormatThreadLocal(pattern);
          dateFormatCache.put(pattern, dateFormatThreadLocal);
        }
      }
    }
    return dateFormatThreadLocal.get();
  }

  public static ArrayList<String> jsonArrayToList(JSONArray array) {
    ArrayList<String> rs = new ArrayList<>();
    if (array != null && array.length() != 0) {
      for (int i = 0; i < array.length(); i++) {
        String item = array.optString(i);
        // Empty entries are skipped, so the list can be shorter than the array.
        if (!TextUtils.isEmpty(item)) {
          rs.add(item);
        }
      }
    }
    return rs;
  }

  public static void closeQuietly(Closeable closeable) {
    try {
      if (closeable != null) {
        // Only IOException is swallowed; a runtime exception from close() still propagates.
        closeable.close();
      }
    } catch (IOException ignored) {
    }
  }

  public static byte[] readAvailableBytes(InputStream input) throws IOException {
    if (input == null) {
      throw new IOException(StringResolver._se_v1("").intern());
    }
    // The array is sized by available() and filled by a single read, so a stream reporting nothing
    // available yields an empty array.
    byte[] result = new byte[input.available()];
    input.read(result);
    return result;
  }

  public static byte[] readAllBytes(InputStream input) throws IOException {
    if (input == null) {
      throw new IOException(StringResolver._se_v1("").intern());
    }
    ByteArrayOutputStream out = null;
    try {
      out = new ByteArrayOutputStream();
      byte[] buf = new byte[1024];
      int n = 0;
      while ((n = input.read(buf)) != -1) {
        out.write(buf, 0, n);
      }
      byte[] result = out.toByteArray();
      return result;
    } finally {
      // Only the in-memory buffer is closed here; the input stream stays open and remains the
      // caller's to close.
      MiscUtils.closeQuietly(out);
    }
  }
}
