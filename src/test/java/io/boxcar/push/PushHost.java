package io.boxcar.push;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
    private HttpServer http;

    @Before
    public void startVendor() throws Exception {
        app = RuntimeEnvironment.getApplication();
        vendor = PushVendorHandlers.fromAppSettings(Paths.get("src/main/res/values/push.xml"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8001), 0);
        http.createContext(PushVendorHandlers.DEVICE_TOKENS, vendor::deviceTokens);
        http.createContext(PushVendorHandlers.PING, vendor::ping);
        http.start();
    }

    @After
    public void stopVendor() {
        http.stop(0);
        // The SDK is a process singleton; each test's application starts it again.
        BoxcarPush.instance = null;
    }

    /** Turns the main looper and runs started services until the condition holds (10 s at most). */
    protected void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    private void runStartedServices() throws Exception {
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
             intent = shadowOf(app).getNextStartedService()) {
            Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }
}
