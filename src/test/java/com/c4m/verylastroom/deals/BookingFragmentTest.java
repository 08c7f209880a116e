/*
 * Drives the booking flow of HomeActivity through its views under Robolectric, against the server
 * held in the field inherited from ServerTestBase. signIn creates a fresh customer. Each test then
 * opens deal 101 and taps Book now through bookNow, pays through pay, and may go through the 3-D
 * Secure bank page of threeDSecurePage. It then checks the coupon, reservation screen, alerts or
 * polling that follow. Every wait goes through idleUntil, which advances the main looper in small
 * real-time steps for up to 20 s, so server answers, delayed posts and poll back-offs run between
 * checks. Dialog shadows are reset before any step whose latest dialog a test reads.
 */
package com.c4m.verylastroom.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.c4m.sdk.callbacks.ResultCallback;
import com.c4m.sdk.parsers.datamodels.Booking;
import com.c4m.sdk.parsers.datamodels.Deal;
import com.c4m.sdk.parsers.datamodels.User;
import com.c4m.sdk.utils.AppFlags;
import com.c4m.sdk.utils.MiscUtils;
import com.c4m.sdk.webservices.RequestType;
import com.c4m.sdk.webservices.ServerTestBase;
import com.c4m.sdk.webservices.TaskManager;
import com.c4m.sdk.webservices.WebTask;
import com.c4m.verylastroom.R;
import com.c4m.verylastroom.activities.HomeActivity;
import com.c4m.verylastroom.database.data.provider.BookingTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * As a user: signed in, a deal open, Book now; against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingFragmentTest extends ServerTestBase {

    /**
     * Card numbers handed to pay: the payment tests expect CARD to be paid directly and CARD_3DS
     * to lead to the bank page that threeDSecurePage waits for.
     */
    static final String CARD = "4242424242424242";
    static final String CARD_3DS = "4000000000003063";

    HomeActivity activity;

    @Before
    public void signIn() throws Exception {
        // Stored with commit, which writes synchronously, before the activity is built, so the
        // activity is set up with the first-run flag already false.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(AppFlags.PREF_FIRST_RUN, false).commit();
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A random address gives each test a customer of its own; run fails the test unless the
        // result code is 2. These names are the ones the coupon test later expects as "Ann Lee".
        run(RequestType.CREATE_CUSTOMER, new User(UUID.randomUUID() + "@example.org", "secret", "Ann", "Lee", null), null);
    }

    @Test
    public void paidBookingShowsTheCoupon() {
        BookingFragment booking = bookNow(1);
        // bookNow has already waited for a booking id, so the loading overlay must be hidden by
        // now.
        assertEquals(View.GONE, booking.loadingLayout.getVisibility());
        View form = booking.getView();
        TextView total = (TextView) form.findViewById(R.id.booking_added_values_total_price);
        String before = total.getText().toString();
        CheckBox parking = (CheckBox) form.findViewById(R.id.added_values_booking_optional_checkbox);
        // Ticking the optional parking extra must change the displayed total; only the change is
        // checked, not the amount.
        parking.performClick();
        assertTrue(!before.equals(total.getText().toString()));

        pay(booking, CARD);
        idleFor(CouponFragment.class);
        // The bookings tab is selected under the coupon.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(ReservationFragment.class.getCanonicalName()));
    }

    @Test
    public void reservationShowsTheLastConfirmedBookingAsCoupon() {
        BookingFragment booking = bookNow(1);
        // Parking is ticked so that the coupon later lists it among its extras.
        booking.getView().findViewById(R.id.added_values_booking_optional_checkbox).performClick();
        pay(booking, CARD);
        // Tapping the coupon's button closes it; the waits below check that it is removed and that
        // the reservation screen then shows the booking as a coupon.
        idleFor(CouponFragment.class).getView().findViewById(R.id.btn_coupon).performClick();

        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(CouponFragment.class.getCanonicalName()) == null);
        ReservationFragment reservation = (ReservationFragment) idleFor(ReservationFragment.class);
        idleUntil(() -> reservation.getView() != null
                && reservation.getView().findViewById(R.id.layout_coupon).getVisibility() == View.VISIBLE);
        View coupon = reservation.getView();
        // The booking number must begin with the reservation_xxx text formatted with "C".
        assertTrue(text(coupon, R.id.tv_booking_number).startsWith(activity.getString(R.string.reservation_xxx, "C")));
        assertEquals("Ann Lee", text(coupon, R.id.tv_user_name));
        // Row 1 of the coupon's extras must hold the parking ticked above.
        assertEquals("Parking", text(((ViewGroup) coupon.findViewById(R.id.coupon_added_values)).getChildAt(1), R.id.added_values_coupon_title));
        assertEquals(activity.getString(R.string.payment_done), text(coupon, R.id.tv_payment_status));

        // getNextStartedActivity removes the intent it returns, so the dial intent is consumed
        // here before navigation starts another.
        coupon.findViewById(R.id.tv_call_hotel).performClick();
        assertEquals("tel:+33 1 40 00 00 11", shadowOf(activity).getNextStartedActivity().getDataString());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.85);
        here.setLongitude(2.35);
        // Permission, an enabled GPS provider and a last known location are all set before the
        // tap, so the directions link carries this location as saddr; daddr is the hotel position
        // the test expects.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        coupon.findViewById(R.id.tv_navigate_hotel).performClick();
        assertEquals("http://maps.google.com/maps?f=d&daddr=48.8556,2.358&saddr=48.85,2.35",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void dealDatesInAnotherFormAreLeftOutOfCouponAndDetails() {
        // Pays without extras, then waits for the reservation screen to hold its deal before a
        // different booking is shown in it.
        pay(bookNow(1), CARD);
        idleFor(CouponFragment.class).getView().findViewById(R.id.btn_coupon).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(CouponFragment.class.getCanonicalName()) == null);
        ReservationFragment reservation = (ReservationFragment) idleFor(ReservationFragment.class);
        idleUntil(() -> reservation.deal != null);
        Booking booking;
        // Takes the newest row of the bookings provider and parses its booking_object column with
        // the app's Gson; the altered copy below is only shown, not written back.
        // try-with-resources closes the cursor.
        try (Cursor rows = activity.getContentResolver().query(BookingTable.BOOKINGS_URI, null, null, null, null)) {
            rows.moveToLast();
            booking = MiscUtils.createGson().fromJson(rows.getString(rows.getColumnIndex("booking_object")), Booking.class);
        }
        // An ISO 8601 start with a "Z" zone and no scheduled date.
        Deal deal = booking.deals.get(0);
        deal.scheduled_date = null;
        deal.start_at = deal.start_at.replace("+0000", "Z");
        reservation.showBooking(booking);
        // Arrival must read as the arrival_date text with an empty date, so the start in the other
        // form is left out rather than shown.
        assertEquals(activity.getString(R.string.arrival_date, ""), text(reservation.getView(), R.id.tv_arrival_date));

        DealDetailsFragment details = new DealDetailsFragment();
        Bundle args = new Bundle();
        args.putInt("ARG_DEAL_ID", 101);
        args.putInt("ARG_CITY_ID", 1);
        args.putInt("ARG_NB_NIGHTS", 1);
        details.setArguments(args);
        activity.showFragment(details, true);
        idleUntil(() -> details.bookNowButton != null && details.bookNowButton.isEnabled());
        // A scheduled date in another form: the screen is filled without its dates.
        details.deal.scheduled_date = "03/05/2024";
        // No assertion follows: the test passes if onCreateDeal fills the screen without throwing
        // on the date in the other form.
        details.onCreateDeal(details.deal);
    }

    @Test
    public void signedOutReservationOffersToConnect() {
        // Clearing the registered user before selecting item 2, which opens the reservation
        // screen, leaves nobody signed in there.
        User.setRegisteredUser(activity, null);
        activity.selectItem(2);
        View screen = idleFor(ReservationFragment.class).getView();
        // Once the no-coupons layout is up, the no-user prompt must show and the coupon must be
        // hidden.
        idleUntil(() -> screen.findViewById(R.id.layout_no_coupons).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_no_user).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_coupon).getVisibility());
        // Connect must lead to the account screen.
        screen.findViewById(R.id.btn_connect).performClick();
        idleFor(AccountFragment.class);
    }

    /**
     * Reads the text of a TextView under parent; an id that is missing or is not a TextView fails
     * the test with an exception.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void refusedCardIsAlerted() {
        BookingFragment booking = bookNow(1);
        // A number that differs from CARD only in its last digit, which the payment is expected to
        // refuse with the payment_refused alert.
        pay(booking, "4242424242424241");
        // bookNow reset the dialog shadows, so the first dialog seen here is the one raised by
        // this payment.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.payment_refused), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void threeDSecureBookingIsAuthorizedWhilePolling() throws Exception {
        BookingFragment booking = bookNow(1);
        // threeDSecurePage has already loaded the bank page and shown its explanation dialog.
        WebView page = threeDSecurePage(booking);
        // The bank page is sent: the view fades out and the booking is polled until it is decided.
        shadowOf(page).getWebViewClient().onPageStarted(page, server.getUrl(), null);
        // At least two polls must go out while the bank has not answered, with the overlay still
        // shown.
        idleUntil(() -> booking.pollCount >= 2);
        assertEquals(View.VISIBLE, booking.loadingLayout.getVisibility());
        // An empty answer confirms at the bank, after which the booking must end on the coupon.
        answerAtTheBank(shadowOf(page).getLastLoadDataWithBaseURL().data, "");
        idleFor(CouponFragment.class);
    }

    @Test
    public void threeDSecureRefusedAtTheBankIsAlertedAndTheBookingCloned() throws Exception {
        BookingFragment booking = bookNow(1);
        WebView page = threeDSecurePage(booking);
        // Id of the booking refused at the bank, kept so that the clone's new id can be told apart
        // from it.
        long refused = booking.bookingId;
        shadowOf(page).getWebViewClient().onPageStarted(page, server.getUrl(), null);
        // Refuses at the bank instead of confirming.
        answerAtTheBank(shadowOf(page).getLastLoadDataWithBaseURL().data, "&answer=Refuse");
        // The unauthorized payment is cloned into a new booking to pay again; its answer hides the overlay.
        idleUntil(() -> booking.bookingId != refused && booking.loadingLayout.getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.payment_refused), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void doneChecksEachMissingFieldAndTermsOpen() {
        BookingFragment booking = bookNow(1);
        EditText lastName = (EditText) booking.getView().findViewById(R.id.et_family_name);
        lastName.setText("");
        // Done on the last-name field checks the whole form. No card field has been filled yet, so
        // the toast must list each missing field after please_verify, joined by a comma and two
        // spaces. The button must stay enabled.
        lastName.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(activity.getString(R.string.please_verify) + " " + activity.getString(R.string.hint_lastName)
                        + ",  " + activity.getString(R.string.hint_nb_card) + ",  " + activity.getString(R.string.hint_code)
                        + ",  " + activity.getString(R.string.hint_expiration),
                ShadowToast.getTextOfLatestToast());
        assertTrue(booking.bookNowButton.isEnabled());

        // Pages are fetched before tapping info, which must then open the page titled "Terms and
        // conditions".
        run(RequestType.FETCH_PAGES, null, null);
        booking.getView().findViewById(R.id.ib_info).performClick();
        assertEquals("Terms and conditions", idleFor(HtmlContentFragment.class).getArguments().getString("ARG_TITLE"));
    }

    @Test
    public void pendingThreeDSecureBookingIsResumedForTheSameNights() {
        BookingFragment first = bookNow(1);
        // Leaves the first booking waiting at the bank page, then goes back.
        threeDSecurePage(first);
        long pending = first.bookingId;
        activity.getSupportFragmentManager().popBackStack();

        // Booking the same deal for the same nights must resume the pending booking: the same id,
        // plus the pending dialog title.
        assertEquals(pending, bookNow(1).bookingId);
        assertEquals(activity.getString(R.string.three_d_secure_pending_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        activity.getSupportFragmentManager().popBackStack();
        // A different night count must not resume it and must get a new booking id.
        assertTrue(bookNow(2).bookingId != pending);
    }

    @Test
    public void pollTimesOutWithBackOffThenOffersRetryAndSupport() {
        BookingFragment booking = bookNow(1);
        WebView page = threeDSecurePage(booking);
        // Wall-clock time is measured because idleUntil moves the looper in step with the real
        // clock, so the back-off delays take real time.
        long start = System.currentTimeMillis();
        shadowOf(page).getWebViewClient().onPageStarted(page, server.getUrl(), null);
        AlertDialog timeOut = timeOutDialog();
        // Polls 2, 3 and 4 wait ln(5^n)/3 s each: about 4.8 s before the fifth answer.
        long waited = System.currentTimeMillis() - start;
        // By the waits above: ln 25/3 ≈ 1.07 s, ln 125/3 ≈ 1.61 s and ln 625/3 ≈ 2.15 s, 4.83 s in
        // all. The upper bound stays under idleUntil's 20 s limit.
        assertTrue("waited " + waited, waited >= 4800 && waited < 15000);
        assertEquals(activity.getString(R.string.three_d_secure_time_out_popup_title), shadowOf(timeOut).getTitle());

        // A retry polls a whole round again.
        start = System.currentTimeMillis();
        timeOut.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One retry is counted. Setting the count to 3 is expected to make the next time-out the
        // final one, shown with the fail title.
        assertEquals(1, booking.retryCount);
        booking.retryCount = 3;
        AlertDialog fail = timeOutDialog();
        assertTrue(System.currentTimeMillis() - start >= 4800);
        assertEquals(activity.getString(R.string.three_d_secure_time_out_popup_title_fail), shadowOf(fail).getTitle());
        // The fail dialog's positive button must start a mail intent to reach support.
        fail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("message/rfc822", shadowOf(activity).getNextStartedActivity().getType());
    }

    // ---- the user's steps

    /** Opens deal 101 for some nights and taps its Book now. */
    BookingFragment bookNow(int nights) {
        // Clears remembered dialogs so that tests reading the latest dialog see only the ones
        // raised from here on.
        ShadowAlertDialog.reset();
        DealDetailsFragment deal = new DealDetailsFragment();
        Bundle args = new Bundle();
        args.putInt("ARG_DEAL_ID", 101);
        args.putInt("ARG_CITY_ID", 1);
        // Only the night count varies; deal 101 in city 1 is fixed.
        args.putInt("ARG_NB_NIGHTS", nights);
        args.putInt("ARG_DEAL_POSITION", 0);
        deal.setArguments(args);
        activity.showFragment(deal, true);
        // Waits for Book now to exist and be enabled before tapping it. Then it waits for the
        // booking screen and a positive booking id, which the payment steps rely on.
        idleUntil(() -> deal.bookNowButton != null && deal.bookNowButton.isEnabled());
        deal.bookNowButton.performClick();
        BookingFragment booking = (BookingFragment) idleFor(BookingFragment.class);
        idleUntil(() -> booking.bookingId > 0);
        return booking;
    }

    void pay(BookingFragment booking, String number) {
        // Fills in the card number, a 123 security code and entry 13 of the expiry spinner, then
        // taps the booking button. The outcome arrives asynchronously, so callers wait afterwards.
        View form = booking.getView();
        ((EditText) form.findViewById(R.id.et_nb_credit_card)).setText(number);
        ((EditText) form.findViewById(R.id.et_code_credit_card)).setText("123");
        ((Spinner) form.findViewById(R.id.spinner_expiration_credit_card)).setSelection(13);
        booking.bookNowButton.performClick();
    }

    /** Pays with a 3-D Secure card and lets the bank page load: it fades in with its explanation. */
    WebView threeDSecurePage(BookingFragment booking) {
        pay(booking, CARD_3DS);
        // The bank page is loaded as data with a base URL, so the wait watches the shadow's last
        // such load.
        WebView page = booking.threeDsWebView;
        idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The shadow WebView runs no page callbacks by itself, so the finished load is signalled
        // here. The page must then be visible and the presentation dialog shown.
        client.onPageFinished(page, "about:blank");
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(activity.getString(R.string.three_d_secure_presentation_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        return page;
    }

    /** What the bank page's form sends when the user confirms (or, with "&answer=Refuse", refuses). */
    static void answerAtTheBank(String html, String answer) throws Exception {
        // Takes the form's action URL and its hidden secret value from the page; if either is
        // missing, the test fails.
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
        Matcher secret = Pattern.compile("name=\"secret\" value=\"([^\"]+)\"").matcher(html);
        assertTrue(action.find() && secret.find());
        // Posts straight to the server, not through the WebView; with setDoOutput,
        // HttpURLConnection sends the body written below as a POST.
        HttpURLConnection post = (HttpURLConnection) new URL(action.group(1)).openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("secret=" + secret.group(1) + answer).getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request; anything other than 200 fails.
        assertEquals(200, post.getResponseCode());
    }

    /**
     * Reset first, so a dialog already shown, such as the presentation or an earlier time-out,
     * does not end the wait.
     */
    AlertDialog timeOutDialog() {
        ShadowAlertDialog.reset();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    Fragment idleFor(Class<? extends Fragment> type) {
        // Fragments are found by their canonical class name used as tag.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(type.getCanonicalName()) != null);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(type.getCanonicalName());
        assertNotNull(type.getSimpleName() + " not shown", fragment);
        return fragment;
    }

    /**
     * Keeps the last result code a WebTask reports; it stays 0 until a result arrives.
     */
    static final class Done implements ResultCallback {
        int code;

        @Override
        public void onResult(int resultCode, WebTask task) {
            code = resultCode;
        }
    }

    /**
     * Enqueues one request and waits until its code reaches 2 or more. Only 2 passes: a code of 3,
     * for example, ends the wait and fails the assertion.
     */
    static void run(int type, Object payloadA, Object payloadB) {
        Done done = new Done();
        TaskManager.getInstance().enqueueTasks(new WebTask(done, type, payloadA, payloadB));
        idleUntil(() -> done.code >= 2);
        assertEquals(2, done.code);
    }

    /** Runs the main looper until the condition holds; requests and polls run meanwhile. */
    protected static void idleUntil(BooleanSupplier condition) {
        // One 20 s deadline covers the whole wait.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // The main looper's clock follows the real one, so delayed posts and animations run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            try {
                // Each round also sleeps 5 ms of real time, so the real clock moves on together
                // with the looper's.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more after the loop, so one that turns true at the
        // deadline still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
