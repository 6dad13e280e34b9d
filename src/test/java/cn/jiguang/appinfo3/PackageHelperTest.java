package cn.jiguang.appinfo3;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageHelperTest {
    @Test
    public void packageProcessAndStreamUtilities() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals(ctx.getPackageName(), PackageHelper.getProcessName(ctx));
        assertEquals(ctx.getPackageName(), PackageHelper.getCurrentPackageInfo(ctx, 0).packageName);
        assertTrue(PackageHelper.isPackageInstalled(ctx, ctx.getPackageName()));
        assertFalse(PackageHelper.isPackageInstalled(ctx, "no.such.app"));
        byte[] body = "hello hello hello".getBytes();
        assertArrayEquals(body, StreamUtils.gunzip(StreamUtils.gzipCompress(body)));
        // the remote config's expiry, a number of days ahead, goes past the end of the year
        assertTrue(DateUtils.rollDays(365) - System.currentTimeMillis() > 360 * 86_400_000L);
    }
}
