package io.boxcar.push.queue;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Looper thread that backs one TaskQueue and hands it the Handler bound to this thread.
 */
final class WorkerThread extends Thread {

    final TaskQueue queue;

    WorkerThread(TaskQueue queue) {
        super();
        this.queue = queue;
    }

    @Override
    public final void run() {
        try {
            Looper.prepare();
            // The Handler must be created after Looper.prepare so that it binds to this thread's
            // looper.
            queue.handler = new Handler();
            queue.running = true;
            // Releases the constructor's wait only after handler and running are set.
            queue.startLatch.countDown();
            // Blocks here processing posted tasks; any Throwable ends the loop, is logged and stops
            // the queue, so later posts fail instead of going to the dead looper.
            Looper.loop();
        } catch (final Throwable t) {
            Log.e("BXCF", "Worker thread halted due to an error", t);
            synchronized (queue) {
                queue.running = false;
            }
        }
    }

}
