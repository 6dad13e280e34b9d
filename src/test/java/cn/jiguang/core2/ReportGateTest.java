package cn.jiguang.core2;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportGateTest {
    private final Context context = RuntimeEnvironment.getApplication();

    // J12: with no control window the report goes out (the switch and window live in prefs whose file name is
    // hidden, so they can't be set here).
    @Test
    public void uploadGate() {
        assertTrue(ReportHelper.shouldUpload(context));
    }

    // J13: the server's clock is kept as an offset to the local one (seconds out).
    @Test
    public void serverTimeOffset() {
        long server = System.currentTimeMillis() + 3_600_000L;
        ServerTimeSync.saveServerTime(context, server);
        ServerTimeSync.saveServerTime(context, 0);
        assertTrue(Math.abs(ServerTimeSync.getCurrentServerTime(context) - server / 1000) <= 2);
    }
}
