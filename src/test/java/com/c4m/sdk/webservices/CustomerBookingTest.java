/*
 * Drives customer and booking requests through the task queue against the test server. It covers
 * registration and login; booking, paying, listing and cloning; refused and 3-D Secure payments;
 * redeem codes; and replays after the server expires session tokens. Each test registers a fresh
 * random address, so customers never collide on the shared server. The helpers register, book and
 * pay each send one request, assert that it ended with code 2 and return the stored user or the
 * booking from the second task's error.data; fetch makes no assertion.
 */
package com.c4m.sdk.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.c4m.sdk.parsers.datamodels.Booking;
import com.c4m.sdk.parsers.datamodels.BookingCreditCard;
import com.c4m.sdk.parsers.datamodels.BookingsDataModel;
import com.c4m.sdk.parsers.datamodels.User;
import com.c4m.verylastroom.database.data.provider.BookingTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class CustomerBookingTest extends ServerTestBase {

    /**
     * A random UUID as the local part keeps each address unused on the server.
     */
    private static String email() {
        return UUID.randomUUID() + "@example.org";
    }

    private User register(String email, String inviteCode) {
        // Every customer registered here uses the password "secret", which the later login relies
        // on; inviteCode may be null.
        Progress p = run(RequestType.CREATE_CUSTOMER, new User(email, "secret", "Ann", "Lee", null), inviteCode);
        assertEquals(2, p.last());
        // Returns the user the request stored on the device, so the test sees the access token
        // kept after registration.
        return User.getRegisteredUser(activity);
    }

    private Booking book(User user, int dealId, int nights) {
        // The booking is described by deal id, night count and customer id under these keys.
        Hashtable<String, Integer> params = new Hashtable<>();
        params.put("deal_id", dealId);
        params.put("night_nb", nights);
        params.put("customer_id", user.id);
        Progress p = run(RequestType.BOOK_DEAL, params, null);
        assertEquals(2, p.last());
        return (Booking) p.tasks.get(1).error.data;
    }

    private Booking pay(User user, Booking booking, String number, String expiry, List<String> addedValues) {
        BookingCreditCard card = new BookingCreditCard();
        card.holder = "Ann Lee";
        card.number = number;
        card.cvc = "123";
        card.expiration_date = expiry;
        Progress p = new Progress();
        // PROCESS_BOOKING takes four arguments, so it is enqueued directly and awaited instead of
        // going through run.
        TaskManager.getInstance().enqueueTasks(new WebTask(p, RequestType.PROCESS_BOOKING, booking.id, user, card, addedValues));
        await(p);
        assertEquals(2, p.last());
        return (Booking) p.tasks.get(1).error.data;
    }

    private Booking fetch(long id) {
        return (Booking) run(RequestType.FETCH_BOOKING, String.valueOf(id), null).tasks.get(1).error.data;
    }

    @Test
    public void registerLogInAndFetchTheCustomer() {
        String email = email();
        // The WELCOME10 invite code is expected to give 10.00 of credit.
        User registered = register(email, "WELCOME10");
        assertNotNull(registered.access_token);
        assertEquals("10.00", registered.credit);
        assertTrue(registered.redeem_code_share_url.endsWith(registered.redeem_code));

        // Clearing the stored user first lets the failed login show that it stores nothing.
        User.setRegisteredUser(activity, null);
        // A wrong password is answered with 422.
        assertEquals(422, run(RequestType.LOGIN, new User(email, "wrong", null, null, null), null).tasks.get(1).error.code);
        assertNull(User.getRegisteredUser(activity));

        assertEquals(2, run(RequestType.LOGIN, new User(email, "secret", null, null, null), null).last());
        User loggedIn = User.getRegisteredUser(activity);
        assertEquals(registered.id, loggedIn.id);
        // Logging in again issues a new access token for the same customer id.
        assertNotEquals(registered.access_token, loggedIn.access_token);

        Progress fetched = run(RequestType.FETCH_CUSTOMER, loggedIn, null);
        assertEquals(email, ((User) fetched.tasks.get(1).error.data).email_address);
    }

    @Test
    public void bookPayListAndClone() {
        User user = register(email(), null);
        Booking hold = book(user, 101, 2);
        assertEquals(Booking.STATUS_HOLD, hold.status);

        // The spaces are stripped before the number is sent, and the PARK added value is requested
        // with the payment.
        Booking paid = pay(user, hold, "4111 1111 1111 1111".replace(" ", ""), "2099-12", List.of("PARK"));
        assertEquals(Booking.STATUS_CONFIRMED, paid.status);
        assertEquals("authorized", paid.bookingPayment.status);
        // The PARK added value raises price_total 18 above price.
        assertEquals(Double.parseDouble(paid.price) + 18, Double.parseDouble(paid.price_total), 0.001);
        // Exactly one stored booking row holds a JSON object with the confirmed status.
        try (Cursor c = activity.getContentResolver().query(BookingTable.BOOKINGS_URI, null, "booking_object LIKE ?",
                new String[]{"%\"status\":\"confirmed\"%"}, null)) {
            assertEquals(1, c.getCount());
        }

        Progress latest = run(RequestType.FETCH_BOOKINGS, null, null);
        // The listing starts with the booking just made.
        assertEquals(hold.id, ((BookingsDataModel) latest.tasks.get(1).error.data).Booking.get(0).id);

        // Cloning with true returns a new booking that is waiting for a card and keeps the same
        // two nights.
        Booking clone = (Booking) run(RequestType.CLONE_BOOKING, String.valueOf(hold.id), true).tasks.get(1).error.data;
        assertNotEquals(hold.id, clone.id);
        assertEquals(Booking.STATUS_CREDIT_CARD_PENDING, clone.status);
        assertEquals(2, clone.night_nb);
    }

    @Test
    public void refusedAndThreeDSecurePayments() throws Exception {
        User user = register(email(), null);
        // This card number is expected to end in a refused booking.
        Booking badNumber = pay(user, book(user, 201, 1), "4111111111111112", "2099-12", List.of());
        assertEquals(Booking.STATUS_REFUSED, badNumber.status);

        // This card number leaves the payment waiting for second-factor authorization, and the
        // server reports the same state when the booking is fetched.
        Booking pending = pay(user, book(user, 201, 1), "4000000000003063", "2099-12", List.of());
        assertEquals("2factor_authorization_in_progress", pending.bookingPayment.status);
        assertEquals("2factor_authorization_in_progress", fetch(pending.id).bookingPayment.status);

        // callbackHtml holds Base64 HTML; the test takes the form's action url and hidden secret
        // from it and posts the secret, as a browser would when submitting the form.
        String page = new String(Base64.getDecoder().decode(pending.callbackHtml), StandardCharsets.UTF_8);
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
        Matcher secret = Pattern.compile("name=\"secret\" value=\"([^\"]+)\"").matcher(page);
        assertTrue(action.find() && secret.find());
        HttpURLConnection post = (HttpURLConnection) new URL(action.group(1)).openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("secret=" + secret.group(1)).getBytes(StandardCharsets.UTF_8));
        }
        // Once the callback accepts the secret with 200, the server marks the payment authorized
        // and the booking confirmed.
        assertEquals(200, post.getResponseCode());

        Booking authorized = fetch(pending.id);
        assertEquals("authorized", authorized.bookingPayment.status);
        assertEquals(Booking.STATUS_CONFIRMED, authorized.status);
    }

    @Test
    public void redeemCodes() {
        User user = register(email(), null);
        // An unknown code fails with code 3, and the message is the app's invalid_code string.
        Progress invalid = run(RequestType.REDEEM, "NOPE", null);
        assertEquals(3, invalid.last());
        assertEquals(activity.getString(com.c4m.verylastroom.R.string.invalid_code), invalid.tasks.get(1).error.message);

        // SPRING25 gives a customer registered without an invite a credit of 25.00, read back by
        // fetching the customer.
        assertEquals(2, run(RequestType.REDEEM, "SPRING25", null).last());
        User fetched = (User) run(RequestType.FETCH_CUSTOMER, user, null).tasks.get(1).error.data;
        assertEquals("25.00", fetched.credit);
    }

    @Test
    public void expiredSessionLogsInAgainAndMissingEmailAsksFacebook() {
        // This customer registers with a Facebook id and token but no password.
        User facebookUser = new User(email(), null, "Bo", "Ng", "fb-" + UUID.randomUUID());
        facebookUser.facebook_access_token = "token";
        assertEquals(2, run(RequestType.CREATE_CUSTOMER, facebookUser, null).last());
        String firstToken = User.getRegisteredUser(activity).access_token;
        book(User.getRegisteredUser(activity), 301, 1);

        // After the tokens expire the listing still finishes with a new stored token; its result
        // is read from the last task, not the second.
        server.expireTokens();
        Progress replayed = run(RequestType.FETCH_BOOKINGS, null, null);
        assertEquals(2, replayed.last());
        assertEquals(1, ((BookingsDataModel) replayed.tasks.get(replayed.tasks.size() - 1).error.data).Booking.size());
        assertNotEquals(firstToken, User.getRegisteredUser(activity).access_token);

        // Without an e-mail address the account is still created, but its booking is rejected.
        User noEmail = new User(null, null, "Cy", "Ro", "fb-" + UUID.randomUUID());
        noEmail.facebook_access_token = "token";
        assertEquals(2, run(RequestType.CREATE_CUSTOMER, noEmail, null).last());
        Hashtable<String, Integer> params = new Hashtable<>();
        params.put("deal_id", 301);
        params.put("night_nb", 1);
        params.put("customer_id", User.getRegisteredUser(activity).id);
        Progress rejected = run(RequestType.BOOK_DEAL, params, null);
        // The Facebook stand-in cannot sign in, so the rejected booking gets the login error.
        assertEquals(3, rejected.last());
        assertEquals("Facebook connect error", rejected.tasks.get(rejected.tasks.size() - 1).error.message);
        // The same rejection on a task without a callback lets the queue go on.
        Progress next = new Progress();
        // The first task, with a null progress, meets the same rejection, yet the queue still runs
        // the city fetch after it to code 2.
        TaskManager.getInstance().enqueueTasks(new WebTask(null, RequestType.BOOK_DEAL, params, null), new WebTask(next, RequestType.FETCH_CITIES, null, null));
        assertEquals(2, await(next).last());
    }

    @Test
    public void expiredSessionKeepsTheFollowUpTaskAndAFailedLoginEndsTheRetry() {
        User facebookUser = new User(email(), null, "Bo", "Ng", "fb-" + UUID.randomUUID());
        facebookUser.facebook_access_token = "token";
        assertEquals(2, run(RequestType.CREATE_CUSTOMER, facebookUser, null).last());
        server.expireTokens();
        Progress replayed = new Progress(), followUp = new Progress();
        // The first array holds the tasks to run and the extra task runs after them; the follow-up
        // still ends with 2 when the first task has to log in again.
        TaskManager.getInstance().enqueueTasksWithCallback(new WebTask[]{new WebTask(replayed, RequestType.FETCH_BOOKINGS, null, null)},
                new WebTask(followUp, RequestType.FETCH_CITIES, null, null));
        assertEquals(2, await(followUp).last());
        assertEquals(2, replayed.last());

        // The stored copy of an e-mail customer has no password, so logging in again fails and the
        // request's own 401 is reported.
        register(email(), null);
        // Expiring the tokens now forces the replay to log in as the stored e-mail customer.
        server.expireTokens();
        Progress signedOut = run(RequestType.FETCH_BOOKINGS, null, null);
        assertEquals(3, signedOut.last());
        // The 401 is read from the last task, after the failed login attempt.
        assertEquals(401, signedOut.tasks.get(signedOut.tasks.size() - 1).error.code);
    }
}
