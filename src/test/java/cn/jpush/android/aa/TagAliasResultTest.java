package cn.jpush.android.aa;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.cache.PreferenceCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TagAliasResultTest {
    // PreferenceCache keeps an earlier test's prefs in a static, where other types may stand under the hidden key ""
    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(PreferenceCache.class, "prefs", null);
    }

    // J3: a busy answer (1) resends the request once with its own action; a second one goes to the app as an error
    @Test
    public void busyAnswerRetriesOnceThenReportsTheMappedError() {
        Context ctx = RuntimeEnvironment.getApplication();
        b_2 requests = b_2.a();
        requests.a(2, 3, 88L, null, null, null);
        assertFalse(requests.a(2));

        assertNull(requests.a(ctx, 88L, 1, new Intent()));
        assertFalse(requests.a(2));

        Intent result = requests.a(ctx, 88L, 1, new Intent());
        assertNotNull(result);
        assertEquals(JPushInterface.ErrorCode.ERROR_CODE_TOO_BUSY, result.getIntExtra("", 0));
        assertTrue(requests.a(2));
    }

    // Server codes map to the public error codes for tag, alias and property requests, and pass through otherwise
    @Test
    public void serverCodesMapToPublicErrors() {
        b_2 requests = b_2.a();
        assertEquals(JPushInterface.ErrorCode.ERROR_CODE_SERVER_UNAVAILABLE, requests.a(1, 100));
        assertEquals(JPushInterface.ErrorCode.ERROR_CODE_ALIAS_LIMIT, requests.a(2, 17));
        assertEquals(JPushInterface.ErrorCode.ERROR_CODE_PROPERTY_ERROR, requests.a(3, 1014));
        assertEquals(100, requests.a(0, 100));
        assertEquals(42, requests.a(1, 42));
    }
}
