package cn.jiguang.crypto;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J14: the charset and cipher names are hidden, so the helper stops before the cipher and answers "".
@RunWith(RobolectricTestRunner.class)
public class AesCipherTest {

    @Test
    public void hiddenCipherNameGivesEmptyText() {
        assertEquals("", AesCipher.encrypt("hello", "0123456789abcdef"));
        assertEquals("", AesCipher.decrypt("aGVsbG8=", "0123456789abcdef"));
    }
}
