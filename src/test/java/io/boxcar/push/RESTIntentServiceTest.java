/*
 * Runs RESTIntentService directly with an intent that describes one call: scheme, host, port,
 * method, path, key and secret. The outcome is read from the ResultReceiver carried in that
 * intent. One call goes to PushHost's vendor server and must register a token. The other goes to a
 * local server that answers 404 with no body and must come back as a RESTException in the result
 * bundle.
 */
package io.boxcar.push;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.sun.net.httpserver.HttpServer;

import io.boxcar.push.rest.RESTException;
import io.boxcar.push.rest.RESTIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RESTIntentServiceTest extends PushHost {

    @Test
    public void oneSignedCallFromTheIntent() throws Exception {
        // -1 means no answer yet; await turns the looper until the receiver sets a code.
        final AtomicInteger code = new AtomicInteger(-1);
        // Port 8001 is where PushHost serves the vendor API.
        Intent call = call("staging.pushvendor.example", 8001, "PUT", "/api/device_tokens/tok-1", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                code.set(resultCode);
            }
        });
        // The alias holds a non-ASCII letter, so the payload must keep its encoding through the
        // signed call for the server to read the same alias back. expires is one minute ahead, in
        // seconds.
        call.putExtra("payload", "{\"alias\":\"zoë@example.com\",\"expires\":" + (System.currentTimeMillis() / 1000 + 60) + "}");
        Robolectric.buildService(RESTIntentService.class, call).create().startCommand(0, 1);

        await("the answer", () -> code.get() != -1);
        // The test expects result code 1 for a call the server accepted.
        assertEquals(1, code.get());
        assertEquals("zoë@example.com", vendor.registration("tok-1").get("alias").getAsString());
    }

    @Test
    public void aGetAnsweredWithAnErrorAndNoBodyReportsTheStatus() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress reads back below.
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", exchange -> {
            // A response length of -1 sends the headers with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        bare.start();
        final AtomicReference<Bundle> answer = new AtomicReference<>();
        Intent call = call("127.0.0.1", bare.getAddress().getPort(), "GET", "/api/ping/tok-1", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                answer.set(resultData);
            }
        });
        // The server is stopped in finally, so a timeout does not leave it listening.
        try {
            Robolectric.buildService(RESTIntentService.class, call).create().startCommand(0, 1);
            await("the answer", () -> answer.get() != null);
        } finally {
            bare.stop(0);
        }
        // The failure comes back in the result bundle as a serializable under EXTRA_CAUSE, and its
        // message must end with the status reason.
        RESTException failure = (RESTException) answer.get().getSerializable(RESTIntentService.EXTRA_CAUSE);
        assertTrue(failure.getMessage(), failure.getMessage().endsWith("Not Found"));
    }

    /** The service's intent for one signed call with the app's key and secret. */
    private Intent call(String host, int port, String method, String path, ResultReceiver receiver) {
        // The key and secret are the pair the vendor server accepts, as the first test's success
        // shows.
        Intent call = new Intent(app, RESTIntentService.class);
        call.putExtra("scheme", "http");
        call.putExtra("host", host);
        call.putExtra("port", port);
        call.putExtra("method", method);
        call.putExtra("path", path);
        call.putExtra("key", "vlr-android-key");
        call.putExtra("secret", "vlr-android-secret");
        call.putExtra("resultReceiver", receiver);
        return call;
    }
}
