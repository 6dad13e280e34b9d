package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jallemex.LQAPI;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start's device: each bind from the launched program reaches the service that its intent names. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    @Test
    public void eachOneShotLocationReachesTheLocationService() throws Exception {
        GameStart.launch();
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            LQAPI.GetLocation();
            LQAPI.GetLocation();
            for (int i = 0; i < 200 && printed.toString().split("\n").length < 2; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            System.setOut(stdout);
        }
        // no cell, Wi-Fi or GPS data: the location service answers each with an empty position
        String empty = Double.MIN_VALUE + "" + Double.MIN_VALUE;
        assertEquals(List.of(empty, empty), List.of(printed.toString().split("\n")));
    }
}
