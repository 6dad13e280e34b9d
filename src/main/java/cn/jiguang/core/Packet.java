/*
 * Holds a fixed binary header and converts it to and from bytes with ByteBuffer in its default
 * big-endian order. The layout is a 2-byte version, 1-byte cmd, 1-byte subCmd, 8-byte session id,
 * an optional 4-byte extra and an 8-byte timestamp, 20 or 24 bytes in all. hasExtra is fixed at
 * construction and must agree between writer and reader, because it moves where the timestamp
 * sits.
 */
package cn.jiguang.core;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.api.utils.ProtocolUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class Packet {
    int cmd;
    int extra;
    private boolean hasExtra;
    Long sessionId;
    int subCmd;
    long timestamp;
    int version;

    public int getSubCmd() {
        return this.subCmd;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getSessionId() {
        return this.sessionId;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public int getExtra() {
        return this.extra;
    }

    public int getCmd() {
        return this.cmd;
    }

    public int getVersion() {
        return this.version;
    }

    public Packet(boolean hasExtra, int version, int cmd, int subCmd, long sessionId, int extra, long timestamp) {
        this.hasExtra = hasExtra;
        this.version = version;
        this.cmd = cmd;
        this.subCmd = subCmd;
        this.sessionId = Long.valueOf(sessionId);
        this.extra = extra;
        this.timestamp = timestamp;
    }

    /**
     * Leaves version at 0, so setVersion must be called before toBytes, or toBytes throws.
     */
    public Packet(boolean hasExtra, int cmd, int subCmd, long sessionId) {
        this(hasExtra, 0, cmd, subCmd, sessionId, 0, 0L);
    }

    public Packet(boolean hasExtra, byte[] bytes) {
        this.hasExtra = hasExtra;
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // Masking with 32767 drops the top bit of the short, so 0x8005 reads as 5.
        this.version = buffer.getShort() & 32767;
        // get() sign-extends, so a byte above 127 reads as negative; for example, 0xC8 becomes
        // -56.
        this.cmd = buffer.get();
        this.subCmd = buffer.get();
        this.sessionId = Long.valueOf(buffer.getLong());
        if (hasExtra) {
            this.extra = buffer.getInt();
        }
        // Input shorter than the 20 or 24 bytes that hasExtra implies makes ByteBuffer throw
        // BufferUnderflowException.
        this.timestamp = buffer.getLong();
    }

    public byte[] toBytes() {
        if (this.version != 0) {
            // 24 bytes fit the layout with extra; without it only 20 are written, and the flip
            // below sets the limit to 20.
            ByteBuffer buffer = ByteBuffer.allocate(24);
            // The casts keep only the low 16 or 8 bits, so a cmd of 300 is written as 44.
            buffer.putShort((short) this.version);
            buffer.put((byte) this.cmd);
            buffer.put((byte) this.subCmd);
            buffer.putLong(this.sessionId.longValue());
            if (this.hasExtra) {
                buffer.putInt(this.extra);
            }
            buffer.putLong(this.timestamp);
            // Called through Buffer so the call binds to Buffer.flip() on every runtime
            ((Buffer) buffer).flip();
            return ProtocolUtil.getBytesConsumed(buffer);
        }
        throw new IllegalStateException(StringResolver._se_v1("").intern());
    }

    @Override
    public String toString() {
        // The extra field appears in the text only when hasExtra is set.
        return StringResolver._se_v1("").intern() + this.version + StringResolver._se_v1("").intern() + this.cmd + StringResolver._se_v1("").intern() + this.subCmd + StringResolver._se_v1("").intern() + this.sessionId + (this.hasExtra ? StringResolver._se_v1("").intern() + this.extra : "") + StringResolver._se_v1("").intern() + this.timestamp;
    }
}
