/*
 * Lifecycle hooks of an Android Service, plus version, context attachment and an intent check, for
 * an implementation to take over.
 */
package app.place;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public interface ServiceBridge {
	double getVersion();
	
	void onDestroy();
	
	int onStartCommand(Intent intent, int flags, int startId);
	
	IBinder onBind(Intent intent);

	void attach(Context context);
	
	boolean isAllowed(Intent intent);
}
