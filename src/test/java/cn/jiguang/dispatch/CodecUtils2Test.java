package cn.jiguang.dispatch;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J25: the codec utilities the wake records and report bodies use.
@RunWith(RobolectricTestRunner.class)
public class CodecUtils2Test {

    @Test
    public void gzipAndBase64RoundTrip() throws Exception {
        byte[] data = "wake wake wake wake wake".getBytes();
        byte[] packed = CodecUtils2.gzipCompress(data);
        assertNotEquals(data.length, packed.length);
        assertArrayEquals(data, CodecUtils2.gzipDecompress(packed));
        assertEquals(0, CodecUtils2.gzipCompress(new byte[0]).length);
        assertEquals("hello", CodecUtils2.decodeBase64(CodecUtils2.encodeBase64("hello")));
    }
}
