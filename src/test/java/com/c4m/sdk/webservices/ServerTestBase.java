package com.c4m.sdk.webservices;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.c4m.sdk.callbacks.ResultCallback;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ReplacementServer;

/**
 * Starts the replacement server once, points the app's requests at it, and runs WebTasks through
 * TaskManager the way the screens queue them.
 */
public abstract class ServerTestBase {

    protected static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ReplacementServer(0).start();
        System.setProperty("vlr.api.url", server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        // Cleared after the class, so other test classes do not send requests to a stopped server.
        System.clearProperty("vlr.api.url");
        server.stop();
    }

    Activity activity;

    @Before
    public void resetTaskManager() {
        // Dropping the singleton gives each test an empty queue and no current task left over from
        // the test before.
        TaskManager.instance = null;
        // Deals are stored with the activity in front as their context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Progress codes reported to a task's callback, in order. */
    static final class Progress implements ResultCallback {
        /**
         * Both lists grow in step, so tasks.get(i) is the task reported with codes.get(i).
         */
        final List<Integer> codes = new ArrayList<>();
        final List<WebTask> tasks = new ArrayList<>();

        @Override
        public void onResult(int resultCode, WebTask task) {
            codes.add(resultCode);
            tasks.add(task);
        }

        int last() {
            // 0 before any report, which is below the 2 that await waits for.
            return codes.isEmpty() ? 0 : codes.get(codes.size() - 1);
        }
    }

    static Progress run(int type, Object payloadA, Object payloadB) {
        Progress progress = new Progress();
        TaskManager.getInstance().enqueueTasks(new WebTask[]{new WebTask(progress, type, payloadA, payloadB)});
        return await(progress);
    }

    static Progress run(int type, HashMap<String, Object> params) {
        Progress progress = new Progress();
        TaskManager.getInstance().enqueueTasks(new WebTask[]{new WebTask(progress, type, params)});
        return await(progress);
    }

    static Progress await(Progress progress) {
        // A code of 2 or more ends the task; 1 is only an intermediate report.
        idleUntil(() -> progress.last() >= 2);
        // Let the queue finish the task (onPostExecute) before the next one is queued.
        idleUntil(() -> TaskManager.getInstance().currentTask == null);
        assertTrue("no result: " + progress.codes, progress.last() >= 2);
        return progress;
    }

    /** Runs the main looper until the condition holds (background requests run meanwhile). */
    protected static void idleUntil(BooleanSupplier condition) {
        // A 20 s cap, so a lost callback fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Idling runs the main-thread work posted so far, such as callbacks. The sleep gives
            // background requests time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
