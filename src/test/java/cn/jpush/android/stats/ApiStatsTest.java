package cn.jpush.android.stats;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.SharedPreferences;

import cn.jpush.android.cache.Key;
import cn.jpush.android.cache.Sp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ApiStatsTest {
    // J16: the counted API calls are sent once a day and cleared once sent; a second call the same day sends nothing
    @Test
    public void countsAreSentOnceADayThenCleared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the counter file's name is hidden: ""
        SharedPreferences counts = app.getSharedPreferences("", 0);
        counts.edit().putInt("api_a", 3).commit();
        ReflectionHelpers.setField(ApiStatReporter.getInstance(), "context", null);
        ApiStatReporter.getInstance().init(app);
        ApiStatReporter.getInstance().reportPeriodically();
        for (int i = 0; i < 100 && !counts.getAll().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(counts.getAll().isEmpty());
        long sent = Sp.get(app, Key.LastReportApiStatisticTime());
        assertTrue(sent > 0);
        counts.edit().putInt("api_a", 1).commit();
        ApiStatReporter.getInstance().reportPeriodically();
        Thread.sleep(300);
        assertEquals(1, counts.getInt("api_a", 0));
    }
}
