package cn.jiguang.dy;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J29: the native library can't be loaded; the class still loads and the probe fails as a missing native.
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    @Test
    public void nativeProbeWithoutLibrary() {
        Protocol protocol = new Protocol();
        try {
            protocol.getVersion(0);
            fail();
        } catch (UnsatisfiedLinkError expected) {
        }
    }
}
