/*
 * Sends a NetworkRequest2's params as a request body on its own thread, retrying up to the task's
 * retryCount. It takes the url from Config, refreshes the network type and calls onPrepare before
 * the loop. Each attempt rebuilds the body, sets the connection headers including the cookie,
 * writes the body and then checks for status 200. A 200 response is read fully, unzipped when its
 * Content-Encoding matches, and stored as task.response (and optionally as bytes) before
 * onComplete(true). After all attempts fail, the shared failureCount grows and onComplete(false)
 * runs with a null response.
 */
package net.jalvovia;

import android.util.Log;

import apkmanager.stringen.v1.StringResolver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

class HttpPostThread extends Thread {

	/**
	 * oldSchool is kept as saveResponseBytes; cookie is sent as the value of one request header.
	 */
	HttpPostThread(NetworkRequest2 locationTask, String cookie, boolean oldSchool) {
		this.task = locationTask;
		this.cookie = cookie;
		this.saveResponseBytes = oldSchool;
	}

	final String cookie;
	final NetworkRequest2 task;
	final boolean saveResponseBytes;

	@Override
	public void run() {
		StringBuffer body;
		HttpURLConnection connection = null;
		// Resolved once and used both as a request header value and to test the response's
		// Content-Encoding.
		final String gzipEncoding = StringResolver._se_v1("").intern();
		this.task.url = Config.getRequestUrl();
		this.task.refreshNetworkType();
		this.task.onPrepare();
		int rt = task.retryCount;
		for (; rt > 0; --rt) {

			try {
				URL url = new URL(task.url);
				// Rebuilt on every attempt so a retry does not append to the last attempt's text.
				body = new StringBuffer();
				// Each entry adds key, separator, value, separator; append(Object) turns a null
				// value into "null", and a null params map throws, which is caught and retried
				// until failure.
				for (Map.Entry<String, Object> entry : task.params
						.entrySet()) {
					body.append(entry.getKey()).append(StringResolver._se_v1("").intern());
					body.append(entry.getValue())
							.append(StringResolver._se_v1("").intern());
				}
				// Drops the final character, the trailing separator when that separator is one
				// character; an empty map leaves an empty body.
				if (body.length() > 0) {
					body.deleteCharAt(-1
							+ body.length());
				}
				connection = (HttpURLConnection) url
						.openConnection();
				connection.setRequestMethod(StringResolver._se_v1("").intern());
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setConnectTimeout(LocationLog.timeout);
				connection.setReadTimeout(LocationLog.timeout);
				connection.setRequestProperty(StringResolver._se_v1("").intern(),
						StringResolver._se_v1("").intern());
				connection.setRequestProperty(StringResolver._se_v1("").intern(),
						StringResolver._se_v1("").intern());
				connection.setRequestProperty(StringResolver._se_v1("").intern(),
						gzipEncoding);
				connection.setRequestProperty(StringResolver._se_v1("").intern(),
						this.cookie);
				OutputStream out = connection.getOutputStream();

				((OutputStream) out)
						.write((body.toString()).getBytes());
				((OutputStream) out).flush();
				((OutputStream) out).close();
				// getResponseCode sends the written body and waits; a non-200 code disconnects and
				// the loop tries again.
				if (connection.getResponseCode() == 200) {
					InputStream inputStream = connection
							.getInputStream();
					String encoding = connection
							.getContentEncoding();
					// Decompresses only when the header contains the same value that was sent;
					// otherwise the raw stream is read.
					if ((encoding != null) && (encoding.contains(gzipEncoding))) {
						inputStream = new GZIPInputStream(
								new BufferedInputStream(inputStream));
					}
					ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
					byte[] chunk = new byte[1024];
					int n;
					while (true) {
						n = inputStream.read(chunk);
						if (n == -1)
							break;
						bytesOut.write(chunk, 0, n);
					}

					inputStream.close();
					bytesOut.close();
					task.response = new String(
							bytesOut.toByteArray(),
							StringResolver._se_v1("").intern());

					// These bytes are the decompressed body, the same data decoded into response
					// above.
					if (this.saveResponseBytes) {
						task.responseBytes = bytesOut
								.toByteArray();
					}
					task.onComplete(true);
					connection.disconnect();
					break;
				}
				connection.disconnect();
			} catch (Exception e) {
				try {
					Log.d(LocationLog.tag, StringResolver._se_v1("").intern());

					continue;
				} finally {
					if (connection != null)
						connection.disconnect();
					
				}

			} catch (Error e) {
				// Errors such as OutOfMemoryError are also caught and retried here.
				try {
					Log.d(LocationLog.tag, StringResolver._se_v1("").intern());

					continue;
				} finally {
					if (connection != null)
						connection.disconnect();
				}
			}

		}
		// Same accounting as the GET thread: an exhausted rt means every attempt failed.
		if (rt <= 0) {
			NetworkRequest2.failureCount++;
			task.response = null;
			task.onComplete(false);
		} else {
			NetworkRequest2.failureCount = 0;
		}
	}
}
