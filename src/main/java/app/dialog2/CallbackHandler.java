package app.dialog2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// Passes the chosen item on to the dialog's callback on the main thread.
final class CallbackHandler extends Handler {

	CallbackHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public final void handleMessage(Message message) {
		DialogHelper.callback.onProgress(message.what);
	}

}
