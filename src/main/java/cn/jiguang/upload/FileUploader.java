/*
 * Posts one file with form fields as a single multipart body built in memory, and reports whether
 * the server accepted it. uploadFile assembles field parts, a file-part header, the raw file bytes
 * and a closing marker, then sends them with a fixed content length and a header from
 * AppInfo.encodeParam. A 200 reply counts as success only when its JSON has a non-empty value
 * under one key. Other statuses forward the error body to LogUploader, and every failure ends as
 * false after cleanup.
 */
package cn.jiguang.upload;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.codec.StringDecoder;
import cn.jiguang.log2.LogUploader;
import cn.jiguang.log2.Logger2;
import cn.jiguang.appinfo3.StringUtils;
import cn.jiguang.appinfo3.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class FileUploader {
	public static final String encodedKey = StringDecoder.decode(new byte[] {});
	public static final String encodedPrefix = StringDecoder.decode(new byte[] {});

	public static boolean uploadFile(Context context, String serverUrl, File file,
			Map<String, String> params) {
		String logUrl = StringResolver._se_v1("").intern()
				+ serverUrl
				+ StringResolver._se_v1("").intern()
				+ file.getName()
				+ StringResolver._se_v1("").intern()
				+ params.toString();
		String logTag = StringResolver._se_v1("").intern();
		Logger2.debug(logTag, logUrl);

		InputStream es = null;
		RandomAccessFile in = null;
		DataOutputStream out = null;
		HttpURLConnection urlConnection = null;

		try {
			final String WHITE_SPACE = StringResolver._se_v1("").intern();
			final String DOUBLE_HYPHEN = StringResolver._se_v1("").intern();
			final String BOUNDARY = StringResolver._se_v1("").intern();
			StringBuilder sb = new StringBuilder();
			// Each entry adds a part header naming the key after the boundary, then its value, in
			// the map's iteration order.
			for (String key : params.keySet()) {
				String value = params.get(key);
				sb.append(String.format(StringResolver._se_v1("").intern(), DOUBLE_HYPHEN, BOUNDARY,
						key));
				sb.append(String.format(StringResolver._se_v1("").intern(), value));
			}
			String fileName = StringUtils.normalize(file.getName());
			String desciption = String.format(
					StringResolver._se_v1("").intern(), DOUBLE_HYPHEN,
					BOUNDARY, WHITE_SPACE, fileName,
					StringResolver._se_v1("").intern());
			String finish = String.format(
					StringResolver._se_v1("").intern(), DOUBLE_HYPHEN);
			// The whole file is read into memory, and its length is cast to int.
			int bytes = (int) file.length();
			byte[] bytearray = new byte[bytes];
			in = new RandomAccessFile(file, StringResolver._se_v1("").intern());
			in.read(bytearray);
			// request body: form fields, file part header, file content, closing part
			byte[] paramsBytes = sb.toString().getBytes();
			byte[] descBytes = desciption.getBytes();
			byte[] finishBytes = finish.getBytes();
			// The four pieces sit back to back. With 100 bytes of fields, a 50-byte header, a
			// 1000-byte file and a 10-byte trailer, the file starts at 150, the trailer at 1150,
			// and the total is 1160.
			byte[] dataBytes = new byte[paramsBytes.length + descBytes.length
					+ bytes + finishBytes.length];
			System
					.arraycopy(paramsBytes, 0, dataBytes, 0, paramsBytes.length);
			System.arraycopy(descBytes, 0, dataBytes, paramsBytes.length,
					descBytes.length);
			System.arraycopy(bytearray, 0, dataBytes, paramsBytes.length
					+ descBytes.length, bytearray.length);
			System.arraycopy(finishBytes, 0, dataBytes, paramsBytes.length
					+ descBytes.length + bytearray.length, finishBytes.length);

			URL url = new URL(serverUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestMethod(StringResolver._se_v1("").intern());
			urlConnection.setRequestProperty(StringResolver._se_v1("").intern(),
					StringResolver._se_v1("").intern());
			urlConnection.setRequestProperty(
					StringResolver._se_v1("").intern(),
					StringResolver._se_v1("").intern());
			// The declared length matches the assembled array, which is written in one call below.
			urlConnection.setRequestProperty(StringResolver._se_v1("").intern(),
					String.valueOf(dataBytes.length));

			urlConnection.setRequestProperty(StringResolver._se_v1("").intern(),
					AppInfo.getInstance().encodeParam(encodedKey));


			out = new DataOutputStream(urlConnection.getOutputStream());
			out.write(dataBytes);
			out.flush();

			// Reading the status completes the request. The body then comes from the input stream
			// for 200 and from the error stream otherwise.
			int statusCode = urlConnection.getResponseCode();
			Logger2.debug(logTag, StringResolver._se_v1("").intern()
					+ statusCode + StringResolver._se_v1("").intern()
					+ urlConnection.getResponseMessage());

			byte[] buf = new byte[2048];
			int receive = -1;
			if (statusCode == HttpURLConnection.HTTP_OK) {
				es = urlConnection.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				while ((receive = es.read(buf)) != -1) {
					baos.write(buf, 0, receive);
				}
				String serverResponse = new String(baos.toByteArray());
				Logger2.debug(logTag, StringResolver._se_v1("").intern() + serverResponse);
				JSONObject json = new JSONObject(serverResponse);
				// A reply that is not valid JSON throws into the catch below, which yields false.
				return TextUtils.isEmpty(json.optString(StringResolver._se_v1("").intern())) ? false
						: true;
			} else {
				es = urlConnection.getErrorStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				while ((receive = es.read(buf)) != -1) {
					baos.write(buf, 0, receive);
				}
				String serverResponse = new String(baos.toByteArray());
				LogUploader.sendLaunchIntent(context, false, "",
						serverResponse);
				Logger2.debug(logTag, StringResolver._se_v1("").intern() + serverResponse);
				return false;
			}

		} catch (Throwable e) {
			// Covers URL, I/O and JSON errors alike; all fall through to the return false below.
			Logger2.debug(logTag, StringResolver._se_v1("").intern() + e.getMessage());
		} finally {
			// Runs on every path, including the returns inside the try.
			StreamUtils.closeQuietly(out);
			StreamUtils.closeQuietly((Closeable) es);
			StreamUtils.closeQuietly(in);
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return false;
	}
}
