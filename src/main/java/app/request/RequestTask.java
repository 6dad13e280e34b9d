/*
 * A Runnable that decides how to finish a request from its result code. Codes 601 and -1, a silent
 * request, or a URL the owner reports as blocked start a retry through the owner, spread over the
 * parsed host list when it holds more than one host. Any other code reports a null result for the
 * URL, after first waiting on the shared thread's ready flag when the code is 602.
 */
package app.request;

import apkmanager.stringen.v1.StringResolver;

import java.util.Hashtable;

class RequestTask implements Runnable {
    final int code;
    final boolean silent;
    final AuthClientFactory owner;
    final String url;
    final String tag;
    final Hashtable params;

    RequestTask(AuthClientFactory caller, int errorCode, boolean stale, String target, String label, Hashtable data) {
        this.owner = caller;
        this.code = errorCode;
        this.silent = stale;
        this.url = target;
        this.tag = label;
        this.params = data;
    }

    @Override
    public void run() {
        if(DebugLog.enabled)DebugLog.log(StringResolver._se_v1("").intern()+code+StringResolver._se_v1("").intern()+ silent +StringResolver._se_v1("").intern()+ owner.isBlocked(url));
        if (code == 601 || silent || code == -1 || owner.isBlocked(url)) {
            if(DebugLog.enabled)DebugLog.log(StringResolver._se_v1("").intern());

            // A null list or a single host falls back to requestSingle with the original URL.
            String[] hostList = HostParser.parse(AuthClientFactory.hostList);
            if (hostList != null && hostList.length > 1) {
                if(DebugLog.enabled)DebugLog.log(StringResolver._se_v1("").intern()+hostList.length);
                if(DebugLog.enabled)DebugLog.log(StringResolver._se_v1("").intern());
                owner.requestEach(silent, tag, params, hostList, url);

            } else {
               owner.requestSingle(silent, tag, params, url);
            }

        } else {
            if (602 == code) {
                if(DebugLog.enabled)DebugLog.log(StringResolver._se_v1("").intern());
                // Blocks this worker until signalReady has been called on
                // AuthClientFactory.thread.
                AuthClientFactory.thread.awaitReady();
            } else {
                if(DebugLog.enabled)DebugLog.log(StringResolver._se_v1("").intern());
            }

            // For example, code 200, not silent and an unblocked URL lead here with no wait and
            // call notifyResult(null, url).
            owner.notifyResult(null, url);

        }

    }
}
