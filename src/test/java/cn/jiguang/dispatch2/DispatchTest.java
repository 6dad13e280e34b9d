package cn.jiguang.dispatch2;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.dispatch.DefaultDispatchAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// J26 and J27: queries by action id reach the core's default action and its router; the router's action ids
// are hidden, so an id it doesn't know answers null.
@RunWith(RobolectricTestRunner.class)
public class DispatchTest {

    @Test
    public void unknownActionIdAnswersNull() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(DataDispatcher.getData(context, "no-such-action", new Bundle(), "fallback"));
        assertNull(new DefaultDispatchAction().getDataByAction(context, "", "no-such-action", null, new Object[]{1, 2}));
    }
}
