/*
 * Sends a NetworkRequest2's params over HTTPS on its own thread in a single attempt, with no
 * retry. The url comes from the caller, not from Config, and is set on the task only after
 * onPrepare and refreshNetworkType run. Redirects are not followed and the read timeout is
 * LocationLog.readTimeout. A 200 response is read fully, unzipped when its Content-Encoding
 * matches, and passed on through onComplete(true). Any other status or any exception gives a null
 * response and onComplete(false); failureCount is left alone. The finally block disconnects on
 * every path.
 */
package net.jalvovia;

import android.util.Log;

import apkmanager.stringen.v1.StringResolver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

class HttpsPostThread extends Thread {
	/**
	 * The url given here replaces task.url when run starts.
	 */
	HttpsPostThread(NetworkRequest2 locationTask, String url) {
		this.url = url;
		this.task = locationTask;
	}

	final String url;
	final NetworkRequest2 task;

	@Override
	public void run() {
		StringBuffer body;
		HttpsURLConnection connection;
		int n;
		connection = null;
		final String gzipEncoding = StringResolver._se_v1("").intern();

		// onPrepare runs before task.url is set, so it still sees the earlier url.
		task.onPrepare();
		task.refreshNetworkType();
		task.url = url;
		try {
			body = new StringBuffer();
			connection = (HttpsURLConnection) new URL(task.url)
					.openConnection();
			// With redirects off, a 3xx reply is not 200 and ends as a failure.
			connection.setInstanceFollowRedirects(false);
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setConnectTimeout(LocationLog.timeout);
			connection.setReadTimeout(LocationLog.readTimeout);
			connection.setRequestMethod(StringResolver._se_v1("").intern());
			connection.setRequestProperty(StringResolver._se_v1("").intern(),
					StringResolver._se_v1("").intern());
			connection.setRequestProperty(StringResolver._se_v1("").intern(),
					gzipEncoding);

			// The connection opens before the body is built; the body is written next through the
			// output stream that doOutput allows.
			connection.connect();
			for (Map.Entry<String, Object> entry : task.params.entrySet()) {
				body.append(entry.getKey()).append(StringResolver._se_v1("").intern());
				body.append(entry.getValue()).append(StringResolver._se_v1("").intern());
			}
			// Removes the trailing one-character separator; an empty params map sends an empty
			// body.
			if (body.length() > 0) {
				body.deleteCharAt(-1 + body.length());
			}
			connection.getOutputStream().write(
					(body.toString()).getBytes());
			connection.getOutputStream().flush();
			connection.getOutputStream().close();
			if (connection.getResponseCode() == 200) {
				InputStream inputStream = connection
						.getInputStream();
				String encoding = connection.getContentEncoding();
				if ((encoding != null) && (encoding.contains(gzipEncoding))) {
					inputStream = new GZIPInputStream(
							new BufferedInputStream(inputStream));
				}
				ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
				byte[] bytes = new byte[1024];
				while (true) {
					n = inputStream.read(bytes);
					if (n == -1)
						break;
					bytesOut.write(bytes, 0, n);
				}

				inputStream.close();
				bytesOut.close();
				task.response = new String(bytesOut.toByteArray(),
						StringResolver._se_v1("").intern());
				task.onComplete(true);
				// The return skips the failure report below, and finally still disconnects.
				return;
			}
			// Reached for any status other than 200.
			task.response = null;
			task.onComplete(false);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(LocationLog.tag, StringResolver._se_v1("").intern());
			task.response = null;
			task.onComplete(false);
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
