package com.meiqia.core.crash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.meiqia.core.bean.MQClient;
import com.meiqia.core.bean.MQMessage;

import java.io.File;
import java.lang.reflect.Field;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashPackageTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Thread.UncaughtExceptionHandler original;

    @Before
    public void setUp() throws Exception {
        original = Thread.getDefaultUncaughtExceptionHandler();
        Field instance = CrashReporter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // the storage state the reporter checks for is a hidden string, which the stand-in leaves empty
        ShadowEnvironment.setExternalStorageState("");
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    private File crash(CrashReporter reporter, Throwable error) {
        List<Throwable> seen = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> seen.add(e));
        reporter.register();
        assertSame(reporter, Thread.getDefaultUncaughtExceptionHandler());
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error);
        reporter.unregister();
        assertEquals(Collections.singletonList(error), seen);
        File[] reports = context.getExternalCacheDir().listFiles(File::isFile);
        assertEquals(1, reports.length);
        return reports[0];
    }

    @Test
    public void uncaughtExceptionIsSavedAndPreviousHandlerRuns() throws Exception {
        CrashReporter reporter = CrashReporter.getInstance(context);
        File report = crash(reporter, new IllegalStateException("boom"));
        // every key is hidden, so the last value written under it stands: the report's entry names the class
        JSONObject json = new JSONObject(reporter.readFile(report));
        assertEquals(IllegalStateException.class.getName(), json.getJSONArray("").getJSONObject(0).getString(""));
    }

    @Test
    public void cachedCrashesStayUntilTheUploadIsSent() {
        CrashReporter reporter = CrashReporter.getInstance(context);
        File report = crash(reporter, new RuntimeException());
        // the upload address is a hidden string, so no request goes out and the cached report is kept
        reporter.sendCachedCrashes();
        assertEquals(1, context.getExternalCacheDir().listFiles(File::isFile).length);
        assertEquals(true, report.exists());
        ShadowEnvironment.setExternalStorageState("unknown"); // no shared storage: no files directory
        assertNull(MQUtils.getExternalFilesDirPath(context));
    }

    @Test
    public void clientPrefsKeepValuesPerClient() {
        ClientPrefs prefs = new ClientPrefs(context);
        MQClient first = new MQClient();
        first.setTrackId("first");
        MQClient second = new MQClient();
        second.setTrackId("second");
        prefs.saveClientString(first, "one");
        prefs.saveClientString(second, "two");
        assertEquals("one", prefs.getClientString(first));
        assertEquals("two", prefs.getClientString(second));
        // without a client the stored id takes the client's place in the key
        prefs.saveStoredString("stored");
        prefs.saveClientString(null, "three");
        assertEquals("three", prefs.getClientString(null));
        prefs.saveStoredString("other");
        assertNull(prefs.getClientString(null));
        // a user without the legacy fields gets no client, and the stored id is given back
        assertNull(MQUtils.buildClient("user", prefs));
        assertEquals("other", prefs.getAppStoredString());
    }

    @Test
    public void serverJsonBecomesBeans() throws Exception {
        // every field's key is hidden, so all of them read the one value the server put under it
        MQMessage message = JsonConverter.parseMessage(new JSONObject().put("", 42));
        assertEquals(42, message.getId());
        assertEquals("42", message.getExtra());
        // a simple message whose content is not an object is still read
        assertEquals(42, JsonConverter.parseSimpleMessage(new JSONObject().put("", 42)).getId());
        assertArrayEquals(new long[]{42}, MQUtils.getMessageIds(Collections.singletonList(message)));

        Map<String, Object> map = new LinkedHashMap<>();
        map.put("list", Arrays.asList(1, "a"));
        map.put("array", new int[]{2, 3});
        map.put("nested", Collections.singletonMap("flag", true));
        assertEquals("{\"list\":[1,\"a\"],\"array\":[2,3],\"nested\":{\"flag\":true}}", JsonConverter.mapToJson(map).toString());
    }

    @Test
    public void digestAndCipherStopAtTheirHiddenNames() {
        // the digest algorithm is a hidden name: the digest falls back to the input
        assertEquals("text", StringDigest.digest("text"));
        // the key's charset is a hidden name: encryption and decryption refuse
        assertThrows(GeneralSecurityException.class, () -> SymmetricCrypto.encrypt("key", "text"));
        assertThrows(GeneralSecurityException.class, () -> SymmetricCrypto.decrypt("key", "dGV4dA=="));
        assertArrayEquals(new byte[]{1, 2, 3}, SymmetricCrypto.concat(new byte[]{1}, new byte[]{2, 3}));
        assertNull(SymmetricCrypto.concat(null, new byte[0]));
    }
}
