package cn.jiguang.packet;

import android.content.Context;

import cn.jiguang.core.Packet;
import cn.jiguang.internal.JConstants;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

// Builds the push connection's packets: a core.Packet header (24 bytes: length, cmd, sub-cmd,
// request id, tcp session id, timestamp or uid) followed by the body.
public class PacketBuilder {
    public static final int HEADER_LENGTH = 24;
    public static final int CMD_LOGIN = 1;
    public static final int CMD_HEARTBEAT = 2;

    // Body of a channel record: two shorts and a length-prefixed UTF-8 string.
    public static byte[] build(short state, short flag, String value) {
        byte[] text = value != null ? value.getBytes(StandardCharsets.UTF_8) : new byte[0];
        ByteBuffer buffer = ByteBuffer.allocate(6 + text.length);
        buffer.putShort(state);
        buffer.putShort(flag);
        buffer.putShort((short) text.length);
        buffer.put(text);
        return buffer.array();
    }

    // A whole request packet: header for cmd/sub-cmd and request id, then the body.
    public static byte[] buildRequest(Context context, int cmd, int subCmd, long requestId, byte[] body, long timestamp) {
        return pack(cmd, subCmd, requestId, JConstants.tcpSessionId, timestamp, body);
    }

    // The heartbeat packet: flag and connection mode in the body, the uid in the header.
    public static byte[] buildSession(Long requestId, int tcpSessionId, long uid, short flag, int cid) {
        ByteBuffer body = ByteBuffer.allocate(6);
        body.putShort(flag);
        body.putInt(cid);
        return pack(CMD_HEARTBEAT, 0, requestId != null ? requestId : 0L, tcpSessionId, uid, body.array());
    }

    // The session negotiates no cipher (JConstants.tcpAlgorithm stays -1), so packets go out as built.
    public static byte[] encrypt(Context context, byte[] packet) {
        return packet;
    }

    public static byte[] pack(int cmd, int subCmd, long requestId, int tcpSessionId, long timestamp, byte[] body) {
        int bodyLength = body != null ? body.length : 0;
        byte[] header = new Packet(true, HEADER_LENGTH + bodyLength, cmd, subCmd, requestId, tcpSessionId, timestamp).toBytes();
        ByteBuffer buffer = ByteBuffer.allocate(header.length + bodyLength);
        buffer.put(header);
        if (body != null) {
            buffer.put(body);
        }
        return buffer.array();
    }
}
