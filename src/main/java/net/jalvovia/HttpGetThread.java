/*
 * Runs one request of a NetworkRequest2 on its own thread, trying up to the task's retryCount
 * times. Before the first try it sets the task's url from Config, refreshes the shared network
 * type and calls onPrepare. An attempt that gets status 200 reads the whole body into
 * task.response, calls onComplete(true) and stops the loop. Other statuses and exceptions move on
 * to the next attempt. When the count runs out, the static failureCount grows and
 * onComplete(false) is reported; on success that counter is reset to zero.
 */
package net.jalvovia;

import android.util.Log;

import apkmanager.stringen.v1.StringResolver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpGetThread extends Thread {
	HttpGetThread(NetworkRequest2 locationTask) {
		this.task = locationTask;
	}

	final NetworkRequest2 task;

	@Override
	public void run() {
		this.task.url = Config.getRequestUrl();
		// determine network type
		this.task.refreshNetworkType();
		this.task.onPrepare();

		// rt counts down and break leaves it positive, so rt > 0 after the loop means success;
		// with retryCount 3 and success on the third try rt is 1, and a retryCount of 0 or less
		// skips the loop and reports failure.
		int rt = task.retryCount;
		for (; rt > 0; --rt) {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(task.url)
						.openConnection();
				connection.setRequestMethod( StringResolver._se_v1("").intern());
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setConnectTimeout(LocationLog.timeout);
				connection.setReadTimeout(LocationLog.timeout);
				connection.setRequestProperty(StringResolver._se_v1("").intern(),
						StringResolver._se_v1("").intern());
				connection.setRequestProperty(StringResolver._se_v1("").intern(),
						StringResolver._se_v1("").intern());

				// Only 200 counts as success; any other code just disconnects and the loop tries
				// again without logging.
				if (connection.getResponseCode() == 200) {
					InputStream inputStream = connection
							.getInputStream();
					ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
					// Reads 1024-byte chunks until read returns -1, so the full body is held in
					// memory.
					byte[] chunk = new byte[1024];
					int n;
					while (true) {
						n = inputStream.read((byte[]) chunk);
						if (n == -1)
							break;
						bytesOut.write((byte[]) chunk,
								0, n);
					}

					inputStream.close();
					bytesOut.close();
					task.response = new String(
							bytesOut.toByteArray(),
							StringResolver._se_v1("").intern());
					task.onComplete(true);
					connection.disconnect();
					break;
				}
				connection.disconnect();
			} catch (Exception e) {
				try {
					Log.d(LocationLog.tag, StringResolver._se_v1("").intern());

					// The finally block disconnects before this continue starts the next attempt.
					continue;
				} finally {
					if (connection != null)
						connection.disconnect();
				}
			}
		}

		// count consecutive failures
		if (rt <= 0) {
			// The counter is static, so all requests share it; response is cleared so
			// onComplete(false) sees null.
			NetworkRequest2.failureCount++;
			task.response = null;
			task.onComplete(false);
		} else {
			NetworkRequest2.failureCount = 0;
		}
	}
}
