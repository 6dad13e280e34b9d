package cn.jiguang.device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ComponentInfo;
import android.content.pm.ProviderInfo;

import cn.jpush.android.service.DownloadProvider;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // J15: permissions, the SDK's components in the package, and the rate limit the id reads rest on.
    @Test
    public void permissionsComponentsAndRateLimit() {
        assertFalse(DeviceInfo.hasPermission(app, Manifest.permission.READ_PHONE_STATE));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(DeviceInfo.hasPermission(app, Manifest.permission.READ_PHONE_STATE));
        ComponentInfo provider = DeviceInfo.getComponentInfo(app, app.getPackageName(), DownloadProvider.class);
        assertEquals("org.cocos2dx.javascript.DownloadProvider", ((ProviderInfo) provider).authority);
        assertFalse(RateLimiter.isThrottled("imei-read", 60_000L, 5));
        assertTrue(RateLimiter.isThrottled("imei-read", 60_000L, 5));
    }

    // J16: a known network type is kept until reset (the type names are hidden, so its code is 0).
    @Test
    public void networkTypeIsCachedUntilReset() {
        ErrorCodes.networkType = "wifi";
        assertEquals("wifi", ErrorCodes.getNetworkType(app));
        assertEquals(0, ErrorCodes.getNetworkTypeCode(app));
        ErrorCodes.reset();
        assertEquals("", ErrorCodes.networkType);
        assertEquals("", ErrorCodes.getNetworkType(null));
    }

    // J17: the marked text store; the charset and marker are hidden, so writeText stops at getBytes,
    // while the XOR coding and the byte store work.
    @Test
    public void markedFileStore() {
        File file = FileUtils.getFileInFilesDir(app, "marked.txt");
        assertFalse(FileUtils.writeText(file, "abc"));
        String coded = FileUtils.encodeText("abc");
        assertNotEquals("abc", coded);
        assertEquals("abc", FileUtils.xorChars(coded));
        assertTrue(FileUtils.writeBytes(file, new byte[]{1, 2, 3}));
        assertArrayEquals(new byte[]{1, 2, 3}, FileUtils.readBytes(file));
    }
}
