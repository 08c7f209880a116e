/*
 * Tests how OpenUDID shares the device id. The service in this app must answer a transaction by
 * echoing the caller's number and then giving the id. sync must take the id that another app's
 * service returns. resync clears the stored preferences so each sync starts with no saved id, then
 * idles the main looper so binding and replies complete.
 */
package org.OpenUDID;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenUDIDTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void resync() {
        // Clearing openudid_prefs removes any id an earlier sync saved, so sync has to obtain one
        // again.
        app.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        OpenUDID.sync(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serviceAnswersTheDeviceId() throws Exception {
        resync();
        // onBind is called directly with the id action instead of going through bindService.
        IBinder binder = Robolectric.buildService(OpenUDIDService.class).create().get().onBind(new Intent(OpenUDID.ACTION_GET_UDID));
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The service must echo 1234 back first and then write the id string.
        data.writeInt(1234);
        data.setDataPosition(0);
        // Code 1 is the transaction the test expects the service to answer.
        binder.transact(1, data, reply, 0);
        reply.setDataPosition(0);

        assertEquals(1234, reply.readInt());
        assertNotNull(OpenUDID.getOpenUDID());
        assertEquals(OpenUDID.getOpenUDID(), reply.readString());
    }

    @Test
    public void syncTakesTheIdAnotherAppHolds() {
        // A second app's service is registered with the id action's filter, so the package manager
        // reports it for that action.
        ComponentName other = new ComponentName("com.example.other", "com.example.other.UdidService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(other);
        shadowOf(app.getPackageManager()).addIntentFilterForService(other, new IntentFilter(OpenUDID.ACTION_GET_UDID));
        // The fake binder uses the same reply layout as the app's own service: the caller's int
        // echoed, then an id.
        shadowOf(app).setComponentNameAndServiceForBindService(other, new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeInt(data.readInt());
                reply.writeString("5f3a9c0d1e2b4a67");
                return true;
            }
        });
        resync();

        // sync must adopt the id from the other app's reply.
        assertEquals("5f3a9c0d1e2b4a67", OpenUDID.getOpenUDID());
    }
}
