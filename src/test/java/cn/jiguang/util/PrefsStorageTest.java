package cn.jiguang.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsStorageTest {

    // A value saved for one cache id reads back for that id only.
    @Test
    public void valuesAreKeptPerCacheId() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsStorage.saveValue(context, 7, "plugin", "v1.2", false);
        assertEquals("v1.2", PrefsStorage.readValue(context, 7, "plugin"));
        assertEquals("", PrefsStorage.readValue(context, 8, "plugin"));
    }
}
