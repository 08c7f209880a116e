/*
 * Delivers a GCM push to the app as a broadcast and follows it through the push SDK. The message
 * must be stored in the notification table of bxc.db, and a system notification must be posted
 * whose content intent opens the host's screen with the push URL. The app's listener must log the
 * message. PushHost runs the vendor server and drives the looper and the started services inside
 * await.
 */
package io.boxcar.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import io.boxcar.push.model.BXCNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest extends PushHost {

    /**
     * Builds the GCM receive broadcast, limited to the app's package. The extras i, aps-alert, u
     * and aps-content-available carry the id, the text, the URL and the content-available flag,
     * and u is only added when a URL is given.
     */
    private void push(String id, String alert, String url) {
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
        gcm.setPackage(app.getPackageName());
        gcm.addCategory(app.getPackageName());
        gcm.putExtra("i", id);
        gcm.putExtra("aps-alert", alert);
        if (url != null) {
            gcm.putExtra("u", url);
        }
        gcm.putExtra("deal", "17");
        gcm.putExtra("aps-content-available", "1");
        app.sendBroadcast(gcm);
    }

    @Test
    public void gcmPushIsStoredShownAndHeard() throws Exception {
        push("n-1", "Paris tonight: -40%", "https://www.example.com/deal/17");
        // Waiting for the listener's log line ensures the broadcast has gone through the SDK's
        // services before the database and the notification manager are read.
        await("onNotification", () -> heard("notification n-1"));

        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("bxc.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT body, url FROM notification WHERE notification_id = ?", new String[]{"n-1"});
        assertTrue(c.moveToFirst());
        assertEquals("Paris tonight: -40%", c.getString(0));
        assertEquals("https://www.example.com/deal/17", c.getString(1));
        c.close();
        db.close();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is read under id 0, where the test expects the push to be shown.
        Notification shown = shadowOf(nm).getNotification(0);
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(this.opens.getName(), opens.getComponent().getClassName());
        assertEquals("https://www.example.com/deal/17", opens.getStringExtra("url"));

        // The system hands the opened screen a parceled copy of the intent.
        Parcel parcel = Parcel.obtain();
        // Writing the intent to a parcel and reading it back copies that delivery, so the
        // notification extra must survive parceling and not only sit in memory as an object.
        opens.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        // Without the SDK's class loader, the parceled BXCNotification extra cannot be rebuilt
        // when it is read.
        delivered.setExtrasClassLoader(BXCNotification.class.getClassLoader());
        BXCNotification notification = delivered.getParcelableExtra("notification");
        assertEquals("n-1", notification.getId());
        // aps-content-available was sent as 1, so the rebuilt notification must report content as
        // available.
        assertTrue(notification.isContentAvailable());
    }
}
