/*
 * Runs posted tasks one after another on a dedicated worker thread through an Android Handler. The
 * constructor starts the worker and waits up to five seconds for it to publish its handler and set
 * running. post, isRunning, getHandler and ensureStarted read those fields under this queue's
 * monitor. post rejects work with TaskQueueException while no worker is running. ensureStarted
 * starts a replacement worker after the old one has halted.
 */
package io.boxcar.push.queue;

import android.os.Handler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskQueue {

    /**
     * Shared by all queues, so each queue gets a distinct id for its thread name, for example
     * TASK_QUEUE_0, then TASK_QUEUE_1.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(0);

    private final int id;

    private Thread thread;

    CountDownLatch startLatch;

    Handler handler;

    boolean running = false;

    public TaskQueue() throws InterruptedException {
        id = idCounter.getAndIncrement();
        startThread();
    }

    /** Starts a new worker thread; a thread starts only once. */
    private void startThread() throws InterruptedException {
        thread = new WorkerThread(this);
        thread.setName("TASK_QUEUE_" + id);
        startLatch = new CountDownLatch(1);
        thread.start();
        // The wait gives up after five seconds and its result is not checked. running may
        // therefore still be false on return, in which case post throws.
        startLatch.await(5L, TimeUnit.SECONDS);
    }

    /**
     * Starts a new worker thread when the worker has not reported running.
     */
    public final void ensureStarted() throws InterruptedException {
        synchronized (this) {
            if (!running) {
                startThread();
            }
        }
    }

    /**
     * Throws instead of buffering when no worker is running. r runs later on the worker thread,
     * not on the caller's thread.
     */
    public final void post(Runnable r) throws TaskQueueException {
        synchronized (this) {
            if (running) {
                handler.post(r);
            } else {
                throw new TaskQueueException("Queue is not running");
            }
        }
    }

    public final boolean isRunning() {
        synchronized (this) {
            return running;
        }
    }

    public final Handler getHandler() {
        synchronized (this) {
            return handler;
        }
    }

}
