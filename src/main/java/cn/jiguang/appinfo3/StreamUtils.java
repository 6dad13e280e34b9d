/*
 * Static helpers for byte data. readFully copies an InputStream into a byte array in 1024-byte
 * chunks, and readStream only checks for null before handing off to it. gzipCompress and gunzip
 * convert whole arrays to and from gzip in memory, and bytesToShort reads one or two leading bytes
 * as a short. shuffle builds a randomly ordered LinkedList, and isWithinWindow compares a
 * timestamp with SystemClock.elapsedRealtime. The stream methods release their streams through
 * closeQuietly in finally blocks, so close errors are swallowed, and bytesToShort passes any
 * failure on unchecked via rethrow.
 */
package cn.jiguang.appinfo3;

import android.os.SystemClock;

import apkmanager.stringen.v1.StringResolver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class StreamUtils {
    // Each element is inserted at a random position of the list built so far.
    public static <T> LinkedList<T> shuffle(Collection<T> collection) {
        LinkedList<T> linkedList = new LinkedList<>();
        // A null collection is treated as empty and yields a new empty list.
        int i = collection != null ? collection.size() : 0;
        if (i == 0) {
            return linkedList;
        }
        if (i == 1) {
            linkedList.addAll(collection);
            return linkedList;
        }
        SecureRandom secureRandom = new SecureRandom();
        Iterator<T> it = collection.iterator();
        int count = 0;
        while (it.hasNext()) {
            count++;
            // Before this insert the list holds count - 1 elements, so nextInt(count) picks one of
            // the count valid positions; the third element lands at index 0, 1 or 2, each equally
            // likely.
            linkedList.add(secureRandom.nextInt(count), it.next());
        }
        return linkedList;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }

    // True when the timestamp is unset, lies in the future, or is more than the interval ago.
    public static boolean isWithinWindow(long timestamp, long interval) {
        // A non-positive interval raises an AssertionError, which is an Error rather than an
        // Exception.
        if (interval <= 0) {
            throw new AssertionError();
        }
        long elapsedRealtime = SystemClock.elapsedRealtime();
        boolean result = true;
        if (timestamp > 0) {
            // With timestamp 1000 and interval 500, a clock of 1200 gives false, while 1000 (not
            // strictly after) or 1501 gives true.
            if (elapsedRealtime > timestamp && elapsedRealtime <= timestamp + interval) {
                result = false;
            }
        }
        return result;
    }

    public static byte[] readStream(InputStream inputStream) throws IOException {
        // A null stream raises IOException, here and in readFully.
        if (inputStream != null) {
            return readFully(inputStream);
        }
        throw new IOException(StringResolver._se_v1("").intern());
    }

    public static byte[] gzipCompress(byte[] data) throws IOException {
        if (data == null || data.length == 0) {
            // Null or empty input is returned as is, without a gzip header.
            return data;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        GZIPOutputStream gZIPOutputStream = null;
        try {
            gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gZIPOutputStream.write(data);
            // Closing the gzip stream finishes compression and writes the trailer, so the buffer
            // is only complete after this.
            gZIPOutputStream.close();
            return byteArrayOutputStream.toByteArray();
        } finally {
            closeQuietly(byteArrayOutputStream);
            closeQuietly(gZIPOutputStream);
        }
    }

    public static byte[] readFully(InputStream inputStream) throws IOException {
        if (inputStream != null) {
            ByteArrayOutputStream byteArrayOutputStream = null;
            try {
                byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                while (true) {
                    // Reads until read returns -1; the caller's stream is left open.
                    int read = inputStream.read(buffer);
                    if (read != -1) {
                        byteArrayOutputStream.write(buffer, 0, read);
                    } else {
                        return byteArrayOutputStream.toByteArray();
                    }
                }
            } finally {
                closeQuietly(byteArrayOutputStream);
            }
        } else {
            throw new IOException(StringResolver._se_v1("").intern());
        }
    }

    public static byte[] gunzip(byte[] data) throws IOException {
        if (data == null || data.length == 0) {
            return data;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        GZIPInputStream gZIPInputStream = null;
        try {
            // The constructor reads the gzip header, so input that is not gzip fails here with an
            // IOException.
            gZIPInputStream = new GZIPInputStream(byteArrayInputStream);
            byte[] buffer = new byte[256];
            while (true) {
                int read = gZIPInputStream.read(buffer);
                if (read >= 0) {
                    output.write(buffer, 0, read);
                } else {
                    return output.toByteArray();
                }
            }
        } finally {
            closeQuietly(output);
            closeQuietly(byteArrayInputStream);
            closeQuietly(gZIPInputStream);
        }
    }

    public static short bytesToShort(byte[] data) {
        int i = 0;
        byte b = 0;
        try {
            if (data == null || data.length == 0) {
                throw new Exception(StringResolver._se_v1("").intern());
            }
            // A single byte is sign-extended, so {0xFF} gives -1; otherwise the first two bytes
            // are read big-endian and the rest ignored, so {0x01, 0x02} gives 258 and {0xFF, 0xFF}
            // gives -1 after the short cast.
            if (data.length == 1) {
                b = data[0];
            } else {
                i = ((data[0] & 255) << 8) | ((data[1] & 255) << 0);
            }
            return (short) (b | i);
        } catch (Throwable e) {
            // rethrow never returns; the throw only lets the method end here.
            throw rethrow(e);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
