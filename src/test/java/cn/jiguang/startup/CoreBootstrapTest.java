package cn.jiguang.startup;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import cn.jiguang.api.JDispatchAction;
import cn.jiguang.push.PushSwitch;
import cn.jiguang.scheduler.ChannelManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreBootstrapTest {
    static final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    public static class Probe extends JDispatchAction {
        @Override
        public String getSdkVersion(String name) {
            return "";
        }

        @Override
        public void onEvent(Context context, String name, int event, int status, String data) {
            events.add(event + "/" + status);
        }
    }

    private static String next(String prefix) throws InterruptedException {
        for (String e; (e = events.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (e.startsWith(prefix)) {
                return e;
            }
        }
        return null;
    }

    // The init task tells the channels it was called, then stops at the app key (hidden in the tree): error 10003.
    @Test
    public void initTaskRunsItsChecksUpToTheMissingAppKey() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ChannelManager.getInstance().registerAction("bootprobe", Probe.class.getName());
        // the switch is static; an earlier bundle with the hidden key "" set to false (e.g. the core's network-lost
        // event, code 80) turns it off when it reaches an init task
        PushSwitch.setEnabled(true);
        events.clear();
        CoreBootstrap.submitTask(context, "", new Bundle());
        assertEquals("2001/1", next("2001/"));
        assertEquals("0/10003", next("0/"));
    }
}
