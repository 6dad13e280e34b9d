package cn.jiguang.prefs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// J1: the typed preference store, as the core reads and writes its entries.
@RunWith(RobolectricTestRunner.class)
public class PrefStoreTest {

    private static PrefEntry<Integer> count() {
        return new PrefEntry<>("jg_store_test", "count", 0, false, false);
    }

    @Test
    public void mainThreadSaveIsCommittedLaterOffTheMainThread() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals(0, (int) ActionDispatcher.getPref(ctx, count()));

        ActionDispatcher.save(ctx, count().setValue(7));
        for (int i = 0; i < 100 && ActionDispatcher.loadPref(ctx, count()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(7, (int) ActionDispatcher.getPref(ctx, count()));

        ActionDispatcher.remove(ctx, "jg_store_test");
        assertEquals(0, (int) ActionDispatcher.getPref(ctx, count()));
    }
}
