package io.boxcar.push;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest extends PushHost {

    @Test
    public void signedInCustomerIsRegisteredOnTheVendorServer() throws Exception {
        String token = registerCustomer("ann@example.com");

        JsonObject registration = vendor.registration(token);
        assertEquals("ann@example.com", registration.get("alias").getAsString());
        assertEquals("1.0", registration.get("tags").getAsJsonArray().get(0).getAsString());
    }
}
