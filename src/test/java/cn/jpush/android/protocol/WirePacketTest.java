package cn.jpush.android.protocol;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WirePacketTest {
    // J18: request bodies are big-endian with length-prefixed texts; the app key goes only with command 10
    @Test
    public void requestBodiesAreLaidOutAsTheServerReadsThem() {
        ByteBuffer full = ByteBuffer.wrap(PacketBuilder.encodeFull(3, (byte) 1, 99L, "ok"));
        assertEquals(3, full.getShort());
        assertEquals(1, full.get());
        assertEquals(99L, full.getLong());
        assertEquals(2, full.getShort());
        assertEquals('o', full.get());
        ByteBuffer pair = ByteBuffer.wrap(PacketBuilder.encodePair("key", 10, "{}"));
        assertEquals(3, pair.getShort());
        pair.position(5);
        assertEquals(2, pair.getShort());
        assertEquals(4, PacketBuilder.encodePair("key", 28, "{}").length);
        ByteBuffer flag = ByteBuffer.wrap(PacketBuilder.encodeWithFlag("tok", (byte) 6));
        assertEquals(3, flag.getShort());
        assertEquals(6, flag.get(5));
    }

    // J18: responses give their codes, type and time (texts need the hidden charset name)
    @Test
    public void responsesAreParsed() {
        assertEquals(7, new ShortResponse(26, 1L, 2L, ByteBuffer.wrap(new byte[]{0, 7})).getCode());
        assertEquals(5, new TextResponse(10, 1L, 2L, ByteBuffer.wrap(new byte[]{0, 5})).code);
        ByteBuffer body = ByteBuffer.allocate(11).put((byte) 2).putLong(1234L).putShort((short) 0);
        PayloadResponse payload = new PayloadResponse(3, 1L, 2L, body);
        assertEquals(2, payload.getType());
        assertEquals(1234L, payload.getTimestamp());
    }
}
