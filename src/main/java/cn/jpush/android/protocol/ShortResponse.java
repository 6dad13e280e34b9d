/*
 * Reads one signed short code from the body's current position during construction. getCode
 * returns that code, or 0 if reading failed and the failure was logged. toString shows only the
 * code, not the superclass fields.
 */
package cn.jpush.android.protocol;

import apkmanager.stringen.v1.Hfb866664;

import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushResponse;

import java.nio.ByteBuffer;

public class ShortResponse extends JPushResponse {

    private int code;

    public ShortResponse(int cmd, long mid, long rid, ByteBuffer body) {
        super(cmd, mid, rid, body);
        parseBody();
    }

    public ShortResponse(JPushResponse res) {
        this(res.getCmd(), res.getRid(), res.rquestId, res.getBody());
    }

    public int getCode() {
        return code;
    }

    @Override
    protected void parseBody() {
        try {
            code = body.getShort();
        } catch (Throwable t) {
            Logger.ww(Hfb866664._se_v1("").intern(), Hfb866664._se_v1("").intern() + t.getMessage());
        }
    }

    @Override
    public String toString() {
        return Hfb866664._se_v1("").intern() + code;
    }
}
