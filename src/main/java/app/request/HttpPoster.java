/*
 * Posts a form-encoded parameter map to an HTTPS URL and returns either the response body or an
 * error JSON string. request copies the caller's map, takes the target URL from one of its
 * entries, then calls openConnection, which picks an HTTP proxy on port 80 or a direct connection
 * from the active network's extra info. If a connection is returned, send writes the encoded map
 * and reads the reply. The url, params and response fields carry state between these steps, so
 * overlapping calls on one instance overwrite each other's values.
 */
package app.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import apkmanager.stringen.v1.StringResolver;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpPoster {


    private Context context;
    private String url = null;
    private HashMap<String, String> params = null;
    /**
     * Latest result: set to an error JSON by openConnection on failure, or to a body or error JSON
     * by send.
     */
    private String response = null;

    public HttpPoster(Context ctx) {
        context = ctx;
    }


    // Maps the active network's extra info to a connection type; null when no network is available.
    private String getNetworkProxy(Context context) {
        // Starts as the first candidate type; any of the four extra-info matches below returns it,
        // except the fourth, which returns its own value, so the second and third collapse into
        // the first.
        String result = StringResolver._se_v1("").intern();
        try {
            ConnectivityManager conMan = (ConnectivityManager) context
                    .getSystemService(StringResolver._se_v1("").intern());
            if (conMan == null) {
                return null;
            }
            NetworkInfo netInfo = conMan.getActiveNetworkInfo();
            if (netInfo == null || !netInfo.isAvailable()) {
                return null;
            }
            String netInfoExtra = netInfo.getExtraInfo();
            if (netInfoExtra != null) {
                // Trimming and lowercasing let the extra info match regardless of case or
                // surrounding whitespace.
                boolean matchesFirst = netInfoExtra.trim().toLowerCase().equals(result);
                String alternateProxy = StringResolver._se_v1("").intern();
                if (matchesFirst ||
                        netInfoExtra.trim().toLowerCase().equals(StringResolver._se_v1("").intern()) ||
                        netInfoExtra.trim().toLowerCase().equals(StringResolver._se_v1("").intern()) ||
                        netInfoExtra.trim().toLowerCase().equals(alternateProxy)) {
                    if (netInfoExtra.trim().toLowerCase().equals(alternateProxy)) {
                        result = alternateProxy;
                    }
                    return result;
                }
            }
        } catch (Exception e) {
            if (DebugLog.enabled) {
                e.printStackTrace();
            }
            // Any lookup failure yields null, which openConnection reports with code -10.
            return null;
        }
        // Reached when extra info is null or matches no candidate, giving the default type.
        result = StringResolver._se_v1("").intern();
        return result;
    }


    private void send(HttpsURLConnection conn) {
        String errorPrefix = StringResolver._se_v1("").intern();
        int responseCode = -1;
        boolean connected = false;

        OutputStream output = null;
        InputStream input = null;
        BufferedReader reader = null;

        // The same charset encodes the request body and decodes the reply.
        String contentCharset = StringResolver._se_v1("").intern();
        DebugLog.debug(StringResolver._se_v1("").intern() + url);

        // Without params nothing is posted and a default error JSON becomes the response.
        if (params == null) {
            response = ErrorJson.createDefault(StringResolver._se_v1("").intern());
            return;
        }

        try {
            output = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                    output, contentCharset));

            writer.write(buildQueryString(params));
            // The query string is built a second time just for the log.
            DebugLog.debug(buildQueryString(params));

            writer.flush();
            // Closing the writer also closes the underlying output stream, so the request body is
            // complete before the reply is read.
            writer.close();
            conn.connect();

            // Only a response read without an I/O error counts as connected
            boolean readFailed = false;
            try {
                // For error statuses HttpURLConnection throws here, so those cases take the catch
                // below with code -11 rather than the status check after the try.
                input = conn.getInputStream();
                responseCode = conn.getResponseCode();
                // Other success codes, e.g. 204, leave the body unread and are turned into an
                // error by the check after the try.
                if (200 == responseCode) {
                    reader = new BufferedReader(new InputStreamReader(input, contentCharset));
                    StringBuffer sbuf = new StringBuffer();
                    int c;
                    while ((c = reader.read()) != -1) {
                        sbuf.append((char) c);
                    }
                    response = sbuf.toString();
                }
            } catch (IOException e) {
                readFailed = true;
                if (DebugLog.enabled) {
                    e.printStackTrace();
                    DebugLog.debug(StringResolver._se_v1("").intern() + e.getMessage());
                }
                response = ErrorJson.create(-11, errorPrefix + e.getMessage());
            } finally {
                // A reader exists only after a 200, so for other codes this block closes nothing
                // and only disconnect runs.
                if (input != null && reader != null) {
                    reader.close();
                    input.close();
                }
                conn.disconnect();
            }
            // Reached only if no IOException escaped the read; an exception from closing the
            // reader above skips this and leaves connected false.
            connected = !readFailed;
        } catch (MalformedURLException e) {
            if (DebugLog.enabled) {
                e.printStackTrace();
            }
            response = ErrorJson.create(-11, StringResolver._se_v1("").intern() + e.getMessage());
        } catch (IOException e) {
            if (DebugLog.enabled) {
                e.printStackTrace();
            }
            response = ErrorJson.create(-11, errorPrefix + e.getMessage());
        } catch (Exception e) {
            if (DebugLog.enabled) {
                e.printStackTrace();
            }
            response = ErrorJson.create(-11, StringResolver._se_v1("").intern() + e.getMessage());
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    if (DebugLog.enabled) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Example: a 204 reply gives connected true and code 204, so response becomes a -11 error
        // with 204 appended.
        if (connected && 200 != responseCode) {
            String codeError = StringResolver._se_v1("").intern();
            DebugLog.debug(codeError + responseCode);
            response = ErrorJson.create(-11, codeError + responseCode);
            return;
        }
        if (response == null) {
            DebugLog.debug(StringResolver._se_v1("").intern());
            // Fallback with code -1 when neither a body nor an error was recorded.
            response = ErrorJson.create(-1, StringResolver._se_v1("").intern());
            return;
        }
        DebugLog.debug(StringResolver._se_v1("").intern() + response);
    }

    private static String buildQueryString(HashMap<String, String> posts)
            throws UnsupportedEncodingException {
        // Entries are joined with a resolved separator in HashMap order, which is unspecified; an
        // empty map gives an empty body.
        StringBuilder data = new StringBuilder();
        boolean isFirst = true;
        for (Map.Entry<String, String> entry : posts.entrySet()) {
            if (isFirst) {
                isFirst = false;
            } else {
                data.append(StringResolver._se_v1("").intern());
            }
            String key = entry.getKey();
            String charset = StringResolver._se_v1("").intern();
            data.append(URLEncoder.encode(key, charset));
            data.append(StringResolver._se_v1("").intern());
            // A null value makes URLEncoder throw, which send's generic catch turns into a -11
            // error.
            data.append(URLEncoder.encode(entry.getValue(), charset));
        }
        return data.toString();
    }

    private HttpsURLConnection openConnection() {
        String tmpError = StringResolver._se_v1("").intern();
        String failure;
        HttpsURLConnection conn = null;
        try {
            URL u = new URL(url);
            DebugLog.debug(StringResolver._se_v1("").intern() + url);

            String proxy = getNetworkProxy(context);
            // A null or empty network type aborts with code -10 before any connection is opened.
            if (proxy == null || proxy.equals("")) {
                DebugLog.error(tmpError);
                response = ErrorJson.create(-10, tmpError);
                return null;
            }

            DebugLog.debug(StringResolver._se_v1("").intern() + proxy);

            // Two network types go through an HTTP proxy on port 80 at different hosts; any other
            // type connects directly.
            if (proxy.equals(StringResolver._se_v1("").intern())) {
                Proxy p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(StringResolver._se_v1("").intern(), 80));
                // A URL whose scheme does not give an HTTPS connection fails this cast and lands
                // in the generic catch with code -11.
                conn = (HttpsURLConnection) u.openConnection(p);
            } else if (proxy.equals(StringResolver._se_v1("").intern())) {
                Proxy p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(StringResolver._se_v1("").intern(), 80));
                conn = (HttpsURLConnection) u.openConnection(p);
            } else {
                conn = (HttpsURLConnection) u.openConnection();
            }
            conn.setDoInput(true);

            conn.setDoOutput(true);

            conn.setRequestMethod(StringResolver._se_v1("").intern());
            // Connect and read timeouts are each 50 seconds.
            conn.setConnectTimeout(50 * 1000);
            conn.setReadTimeout(50 * 1000);
            return conn;

        } catch (MalformedURLException e) {
            if (DebugLog.enabled) {
                e.printStackTrace();
                DebugLog.debug(e.getMessage());
            }
            failure = StringResolver._se_v1("").intern();
        } catch (Exception e) {
            if (DebugLog.enabled) {
                e.printStackTrace();
                DebugLog.debug(e.getMessage());
            }
            failure = StringResolver._se_v1("").intern();
        }
        // Both catch paths share code -11 and differ only in the message.
        response = ErrorJson.create(-11, failure);
        return null;
    }


    /**
     * Copying keeps later changes to the caller's map from reaching the request; a null key would
     * throw at toString.
     */
    private HashMap<String,String> copyMap(HashMap<String, String> src){
        HashMap<String,String> dst = new HashMap<String,String>();

        for (String key : src.keySet()) {
            String sKey = key.toString();
            dst.put(sKey,src.get(sKey));
        }
        return dst;
    }

    protected String request(HashMap<String, String> params) {
        this.params = copyMap(params);
        // The URL entry stays in the copied map, so it is also posted as a form field.
        url = this.params.get(StringResolver._se_v1("").intern());
        HttpsURLConnection conn = openConnection();
        // On null, response already holds the error JSON set by openConnection.
        if (conn == null) {
            DebugLog.error(StringResolver._se_v1("").intern());
        }else{
            send(conn);
        }
        return response;
    }


    /**
     * True only when a ConnectivityManager exists and reports an available active network; extra
     * info is not checked, so this can be true while getNetworkProxy returns the default type.
     */
    protected boolean isNetworkAvailable() {
        DebugLog.debug(StringResolver._se_v1("").intern());
        try {
            ConnectivityManager conMan = (ConnectivityManager) context
                    .getSystemService(StringResolver._se_v1("").intern());
            if (conMan == null) {
                return false;
            }
            NetworkInfo netInfo = conMan.getActiveNetworkInfo();
            if (netInfo == null) {
                return false;
            }
            if (!netInfo.isAvailable()) {
                return false;
            }
        } catch (Exception e) {
            if (DebugLog.enabled) {
                e.printStackTrace();
            }
            // Any exception during the lookup counts as no network.
            return false;
        }
        DebugLog.debug(StringResolver._se_v1("").intern());
        return true;

    }
}
