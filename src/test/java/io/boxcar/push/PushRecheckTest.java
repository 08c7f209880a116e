/*
 * Tests the periodic re-check of the push registration that time-tick broadcasts drive. After the
 * stored last_registration time is moved back past a day, a tick must ping the vendor server and
 * renew the registration time, and later ticks must make no call. When the vendor server no longer
 * knows the device, the check must register it again. The helpers edit and read the setting table
 * of bxc.db directly.
 */
package io.boxcar.push;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;


@RunWith(RobolectricTestRunner.class)
public class PushRecheckTest extends PushHost {

    /** Moves the stored time of the last registration back by the given hours. */
    private void registeredHoursAgo(int hours) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("bxc.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // For 25 hours this stores now minus 90,000,000 ms. The L suffix keeps hours * 3600000 in
        // long arithmetic.
        db.execSQL("UPDATE setting SET value = ? WHERE name = ?",
                new Object[]{Long.toString(System.currentTimeMillis() - hours * 3600000L), "last_registration"});
        db.close();
    }

    /** Hours since the stored time of the last registration. */
    private long hoursSinceRegistered() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("bxc.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT value FROM setting WHERE name = ?", new String[]{"last_registration"})) {
            c.moveToFirst();
            // Integer division truncates, so a registration renewed during the test reads as 0
            // hours.
            return (System.currentTimeMillis() - Long.parseLong(c.getString(0))) / 3600000L;
        } finally {
            db.close();
        }
    }

    @Test
    public void aDayAfterRegisteringTheTickPingsTheServerOnce() throws Exception {
        String token = registerCustomer("ann@example.com");
        // 25 hours puts the last registration more than a day back.
        registeredHoursAgo(25);

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        await("the ping", () -> vendor.lastPing(token) != null);
        Long ping = vendor.lastPing(token);

        // The ping renewed the registration: the next ticks make no call until a day has passed.
        await("the renewal", () -> hoursSinceRegistered() == 0);
        // Each tick gets 300 ms of looper turns and service runs, so any ping it causes would
        // reach the server before the check below.
        for (int tick = 0; tick < 3; tick++) {
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            long until = System.currentTimeMillis() + 300;
            await("the tick", () -> System.currentTimeMillis() > until);
        }
        // The ping time is unchanged, so none of the three ticks pinged again.
        assertEquals(ping, vendor.lastPing(token));
    }

    @Test
    public void aDeviceTheServerForgotRegistersAgainOnTheCheck() throws Exception {
        String token = registerCustomer("ann@example.com");
        // The restarted server gets new handlers, so it holds none of the registrations made
        // before the restart.
        restartVendor("vlr-android-key", "vlr-android-secret");
        registeredHoursAgo(25);

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        await("the new registration", () -> vendor.registration(token) != null);
    }
}
