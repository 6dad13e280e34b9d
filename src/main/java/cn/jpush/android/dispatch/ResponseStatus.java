/*
 * Wraps a server response whose body starts with a one-byte status code. That byte is read once,
 * at construction, through parseBody. The second constructor rebuilds from another response's
 * command, rid, request id and body.
 */
package cn.jpush.android.dispatch;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushResponse;

import java.nio.ByteBuffer;

public class ResponseStatus extends JPushResponse {

    private int status = 0;

    public ResponseStatus(int cmd, long rid, long requestId,ByteBuffer body) {
        super(cmd, rid,requestId, body);

        // Called after super so that body is already set; status stays 0 if body is null or the
        // read fails.
        this.parseBody();

    }

    public ResponseStatus(JPushResponse response) {
        this(response.getCmd(), response.getRid(),response.rquestId, response.getBody());

    }

    /**
     * @return the status
     */
    public int getStatus() {
        return status;
    }


    @Override
    protected void parseBody() {
        String tag = StringResolver._se_v1("").intern();

        try {
            if (null != this.body) {

                // ByteBuffer.get reads one signed byte at the current position and advances it, so
                // a byte of 0xFF yields -1.
                status = this.body.get();
                Logger.ww(tag, StringResolver._se_v1("").intern() + status);
            }

        } catch (Throwable t) {
            Logger.ww(tag, StringResolver._se_v1("").intern());
        }
    }

    @Override
    public String toString() {
        return StringResolver._se_v1("").intern() + status +StringResolver._se_v1("").intern() + super.toString();
    }


}
