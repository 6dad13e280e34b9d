/*
 * Decodes the body when constructed into a type byte, a long timestamp and a string whose length
 * is a short. Reading restarts at index 0 of the body's backing array, in ByteBuffer's default
 * big-endian order. A decoding failure is logged and leaves the fields that were not yet set at
 * their defaults.
 */
package cn.jpush.android.protocol;

import apkmanager.stringen.v1.Hfb866664;

import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushResponse;

import java.nio.ByteBuffer;

public class PayloadResponse extends JPushResponse {

    int type;
    long timestamp;
    String text;

    public PayloadResponse(int i, long aLong, long rquestId, ByteBuffer byteBuffer) {
        super(i, aLong, rquestId, byteBuffer);
        parseBody();
    }

    public PayloadResponse(JPushResponse res) {
        this(res.getCmd(), res.getRid(), res.rquestId, res.getBody());
    }

    public int getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getText() {
        return text;
    }

    @Override
    protected void parseBody() {
        try {
            ByteBuffer wrap = ByteBuffer.wrap(body.array());
            // The byte is signed, so a wire value of 0xFF becomes type -1.
            type = wrap.get();
            timestamp = wrap.getLong();
            // The length is a signed short; a wire value such as 0x8000 becomes -32768, new byte[]
            // throws, and text stays null.
            int size = wrap.getShort();
            byte[] bytes = new byte[size];
            wrap.get(bytes);
            text = new String(bytes, Hfb866664._se_v1("").intern());
        } catch (Throwable t) {
            Logger.ww(Hfb866664._se_v1("").intern(), Hfb866664._se_v1("").intern() + t.getMessage());
        }
    }


    @Override
    public String toString() {
        return Hfb866664._se_v1("").intern()
                + type
                + Hfb866664._se_v1("").intern()
                + timestamp
                + Hfb866664._se_v1("").intern()
                + text
                + Hfb866664._se_v1("").intern()
                + super.toString();
    }
}
