/*
 * Static helpers for Base64 text, quiet stream closing, calendar-day comparison and in-memory
 * GZIP. The GZIP routines write and read through byte-array streams and rely on closeQuietly for
 * cleanup in finally blocks. isSameDay passes two timestamps through a date pattern into Calendar
 * objects, then compares era, year and day of year.
 */
package cn.jiguang.dispatch;

import android.util.Base64;

import apkmanager.stringen.v1.StringResolver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CodecUtils2 {
    private static final Object LOCK = new Object();
    private static ConcurrentHashMap<String, ThreadLocal<SimpleDateFormat>> dateFormatCache = new ConcurrentHashMap();

    //base64解码
    public static String decodeBase64(String base64Str) {
        // The decoded bytes become a String in the platform default charset.
        return new String(Base64.decode(base64Str.getBytes(), Base64.NO_WRAP));
    }

    //关流
    public static void closeQuietly(Closeable closeable) {
        if (null != closeable) {
            try {
                // Any Throwable from close is thrown away, so streams that are already closed can
                // be passed safely.
                closeable.close();
            } catch (Throwable ex) { /* ignore */ }
        }
    }

    //判断是否为同一天数据
    public static boolean isSameDay(long time1, long time2) {
        String format = StringResolver._se_v1("").intern();
        try {
            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();
            // A new SimpleDateFormat on each call avoids sharing one formatter, which is not
            // thread-safe, between threads.
            SimpleDateFormat dateFormat1 = new SimpleDateFormat(format);
            SimpleDateFormat dateFormat2 = new SimpleDateFormat(format);

            Long time1L = Long.valueOf(time1);
            Long time2L = Long.valueOf(time2);

            // Formatting and then parsing with the resolved pattern drops every field the pattern
            // leaves out, so each Calendar keeps only that precision, in the default time zone.
            cal1.setTime(dateFormat1.parse(dateFormat1.format(time1L)));
            cal2.setTime(dateFormat2.parse(dateFormat2.format(time2L)));

            return isSameDay(cal1, cal2);
        } catch (Throwable ex) {
            // Any failure while formatting or parsing counts as the same day.
            return true;
        }
    }

    private static boolean isSameDay(Calendar cal1, Calendar cal2) {
        // A null calendar counts as the same day. Otherwise era, year and day of year must all
        // match, so Dec 31 and the next Jan 1 differ because the year differs.
        return null == cal1 || null == cal2 || (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    public static byte[] gzipCompress(byte[] uncompressedData) throws IOException {
        // 压缩前进行非空&非零长检验
        if (null == uncompressedData || uncompressedData.length == 0) {
            // Null and empty input are returned unchanged and get no GZIP header.
            return uncompressedData;
        }

        byte[] result = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gos = null;
        try {
            gos = new GZIPOutputStream(bos);
            gos.write(uncompressedData);
            // Closing the GZIP stream before toByteArray finishes deflation and writes the GZIP
            // trailer; reading bos any earlier would give truncated data that cannot be
            // decompressed.
            gos.close();
            result = bos.toByteArray();
        } finally {
            closeQuietly(bos);
            // On success gos is already closed, so closing it again does nothing; on an exception
            // path this call releases it.
            closeQuietly(gos);
        }
        return result;
    }

    //base64编码
    public static String encodeBase64(String deCodeStr) {
        return Base64.encodeToString(deCodeStr.getBytes(), Base64.NO_WRAP);
    }


    public static byte[] gzipDecompress(byte[] compressedData) throws IOException {
        // 解压缩前进行非空&非零长检验
        if (null == compressedData || compressedData.length == 0) {
            // Null and empty input pass through unchanged, the same as in compression.
            return compressedData;
        }

        byte[] result = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ByteArrayInputStream bis = new ByteArrayInputStream(compressedData);
        GZIPInputStream gis = null;
        try {
            gis = new GZIPInputStream(bis);
            byte[] buffer = new byte[256];
            int n;
            // Reads in chunks of up to 256 bytes until read returns -1, so a 1000-byte payload
            // takes at least four reads.
            while ((n = gis.read(buffer)) >= 0) {
                bos.write(buffer, 0, n);
            }
            result = bos.toByteArray();
        } finally {
            closeQuietly(bos);
            closeQuietly(bis);
            closeQuietly(gis);
        }
        return result;
    }
}
