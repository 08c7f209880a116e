package io.boxcar.push;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import com.c4m.sdk.parsers.datamodels.User;
import com.c4m.sdk.utils.VlrDeviceFramework;
import com.c4m.verylastroom.MyApplication;
import com.c4m.verylastroom.activities.HomeActivity;
import com.google.android.gcm.GCMRegistrar;
import com.sun.net.httpserver.HttpServer;


import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import server.PushVendorHandlers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the push tests: the push vendor's server on the staging port, services the
 * app starts run as the system would run them, the main looper turned until a condition holds.
 */
public abstract class PushHost {
    protected Application app;
    protected PushVendorHandlers vendor;
    /** The activity a push opens. */
    protected Class<? extends Activity> opens;
    private HttpServer http;

    @Before
    public void startVendor() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // An instance bound to this test's application is kept; only one left by another
        // application is replaced.
        if (BoxcarPush.instance != null && BoxcarPush.instance.context != app) {
            // Started by an earlier test's application in this JVM: start it as a new process would.
            BoxcarPush.instance = null;
            // initPush is called by reflection with access checks off, so the SDK is started by
            // the app's own code rather than by the test.
            Method initPush = MyApplication.class.getDeclaredMethod("initPush");
            initPush.setAccessible(true);
            initPush.invoke(app);
        }
        opens = HomeActivity.class;
        // The path is relative to the working directory, so the tests must run from the module's
        // root.
        serve(PushVendorHandlers.fromAppSettings(Paths.get("src/main/res/values/push.xml")));
    }

    /** Serves the vendor API with other client settings. */
    protected void restartVendor(String clientKey, String secret) throws Exception {
        // The old server goes first: the new one binds the same port 8001 and would fail with the
        // address in use.
        http.stop(0);
        serve(new PushVendorHandlers(clientKey, secret));
    }

    private void serve(PushVendorHandlers handlers) throws Exception {
        vendor = handlers;
        // Loopback only, on the fixed port 8001; a backlog of 0 takes the system default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8001), 0);
        http.createContext(PushVendorHandlers.DEVICE_TOKENS, vendor::deviceTokens);
        http.createContext(PushVendorHandlers.PING, vendor::ping);
        http.start();
    }

    @After
    public void stopVendor() {
        // A delay of 0 closes at once without waiting for open exchanges, so the port is free for
        // the next test.
        http.stop(0);
        // The SDK is a process singleton; each test's application starts it again.
        BoxcarPush.instance = null;
    }

    /** Whether the app's push listener has logged the message. */
    protected boolean heard(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Push")) {
            // Exact, case-sensitive match on the whole message.
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    /** Signs a customer in and registers the device as the account screen does; returns the push id. */
    protected String registerCustomer(String email) throws Exception {
        return registerCustomer(email, true);
    }

    protected String registerCustomer(String email, boolean awaitRegistered) throws Exception {
        User.setRegisteredUser(app, new User(email, "secret", "Ann", "Lee", null));
        new VlrDeviceFramework().registerDevice();
        if (awaitRegistered) {
            await("onRegistered", () -> heard("registered"));
        }
        return GCMRegistrar.getRegistrationId(app);
    }

    /** Turns the main looper and runs started services until the condition holds (20 s at most). */
    protected void await(String what, Callable<Boolean> condition) throws Exception {
        // The condition is tried first, so one that already holds returns without turning the
        // looper; the deadline is checked before each turn.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Order matters: the looper delivers queued broadcasts, which may start services;
            // those services then run; the sleep gives the HTTP server's threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    private void runStartedServices() throws Exception {
        // Started services are only recorded, not run; this drains the record, including services
        // started while draining.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
             intent = shadowOf(app).getNextStartedService()) {
            // Every started service is taken to be an IntentService; startCommand gets flags 0 and
            // start id 1.
            Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }
}
