/*
 * Decodes an optional short code and then a text whose length is a short, reading from the body's
 * current position when constructed. message stays null whenever the text is not read.
 */
package cn.jpush.android.protocol;

import apkmanager.stringen.v1.Hfb866664;

import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushResponse;

import java.nio.ByteBuffer;

public class TextResponse extends JPushResponse {

    public int code;
    String message;

    public TextResponse(int i, long aLong, long rquestId, ByteBuffer byteBuffer) {
        super(i, aLong, rquestId, byteBuffer);
        parseBody();
    }

    public TextResponse(JPushResponse res) {
        this(res.getCmd(), res.getRid(), res.rquestId, res.getBody());
    }

    public String getMessage() {
        return message;
    }

    @Override
    protected void parseBody() {
        String tag = Hfb866664._se_v1("").intern();
        try {
            int cmd = this.cmd;
            // Only commands 10 and 38 carry a code; for any other command the code stays 0, so the
            // text is always read.
            if (cmd == 10 || cmd == 38) {
                code = body.getShort();
            }
            // Command 38 carries the text even with a non-zero code
            if (cmd == 38 || code <= 0) {
                // For example, command 10 with code 0 reads the text, while code 5 logs an error
                // and leaves message null. A negative length throws and is caught below.
                byte[] bytes = new byte[body.getShort()];
                body.get(bytes);
                this.message = new String(bytes, Hfb866664._se_v1("").intern());
            } else {
                Logger.e(tag, Hfb866664._se_v1("").intern() + code);
            }
        } catch (Throwable t) {
            Logger.ww(tag, Hfb866664._se_v1("").intern() + t.getMessage());
        }
    }

    @Override
    public String toString() {
        return Hfb866664._se_v1("").intern()
                + message
                + Hfb866664._se_v1("").intern()
                + super.toString();
    }
}
