package cn.jpush.android.thirdpush;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.jpush.android.cache.Key;
import cn.jpush.android.cache.Sp;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VendorTokenTest {
    private static long pendingRequestId(byte rom) {
        Map<Byte, Object> entries = ReflectionHelpers.getField(ThirdPushManager.getInstance(), "entries");
        return entries.containsKey(rom) ? ReflectionHelpers.<Long>getField(entries.get(rom), "requestId") : -1L;
    }

    // J13: a vendor token is sent to the server; on success it is saved as uploaded and no longer pending
    @Test
    public void tokenIsUploadedAndSavedOnSuccess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ThirdPushManager.getInstance().register(app, (byte) 6, "tok-6");
        long rid = pendingRequestId((byte) 6);
        assertTrue(rid > 0);
        ThirdPushManager.getInstance().onRegisterSuccess(app, rid);
        // the preference store writes on its own queue when called on the main thread
        for (int i = 0; i < 100 && !Sp.get(app, Key.ThirdPush_RegUpload((byte) 6)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("tok-6", Sp.get(app, Key.ThirdPush_RegID((byte) 6)));
        assertTrue(Sp.get(app, Key.ThirdPush_RegUpload((byte) 6)));
        assertEquals(-1L, pendingRequestId((byte) 6));
    }

    // A failed or timed-out upload is sent again three times, then dropped
    @Test
    public void failedUploadIsRetriedThreeTimes() {
        Application app = RuntimeEnvironment.getApplication();
        ThirdPushManager.getInstance().register(app, (byte) 5, "tok-5");
        long rid = pendingRequestId((byte) 5);
        for (int i = 0; i < 3; i++) {
            ThirdPushManager.getInstance().onRegisterFailed(app, rid, 1);
        }
        assertEquals(rid, pendingRequestId((byte) 5));
        ThirdPushManager.getInstance().onRequestTimeout(app, rid);
        assertEquals(-1L, pendingRequestId((byte) 5));
    }
}
