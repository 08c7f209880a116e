package io.boxcar.push;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class PushRecheckTest extends PushHost {

    /** Moves the stored time of the last registration back by the given hours. */
    private void registeredHoursAgo(int hours) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("bxc.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE setting SET value = ? WHERE name = ?",
                new Object[]{Long.toString(System.currentTimeMillis() - hours * 3600000L), "last_registration"});
        db.close();
    }

    @Test
    public void aDayAfterRegisteringTheTickPingsTheServer() throws Exception {
        String token = registerCustomer("ann@example.com");
        registeredHoursAgo(25);

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        await("the ping", () -> vendor.lastPing(token) != null);
    }

    @Test
    public void aDeviceTheServerForgotRegistersAgainOnTheCheck() throws Exception {
        String token = registerCustomer("ann@example.com");
        restartVendor("vlr-android-key", "vlr-android-secret");
        registeredHoursAgo(25);

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        await("the new registration", () -> vendor.registration(token) != null);
    }
}
