package cn.jiguang.api.utils;

import java.nio.ByteBuffer;

public class ProtocolUtil {

    // The bytes between the buffer's position and its limit (what a flipped buffer holds).
    public static byte[] getBytesConsumed(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }
}
