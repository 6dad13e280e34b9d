package cn.jpush.android.tagalias;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.jpush.android.api.CallBackParams;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TagAliasTest {
    // J12: the service side's answer is broadcast, TagAliasReceiver gets it and the app's callback has its result
    @Test
    public void answerReachesTheCallbackThroughTheReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> results = new ArrayList<>();
        CallBackParams params = new CallBackParams();
        params.sequence = 31L;
        params.alias = "alias1";
        params.tagAliasCallBack = (code, alias, tags) -> results.add(code + " " + alias);
        TagAliasManager.getInstance().addCallback(app, 31L, params);
        TagAliasManager.getInstance().register(app);
        TagAliasHelper.sendResponse(app, 0, 6002, 31L);
        shadowOf(Looper.getMainLooper()).idle();
        // the code and the sequence go under the same hidden extra name: the sequence is kept, the code reads 0
        assertEquals("[0 alias1]", results.toString());
        assertNull(TagAliasManager.getInstance().getParams(31L));
    }
}
