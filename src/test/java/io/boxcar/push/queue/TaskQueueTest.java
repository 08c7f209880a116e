/*
 * Checks that a TaskQueue whose worker ended on a throwing task reports that it is not running,
 * and that ensureStarted brings it back so a newly posted task runs.
 */
package io.boxcar.push.queue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TaskQueueTest {

    @Test
    public void aQueueWhoseTaskThrewStopsAndStartsAgain() throws Exception {
        TaskQueue queue = new TaskQueue();
        queue.post(() -> {
            throw new IllegalStateException("task failed");
        });
        // Polls for up to 5 seconds for isRunning to turn false, so a timeout fails with the
        // message below.
        long end = System.currentTimeMillis() + 5000;
        while (queue.isRunning() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse("still taking tasks after its worker ended", queue.isRunning());

        queue.ensureStarted();
        CountDownLatch ran = new CountDownLatch(1);
        queue.post(ran::countDown);
        // The latch shows the restarted queue ran the new task within 5 seconds.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
