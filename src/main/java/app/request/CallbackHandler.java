/*
 * A Handler on a given Looper that routes each message to the AuthListener registered under a key
 * carried in the message's data bundle.
 */
package app.request;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import apkmanager.stringen.v1.StringResolver;

class CallbackHandler extends Handler {
    final AuthClientFactory owner;

    CallbackHandler(AuthClientFactory ownerRef, Looper looper) {
        super(looper);
        this.owner = ownerRef;
    }

    @Override
    public void handleMessage(Message msg) {
        if (DebugLog.enabled) DebugLog.log(StringResolver._se_v1("").intern());
        Bundle dataBundle = msg.getData();
        String requestKey = dataBundle.getString(StringResolver._se_v1("").intern());

        // The lookup uses the static AuthClientFactory.listeners map. A key with no listener
        // leaves listener null, and the message is dropped.
        AuthListener listener = (AuthListener) AuthClientFactory.listeners.get(requestKey);
        if (DebugLog.enabled) DebugLog.log(StringResolver._se_v1("").intern() + listener);

        if (listener != null) {
            // msg.obj must be non-null here because toString is called on it; msg.what is passed
            // on as the result code.
            listener.onAuthResult(msg.what, msg.obj.toString());
        }
    }


}
