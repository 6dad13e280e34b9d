/*
 * Small HTTP helpers on HttpURLConnection. postData sends a string body and returns the response
 * as text when the status is 200. downloadFile streams the body of a 200 response to a file
 * through saveToFile. Both log the response code and catch every throwable, returning null on
 * failure or on any other status. readStreamBytes and saveToFile close the input stream they are
 * handed.
 */
package cn.jiguang.util;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log.JLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class HttpUtils2 {

    private static final SimpleDateFormat dateFormat =
            new SimpleDateFormat(StringResolver._se_v1("").intern(), Locale.ENGLISH);

    /**
     * Any existing file at the path is deleted and recreated, so a download replaces earlier
     * content; both streams are closed in finally even if the copy fails.
     */
    private static File saveToFile(String path, InputStream is) throws IOException {
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.mkdirs();
        }
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            byte[] buf = new byte[8 * 1024];
            int len = 0;
            // Copies in 8 KB chunks until read returns a count that is not positive.
            while ((len = is.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }
            outputStream.flush();
        } finally {
            if (null != is) {
                is.close();
            }
            if (null != outputStream) {
                outputStream.close();
            }
        }
        return file;
    }

    /**
     * 发送消息
     */
    
    public static String postData(String server, int timeout, String message) {
    	String errMsg = StringResolver._se_v1("").intern();
        String tag = StringResolver._se_v1("").intern();
        String result = null;
        try {
            HttpURLConnection conn = openConnection2(server);

            conn.setRequestProperty(StringResolver._se_v1("").intern(),
                    StringResolver._se_v1("").intern());
            // The same timeout, in milliseconds, limits both connecting and each read; 0 means no
            // limit.
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(StringResolver._se_v1("").intern());
            conn.setDoOutput(true);
            conn.setDoInput(true);

            // getBytes with no argument uses the platform default charset, while the response is
            // decoded with the resolved charset name.
            byte[] data = message.getBytes();
            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(data);
            // getResponseCode sends the request and waits for the status line; the code is logged
            // before it is checked.
            int responseCode = conn.getResponseCode();
            JLogger.error(tag, errMsg + server + StringResolver._se_v1("").intern() + responseCode);
            // Any status other than 200, including other 2xx codes, gives null without reading the
            // body.
            if (HttpURLConnection.HTTP_OK != responseCode) {
                return null;
            }
            InputStream is = conn.getInputStream();
            byte[] returnData = readStreamBytes(is);
            // readStreamBytes returns null if reading failed, and in that case result stays null.
            if (null != returnData) {
                String returnStr = new String(returnData, StringResolver._se_v1("").intern());
                result = returnStr;
            }
        } catch (Throwable t) {
            JLogger.logException(tag, errMsg + server + StringResolver._se_v1("").intern(), t);
            return null;
        }
        return result;
    }

    
    
    public static HttpURLConnection openConnection2(String str) throws IOException {
        URL url = new URL(str);
        return (HttpURLConnection) url.openConnection();
    }

    
    /**
     * Reads the stream to its end in 1 KB chunks and returns all of its bytes. A read error is
     * logged and gives null. The stream is closed in every case, so the caller must not reuse it.
     */
    public static byte[] readStreamBytes(InputStream is) throws IOException {
        ByteArrayOutputStream outputStream = null;
        byte[] data = null;
        try {
            outputStream = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = is.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.flush();
            data = outputStream.toByteArray();
        } catch (Throwable er){
            JLogger.verbose(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + er.getMessage());
        } finally {
            if (null != is) {
                is.close();
            }
            if (null != outputStream) {
                outputStream.close();
            }
        }
        return data;
    }

    
    /**
     * Uses the connection's default method, GET, and returns the saved file on status 200; any
     * other outcome gives null.
     */
    public static File downloadFile(String fileUrl, int timeout, String saveFilePath) {
        String errMsg = StringResolver._se_v1("").intern();
        String tag = StringResolver._se_v1("").intern();

        try {
            HttpURLConnection conn = openConnection2(fileUrl);
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);

            int responseCode = conn.getResponseCode();

            JLogger.error(tag, errMsg + fileUrl + StringResolver._se_v1("").intern() + responseCode);
            if (HttpURLConnection.HTTP_OK != responseCode) {
                return null;
            }

            InputStream is = conn.getInputStream();
            return saveToFile(saveFilePath, is);
        } catch (Throwable e) {
            JLogger.logException(tag, errMsg + fileUrl + StringResolver._se_v1("").intern(), e);
        }
        return null;
    }

    
}
