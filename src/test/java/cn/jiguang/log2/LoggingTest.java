package cn.jiguang.log2;

import static org.junit.Assert.*;

import android.content.Context;
import android.util.Log;

import cn.jiguang.internal.JConstants;
import cn.jiguang.startup.CoreBootstrap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

// J3 logging (log3 goes through core event 18, log2 straight to the printer); J4 the log file's clean-up.
@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    @Test
    public void errorsReachLogcatThroughTheCoreAndKeepTheirThrowable() {
        ShadowLog.clear();
        cn.jiguang.log3.Logger2.error("JgCore", "core says hi");
        Logger2.errorTrace("JgTrace", "with trace", new IllegalStateException("boom"));

        boolean viaCore = false;
        boolean withThrowable = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type == Log.ERROR && item.msg.contains("core says hi")) {
                viaCore = true;
            }
            if (item.msg.contains("with trace") && item.throwable instanceof IllegalStateException) {
                withThrowable = true;
            }
        }
        assertTrue(viaCore);
        assertTrue(withThrowable);
    }

    @Test
    public void startupWithFileLoggingOffClearsTheLogDirectory() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File dir = new File(ctx.getFilesDir(), LogFile.cacheDir);
        dir.mkdirs();
        File old = new File(dir, "old.log");
        try (FileOutputStream out = new FileOutputStream(old)) {
            out.write("line\n".getBytes());
        }
        JConstants.getAppContext(ctx); // the core keeps the app's context (each core event sets it)
        CoreBootstrap.refreshSwitches(ctx);
        for (int i = 0; i < 100 && old.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(old.exists());
    }
}
