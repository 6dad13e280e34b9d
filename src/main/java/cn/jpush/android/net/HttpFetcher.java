/*
 * Downloads the body of an HTTP URL with HttpURLConnection, either decoded as a string or as raw
 * bytes, and wraps single attempts in retry loops. fetchString and downloadWithBackoff each run
 * their own loop: they fall back to defaults when the retry count or wait is out of range, and
 * they sleep between attempts. downloadWithRetry repeats downloadBytes without pausing, and
 * downloadWithRetryRounds repeats downloadWithBackoff. A 200 response is read whole through
 * readStream, then the stream is closed and the connection disconnected, and failures are logged
 * through Logger and reported to the caller as a null result.
 */
package cn.jpush.android.net;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.appinfo.StringCodec;
import cn.jpush.android.appinfo.MiscUtils;
import cn.jpush.android.helper.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

public class HttpFetcher {

    public static final String TAG = StringCodec.decode(new byte[]{});
    private static final String NAME = StringCodec.decode(new byte[]{});


    public static String fetchString(String url, int retryTimes, long waitMillis) {
        String message = StringResolver._se_v1("").intern() + url;
        String tag = StringResolver._se_v1("").intern();
        Logger.d(tag, message);

        // An out-of-range retry count falls back to 1 rather than to the nearest bound, so 0 and
        // 11 both become 1. The loop makes retryTimes + 1 attempts, so a value of 1 gives two
        // attempts.
        if (retryTimes < 1 || retryTimes > 10) {
            retryTimes = 1;
        }

        // A wait outside 200 ms to 60 s is replaced by 2 s, so 100 becomes 2000 rather than 200.
        if (waitMillis < 200 || waitMillis > 60 * 1000) {
            waitMillis = 2 * 1000;
        }

        int retry = 0;
        InputStream in = null;
        int status = -1;
        String result = null;
        HttpURLConnection conn = null;

        // Each pass makes one request, and in and conn are reset so that this pass's finally block
        // only closes what this pass opened.
        do {
            in = null;
            conn = null;
            try {
                try {
                    URL urlObj = new URL(url);

                    conn = (HttpURLConnection) urlObj.openConnection();
                    conn.setRequestProperty(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
                    conn.setRequestProperty(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());

                    // getResponseCode sends the request and blocks until the status arrives, and
                    // no timeout is set on this connection.
                    status = conn.getResponseCode();
                    message = StringResolver._se_v1("").intern() + status;
                    Logger.v(tag, message);

                    // Only 200 produces a value; any other status falls through to the retry check
                    // and is retried exactly like an exception.
                    if (status == 200) {
                        in = conn.getInputStream();
                        byte[] charData = readStream(in);
                        // The return inside the try still runs the finally block, so the
                        // connection is disconnected and the stream closed before the caller
                        // receives the string.
                        result = new String(charData, StringResolver._se_v1("").intern());
                        return result;
                    }
                } catch (Throwable localIOException) {
                    // Any Throwable from connecting, reading or decoding is logged with the
                    // attempt index and the last status, and then the loop goes on to the retry
                    // check.
                    message = StringResolver._se_v1("").intern() + retry + StringResolver._se_v1("").intern() + status;
                    Logger.d(tag, message);
                } finally {
                    if (conn != null) {
                        try {
                            conn.disconnect();
                        } catch (Throwable e) {
                        }
                    }

                    // closeQuietly runs after disconnect and receives null whenever no 200 body
                    // was opened in this pass.
                    MiscUtils.closeQuietly(in);
                }
            } catch (final Exception e) {
                message = StringResolver._se_v1("").intern() + e.getMessage();
                Logger.d(tag, message);
            } catch (final AssertionError e) {
                message = StringResolver._se_v1("").intern() + e.toString();
                Logger.e(tag, message);
            }

            // result is still null here, because a successful read returns from inside the loop,
            // so running out of retries yields null.
            if (retry >= retryTimes) {
                return result;
            }
            retry++;
            // The same fixed waitMillis is slept between every pair of attempts, and an interrupt
            // only cuts the current sleep short while the loop carries on.
            try {
                Thread.sleep(waitMillis);
            } catch (InterruptedException e) {
            }

        } while (true);
    }

    /**
     * Reads the stream to its end into one array with no size cap, and an IOException propagates
     * to the callers, which catch it.
     */
    public static byte[] readStream(InputStream in) throws IOException {
        return MiscUtils.readAllBytes(in);
    }

    private static byte[] downloadBytes(String url, int maxSize) {
        String message = StringResolver._se_v1("").intern() + url;
        String tag = StringResolver._se_v1("").intern();
        Logger.d(tag, message);

        // The size limit has a floor of 30 KiB, so a maxSize of 10000 is raised to 30720.
        if (maxSize <= 30 * 1024) {
            maxSize = 30 * 1024;
        }
        InputStream in = null;
        HttpURLConnection conn = null;

        int contentLength = 0;

        byte[] bytes = null;

        try {
            URL urlObj = new URL(url);

            conn = (HttpURLConnection) urlObj.openConnection();
            conn.setRequestProperty(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            conn.addRequestProperty(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            // Only the read timeout is set, to 5 s, and no connect timeout is set here.
            conn.setReadTimeout(5 * 1000);

            int status = conn.getResponseCode();
            message = StringResolver._se_v1("").intern() + status;
            Logger.v(tag, message);

            if (status == 200) {
                // getContentLength returns -1 when the server sends no length, and in that case
                // both checks below pass and the bytes are returned unchecked.
                contentLength = conn.getContentLength();
                in = conn.getInputStream();
                if (in != null) {
                    bytes = readStream(in);
                }

                // A declared length of zero is treated as a failure, so an empty 200 response
                // yields null.
                if (bytes != null && contentLength != 0) {

                    // The limit is checked against the declared length only after the whole body
                    // has been read. With maxSize 30720 and a Content-Length of 40000, the 40000
                    // bytes are downloaded and then discarded.
                    if (contentLength > maxSize) {
                        message = StringResolver._se_v1("").intern() + maxSize;
                        Logger.d(tag, message);
                        return null;
                    } else if (bytes.length < contentLength) {
                        message = StringResolver._se_v1("").intern();
                        Logger.d(tag, message);
                        return null;
                    } else {

                        return bytes;
                    }
                } else {
                    message = StringResolver._se_v1("").intern();
                    Logger.d(tag, message);
                    return null;
                }
            } else if (400 == status) {
                message = StringResolver._se_v1("").intern() + url;
                Logger.d(tag, message);
            } else if (404 == status) {
                message = StringResolver._se_v1("").intern() + url;
                Logger.d(tag, message);
            } else {
                message = StringResolver._se_v1("").intern() + status + StringResolver._se_v1("").intern() + url;
                Logger.d(tag, message);
            }
        } catch (Throwable localIOException) {
            message = StringResolver._se_v1("").intern() + localIOException.getMessage();
            Logger.w(tag, message);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Throwable localMalformedURLException) {
            }
        }

        return bytes;
    }

    public static byte[] downloadWithRetry(String url, int maxRetryTimes, int maxSize) {
        byte[] image = null;
        // Calls downloadBytes back to back with no pause, and a maxRetryTimes of 0 or less makes
        // no request and returns null.
        for (int i = 0; i < maxRetryTimes; i++) {
            image = downloadBytes(url, maxSize);
            if (image != null) {
                return image;
            }
        }
        return null;
    }


    public static byte[] downloadWithRetryRounds(String url, int maxRetryTimes, long sleep,
                                                 int rounds) {
        byte[] image = null;
        // Each round runs a full downloadWithBackoff with its own retries and sleeps, so 2 rounds
        // with retryTimes 1 can make four requests. Rounds of 0 or less return null at once.
        for (int i = 0; i < rounds; i++) {
            image = downloadWithBackoff(url, maxRetryTimes, sleep);
            if (image != null) {
                return image;
            }
        }
        return null;
    }

    public static byte[] downloadWithBackoff(String url, int retryTimes, long waitMillis) {
        int status = -1;
        String message = null;
        String tag = null;
        InputStream in = null;
        HttpURLConnection conn = null;
        byte[] bytes = null;
        int contentLength = 0;

        // Uses the same fallback as fetchString: counts outside 1 to 10 become 1, and waits
        // outside 200 ms to 60 s become 2 s.
        if (retryTimes < 1 || retryTimes > 10) {
            retryTimes = 1;
        }
        if (waitMillis < 200 || waitMillis > 60 * 1000) {
            waitMillis = 2 * 1000;
        }

        message = StringResolver._se_v1("").intern() + url;
        tag = StringResolver._se_v1("").intern();
        Logger.d(tag, message);

        int retry = 0;
        do {
            // Set when a 200 response was read or the TLS handshake failed; all other outcomes are retried
            boolean finished = false;
            try {
                URL urlObj = new URL(url);
                conn = (HttpURLConnection) urlObj.openConnection();
                conn.setRequestProperty(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
                conn.addRequestProperty(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
                status = conn.getResponseCode();

                message = StringResolver._se_v1("").intern() + status;
                Logger.v(tag, message);

                // A non-200 status leaves finished false, so it is retried rather than reported.
                // The 400 and 404 branches below see only a status left over from an earlier
                // attempt.
                if (status == 200) {
                    contentLength = conn.getContentLength();
                    in = conn.getInputStream();
                    if (in != null) {
                        bytes = readStream(in);
                    }
                    finished = true;
                }
            } catch (SSLPeerUnverifiedException localPeerException) {
                // A peer that cannot be verified is logged as an error and retried like any other
                // failure.
                message = StringResolver._se_v1("").intern();
                Logger.ee(tag, message);
            } catch (SSLHandshakeException localHandshakeException) {
                // A failed TLS handshake ends the loop at once with bytes cleared and makes no
                // further attempts.
                message = StringResolver._se_v1("").intern() + localHandshakeException.getMessage();
                Logger.dd(tag, message);
                bytes = null;
                finished = true;
            } catch (Exception localIOException) {
                message = StringResolver._se_v1("").intern() + localIOException.getMessage();
                Logger.d(tag, message);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException localIOException2) {
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }

            if (finished) {
                if (200 == status) {
                    try {
                        // A contentLength of 0 gives null. If no stream was opened, bytes is null
                        // and bytes.length throws, which the catch below turns into a null result.
                        if (contentLength != 0) {

                            // As in downloadBytes, a body shorter than the declared length is
                            // rejected, and -1 (no length sent) passes.
                            if (bytes.length < contentLength) {
                                message = StringResolver._se_v1("").intern();
                                Logger.d(tag, message);
                                return null;
                            } else {
                                return bytes;
                            }
                        } else {
                            message = StringResolver._se_v1("").intern();
                            Logger.d(tag, message);
                            return null;
                        }
                    } catch (Exception localException2) {
                        message = StringResolver._se_v1("").intern() + localException2.getMessage();
                        Logger.d(tag, message);
                        return null;
                    }
                }
                if (400 == status) {
                    message = StringResolver._se_v1("").intern() + url;
                    Logger.d(tag, message);
                    return null;
                }
                if (404 == status) {
                    message = StringResolver._se_v1("").intern() + url;
                    Logger.d(tag, message);
                    return null;
                }

                // Reached after a handshake failure whose status is none of 200, 400 or 404, such
                // as -1 when no earlier attempt got a response.
                message = StringResolver._se_v1("").intern() + status +
                        StringResolver._se_v1("").intern() + url;
                Logger.d(tag, message);
                return null;
            }

            if (retry >= retryTimes) {
                return null;
            }

            retry++;
            // The backoff grows linearly: with waitMillis 2000 and retryTimes 3, the sleeps are
            // 2000, 4000 and 6000 ms across four attempts.
            long tempWaitMillis = retry * waitMillis;
            try {
                Thread.sleep(tempWaitMillis);
            } catch (InterruptedException e) {
            }
        } while (true);

    }


}
