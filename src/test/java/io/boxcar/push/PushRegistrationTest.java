package io.boxcar.push;

import com.c4m.sdk.parsers.datamodels.User;
import com.c4m.sdk.utils.VlrDeviceFramework;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest extends PushHost {

    private boolean heard(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Push")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void signedInCustomerIsRegisteredOnTheVendorServer() throws Exception {
        User.setRegisteredUser(app, new User("ann@example.com", "secret", "Ann", "Lee", null));
        new VlrDeviceFramework().registerDevice();

        await("onRegistered", () -> heard("registered"));
        String token = GCMRegistrar.getRegistrationId(app);
        JsonObject registration = vendor.registration(token);
        assertEquals("ann@example.com", registration.get("alias").getAsString());
        assertEquals("1.0", registration.get("tags").getAsJsonArray().get(0).getAsString());
    }
}
