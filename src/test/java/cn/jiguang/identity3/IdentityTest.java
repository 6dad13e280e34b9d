package cn.jiguang.identity3;

import static org.junit.Assert.*;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.identity.DeviceIdentity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// J7 client id, J8 crypto helpers, J10 the device identity record.
@RunWith(RobolectricTestRunner.class)
public class IdentityTest {

    @Test
    public void aClientIdIsGeneratedWhenNoneIsStored() {
        Context ctx = RuntimeEnvironment.getApplication();
        String id = ClientIdProvider.getClientId(ctx);
        assertFalse(TextUtils.isEmpty(id));
        assertEquals(0, ClientIdProvider.source);
    }

    @Test
    public void eachRequestGetsAFreshSixteenCharKey() {
        String a = CryptoUtils.generateKeyString(2);
        String b = CryptoUtils.generateKeyString(2);
        assertEquals(16, a.length());
        assertNotEquals(a, b);
        int id = CryptoUtils.randomId();
        assertTrue(id >= 0 && id <= 0xffffff);
    }

    @Test
    public void identityRecordIsEmptyOnlyWithoutIdsAndKeepsThemOutWhileRulesBlock() {
        DeviceIdentity identity = new DeviceIdentity();
        assertTrue(identity.isEmpty());
        identity.altId = "alt-1";
        assertFalse(identity.isEmpty());
        // rules 1023-1025 are off until the cloud rule config allows them
        assertEquals(0, identity.toJson().length());
    }
}
