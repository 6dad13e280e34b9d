package cn.jiguang.executor;

import static org.junit.Assert.*;

import android.os.Looper;

import cn.jiguang.event2.CoreEvents;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J2: named thread pools, reached as the core reaches them (event 75 hands a Runnable to a pool).
@RunWith(RobolectricTestRunner.class)
public class ExecutorManagerTest {

    @Test
    public void coreEventRunsTheTaskOnAPoolThread() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Thread> ran = new AtomicReference<>();
        CoreEvents.postRunnable(() -> {
            ran.set(Thread.currentThread());
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotEquals(Looper.getMainLooper().getThread(), ran.get());
    }

    @Test
    public void aFullPoolStillRunsEveryTask() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger started = new AtomicInteger();
        CountDownLatch finished = new CountDownLatch(8);
        for (int i = 0; i < 8; i++) {
            ExecutorManager.execute("", new TaskCallback("t" + i) {
                @Override
                public void runTask() {
                    started.incrementAndGet();
                    try {
                        release.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException ignored) {
                    }
                    finished.countDown();
                }
            });
        }
        for (long end = System.currentTimeMillis() + 5000; started.get() < 6 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        // up to 5 pool threads + 2 queued; what the full pool rejects runs on a thread of its own
        assertTrue(started.get() >= 6);
        release.countDown();
        assertTrue(finished.await(5, TimeUnit.SECONDS));
    }
}
