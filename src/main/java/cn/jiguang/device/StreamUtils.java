/*
 * Small stream helpers: closing a resource while ignoring failure, and reading an input stream
 * fully.
 */
package cn.jiguang.device;

import apkmanager.stringen.v1.StringResolver;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    /**
     * Ignores null and swallows every Throwable from close, errors included.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            }
            catch (Throwable throwable) {}
        }
    }

    public static byte[] readBytes(InputStream inputStream) throws IOException {
        // A null stream fails with IOException before the call is delegated to the same-named
        // helper in cn.jiguang.appinfo3.
        if (inputStream == null) {
            throw new IOException(StringResolver._se_v1("").intern());
        }
        return cn.jiguang.appinfo3.StreamUtils.readFully(inputStream);
    }
}
