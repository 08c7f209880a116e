/*
 * Checks two static helpers of the push SDK. The first is the support status, which must become
 * missingNativePushAccount once the app holds GET_ACCOUNTS and the test device has no Google
 * account. The second is the URL a notification opens, which for a rich push is a page on the
 * vendor host built from the notification's id.
 */
package io.boxcar.push;

import io.boxcar.push.model.BXCNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushStatusTest extends PushHost {

    @Test
    public void gcmIsSupportedUnlessTheAppMayListAccountsAndHasNoGoogleAccount() throws Exception {
        assertEquals(SupportStatus.supported, BoxcarPush.getSupportStatus(app));

        shadowOf(app).grantPermissions("android.permission.GET_ACCOUNTS");
        assertEquals(SupportStatus.missingNativePushAccount, BoxcarPush.getSupportStatus(app));
    }

    @Test
    public void richPushOpensItsPageOnTheVendorHostOtherPushesTheirOwnUrl() throws Exception {
        // The two notifications differ only in id and in the third argument, and the assertions
        // show that this argument is what makes the first one rich.
        BXCNotification rich = new BXCNotification("n-7", "Rome", true, "https://www.example.com/rome", 0, null, new Date(), false, new HashMap<String, String>());
        BXCNotification plain = new BXCNotification("n-8", "Rome", false, "https://www.example.com/rome", 0, null, new Date(), false, new HashMap<String, String>());

        // The id n-7 gives push-n-7.html on the staging host, while the plain notification keeps
        // its own URL.
        assertEquals("http://staging.pushvendor.example/push-n-7.html", BoxcarPush.getNotificationUrl(rich));
        assertEquals("https://www.example.com/rome", BoxcarPush.getNotificationUrl(plain));
    }
}
