/*
 * Tests how a signed-in customer's device is registered on the vendor server through the push SDK.
 * The tests cover the alias, tag and expiry that are sent, and a second customer replacing the
 * first under the same token. They also check that the registration id stays in bxc.db across SDK
 * restarts when the app has no version name, and that failures reach the app's Push log as
 * registration failed. The SDK is restarted by calling the application's private initPush method
 * through reflection.
 */
package io.boxcar.push;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.c4m.verylastroom.MyApplication;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.JsonObject;

import io.boxcar.push.rest.RESTException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest extends PushHost {

    @Test
    public void signedInCustomerIsRegisteredOnTheVendorServer() throws Exception {
        // The default zone is saved so the finally block can restore it for later tests in the
        // same JVM.
        TimeZone zone = TimeZone.getDefault();
        // The registration expires thirty seconds ahead in any time zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            // The time is taken in seconds, like the expires field; the delta of 5 below absorbs
            // the time the registration takes.
            long before = System.currentTimeMillis() / 1000;
            String token = registerCustomer("ann@example.com");

            JsonObject registration = vendor.registration(token);
            assertEquals("ann@example.com", registration.get("alias").getAsString());
            // The tag that is sent and the SDK's own registration list must both hold just 1.0.
            assertEquals("1.0", registration.get("tags").getAsJsonArray().get(0).getAsString());
            assertEquals(before + 30, registration.get("expires").getAsLong(), 5);
            assertEquals(java.util.Collections.singletonList("1.0"), BoxcarPush.getRegistrations());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void anotherCustomerSigningInOnTheDeviceIsRegisteredInstead() throws Exception {
        String token = registerCustomer("ann@example.com");
        // false skips waiting for the registered log line, which Ann's registration already
        // produced. The await below waits instead for the alias under the same token to change to
        // Bob's.
        registerCustomer("bob@example.com", false);

        await("bob's registration", () -> vendor.registration(token).get("alias").getAsString().equals("bob@example.com"));
    }

    /** Starts the push SDK again, as the next start of the app's process does. */
    private void restartPush() throws Exception {
        // Clearing the singleton first lets initPush start the SDK again, as a new process would.
        BoxcarPush.instance = null;
        Method initPush = MyApplication.class.getDeclaredMethod("initPush");
        initPush.setAccessible(true);
        initPush.invoke(app);
    }

    @Test
    public void anAppWithoutAVersionNameKeepsItsRegistrationOverRestarts() throws Exception {
        // The version name is cleared before the SDK restarts, so the SDK sees no version name
        // from its start.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = null;
        restartPush();
        String token = registerCustomer("ann@example.com");

        // After a second restart the stored registration_id must still equal the token.
        restartPush();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("bxc.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT value FROM setting WHERE name = ?", new String[]{"registration_id"})) {
            assertTrue(c.moveToFirst());
            assertEquals(token, c.getString(0));
        } finally {
            db.close();
        }
    }

    @Test
    public void gatewayUnregisteringTheDeviceIsReportedAsAnUnregistration() throws Exception {
        String token = registerCustomer("ann@example.com");
        // Unregistering at the GCM level must reach the app's listener as a registration failure
        // whose message names the token.
        GCMRegistrar.unregister(app);

        await("the unregistration", () -> heard("registration failed"));
        // Every logged failure with that message is checked.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Push")) {
            if (item.msg.equals("registration failed")) {
                assertEquals("Push gateway unregistered: " + token, item.throwable.getMessage());
            }
        }
    }

    @Test
    public void registrationTheServerRefusesReachesOnRegistrationFailed() throws Exception {
        // The key is the same but the secret differs, so the server refuses the signed call. That
        // refusal must reach the listener as a RESTException that carries a 401 response.
        restartVendor("vlr-android-key", "another-secret");
        registerCustomer("ann@example.com", false);

        await("onRegistrationFailed", () -> heard("registration failed"));
        RESTException refused = null;
        // The loop keeps the last RESTException that was logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Push")) {
            if (item.throwable instanceof RESTException) {
                refused = (RESTException) item.throwable;
            }
        }
        assertNotNull(refused.response);
        assertEquals(401, refused.response.statusCode);
    }
}
