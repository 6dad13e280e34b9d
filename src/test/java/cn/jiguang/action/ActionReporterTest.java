package cn.jiguang.action;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.action2.PrefsCache;
import cn.jiguang.internal.JConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionReporterTest {
    // The stage of an action (start + separator + end) is stored when it changes, before the report goes out.
    // The Bundle keys are hidden (""), so the action name is the only value the reporter can read.
    @Test
    public void changedStageIsStored() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        JConstants.mApplicationContext = ctx;
        Bundle bundle = new Bundle();
        bundle.putString("", "action-x");
        new ActionReporter().postBundle(ctx, bundle);
        // the limit and the stage share one hidden key: the stage is written last
        String stage = null;
        for (int i = 0; i < 100 && (stage == null || stage.isEmpty()); i++) {
            Thread.sleep(50);
            try {
                stage = PrefsCache.getStringForKey(ctx, "action-x");
            } catch (ClassCastException limitStillThere) {
            }
        }
        assertEquals("00", stage);
    }
}
