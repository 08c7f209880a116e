/*
 * Drives the credits, account and content-page screens by clicking and typing into their views,
 * with the replacement server answering requests. Each test builds either the home activity or the
 * tutorial, reaches a fragment in the content frame or the tutorial pager, and checks what is
 * stored afterwards: the signed-in user, preferences, provider rows, toasts, dialogs and the
 * intents that were started. The helpers idle the main looper after each click, so fragment
 * changes and posted work finish before a check. Server-side customers are created over plain
 * HTTP, so a test can start signed in without going through the screens.
 */
package com.c4m.verylastroom.deals;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.c4m.sdk.parsers.datamodels.User;
import com.c4m.sdk.utils.AppFlags;
import com.c4m.sdk.utils.MiscUtils;
import com.c4m.sdk.webservices.ServerTestBase;
import com.c4m.verylastroom.R;
import com.c4m.verylastroom.activities.BaseActivity;
import com.c4m.verylastroom.activities.HomeActivity;
import com.c4m.verylastroom.activities.TutorialActivity;
import com.c4m.verylastroom.database.data.provider.BookingTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account, credits and page screens as a user drives them, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends ServerTestBase {

    /**
     * The application is read from RuntimeEnvironment before each test, because each test runs in
     * a fresh environment.
     */
    private Application app;

    /**
     * Clearing the first-run flag makes the home activity open directly instead of handing over to
     * the tutorial.
     */
    @Before
    public void pastTheTutorial() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(AppFlags.PREF_FIRST_RUN, false).commit();
    }

    @Test
    public void redeemingSignedOutRegistersWithTheCodeAndComesBack() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Drawer item 3 is the credits screen.
        home.selectItem(3);
        CreditsFragment credits = shown(home, CreditsFragment.class);
        // The first press on redeem with no code typed reveals the code entry. The second press
        // below submits "WELCOME10".
        click(credits.getView(), R.id.btn_redeem);
        type(credits.getView(), R.id.et_code, "WELCOME10");
        click(credits.getView(), R.id.btn_redeem);

        // Because no one is signed in, redeeming opens the account form in place of the credits.
        View form = shown(home, AccountFragment.class).getView();
        // The first press switches the form to email registration, and the second press below
        // submits the filled fields.
        click(form, R.id.btn_register_email);
        type(form, R.id.et_first_name, "Jane");
        type(form, R.id.et_family_name, "Doe");
        type(form, R.id.et_email, "jane@mail.example.com");
        type(form, R.id.et_password, "secret");
        click(form, R.id.btn_register_email);

        // After registering, the app is expected to return to the same credits fragment instance,
        // not a new one.
        idleUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) == credits);
        // The registered user's stored credit reflects the redeemed code.
        assertEquals("10.00", User.getRegisteredUser(app).credit);
        assertTrue(shown(home, CreditsFragment.class) == credits);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(AppFlags.PREF_FIRST_RUN, true));
    }

    @Test
    public void signingInFromTheTutorialOpensHomeWithTheLocation() throws Exception {
        // The customer exists on the server, but the locally stored user is cleared, so the
        // sign-in starts signed out.
        customer("paul@mail.example.com");
        User.setRegisteredUser(app, null);
        AccountFragment account = tutorialAccount(48.85, 2.35);
        View form = account.getView();
        // Switches the form to signing in with an existing account.
        click(form, R.id.tv_already_account);
        type(form, R.id.et_email, "paul@mail.example.com");
        type(form, R.id.et_password, "secret");
        ((EditText) form.findViewById(R.id.et_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);

        // Waits until the sign-in request has answered and the next activity has been started.
        idleUntil(() -> shadowOf(account.getActivity()).peekNextStartedActivity() != null);
        assertEquals("paul@mail.example.com", User.getRegisteredUser(app).email_address);
        Intent next = shadowOf(account.getActivity()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The coordinates given to the tutorial are forwarded to home unchanged.
        assertEquals(48.85, next.getDoubleExtra("latitude", 0), 0);
        assertEquals(2.35, next.getDoubleExtra("longitude", 0), 0);
        assertTrue(account.getActivity().isFinishing());
    }

    @Test
    public void wrongCredentialsShowTheValidatorsMessageAndSendNothing() {
        View form = tutorialAccount(0, 0).getView();
        click(form, R.id.tv_already_account);
        // An address with no dot after the @ is expected to fail validation before any request is
        // made.
        type(form, R.id.et_email, "paul@mail");
        type(form, R.id.et_password, "secret");
        click(form, R.id.btn_register_email);
        assertEquals("please verify your email ,", ShadowToast.getTextOfLatestToast());

        type(form, R.id.et_email, "paul@mail.example.com");
        // A single space is expected to be rejected as a password.
        type(form, R.id.et_password, " ");
        click(form, R.id.btn_register_email);
        assertEquals("please verify your password ,", ShadowToast.getTextOfLatestToast());
        // The loading layout never appears and no user is stored, which shows that no request was
        // sent.
        assertEquals(View.GONE, form.findViewById(R.id.layout_loading_form).getVisibility());
        assertNull(User.getRegisteredUser(app));
    }

    @Test
    public void facebookConnectReportsBackAndForgotPasswordOpensThePage() {
        AccountFragment account = tutorialAccount(0, 0);
        View form = account.getView();
        click(form, R.id.btn_register_facebook);
        // The social sign-in button reports that it is unavailable and is left enabled.
        assertEquals("Facebook sign-in is not available", ShadowToast.getTextOfLatestToast());
        assertTrue(form.findViewById(R.id.btn_register_facebook).isEnabled());

        click(form, R.id.tv_forgot_password);
        // Forgot-password opens the help page in an outside viewer, not inside the app.
        Intent page = shadowOf(account.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://support.hotelapp.example/customer/forgot-password.html", page.getDataString());
    }

    @Test
    public void closingTheTutorialAccountOpensHome() {
        // The flag is set back to true so the test can see that closing clears it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(AppFlags.PREF_FIRST_RUN, true).commit();
        AccountFragment account = tutorialAccount(0, 0);
        click(account.getView(), R.id.btn_close);
        assertEquals(HomeActivity.class.getName(), shadowOf(account.getActivity()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(AppFlags.PREF_FIRST_RUN, true));
    }

    @Test
    public void extrasOpenPagesSendFeedbackAndSignOut() throws Exception {
        // The user is signed in, with one stored booking, so sign-out can be checked to clear
        // both.
        User user = customer("lea@mail.example.com");
        ContentValues booking = new ContentValues();
        booking.put("_id", 7);
        booking.put("booking_object", "{}");
        app.getContentResolver().insert(BookingTable.BOOKINGS_URI, booking);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Drawer item 4 is the account screen, and a signed-in user sees the profile with its list
        // of extras.
        home.selectItem(4);
        AccountFragment account = shown(home, AccountFragment.class);
        assertEquals("lea@mail.example.com", ((TextView) account.getView().findViewById(R.id.tv_email)).getText().toString());
        ListView extras = (ListView) account.getView().findViewById(R.id.list_extras);
        // The extras list loads asynchronously, and five rows are expected.
        idleUntil(() -> extras.getAdapter().getCount() == 5);

        tapExtra(extras, "Help");
        HtmlContentFragment page = shown(home, HtmlContentFragment.class);
        assertTrue(page.getArguments().getString("ARG_CONTENT").contains("Deals open every day at noon."));
        // Popping the back stack returns to the account screen, so the next extra can be tapped on
        // it.
        home.getSupportFragmentManager().popBackStackImmediate();

        tapExtra(extras, "Send feedback");
        // Sending feedback starts a chooser, and the mail intent is the one wrapped inside it.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The subject carries the signed-in user's id, so each piece of feedback can be traced to
        // its customer.
        assertEquals("Retour client #" + user.id, mail.getStringExtra(Intent.EXTRA_SUBJECT));

        tapExtra(extras, "Log out");
        // Log out removes the stored user and every stored booking, then shows the search screen.
        assertNull(User.getRegisteredUser(app));
        try (Cursor bookings = app.getContentResolver().query(BookingTable.BOOKINGS_URI, null, null, null, null)) {
            assertEquals(0, bookings.getCount());
        }
        shown(home, SearchFragment.class);
    }

    @Test
    public void creditsShareTheCodeAndRedeemOne() throws Exception {
        User user = customer("marc@mail.example.com");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.selectItem(3);
        View credits = shown(home, CreditsFragment.class).getView();
        // The share code shown is the one the server returned for this customer.
        assertEquals(user.redeem_code, ((TextView) credits.findViewById(R.id.tv_share_code)).getText().toString());

        click(credits, R.id.btn_share);
        // Sharing also goes through a chooser, so the text is read from the inner intent.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(text, text.contains(user.redeem_code));

        click(credits, R.id.btn_redeem);
        // The first press reveals the code field, and the second press with an empty field shows
        // the empty-code dialog.
        click(credits, R.id.btn_redeem);
        assertEquals(app.getString(R.string.empty_code), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        type(credits, R.id.et_code, "SPRING25");
        click(credits, R.id.btn_redeem);
        // The congratulation toast appears only once the server has answered the redeem request.
        idleUntil(() -> app.getString(R.string.congratulation).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.congratulation), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPageIsPlacedLiterallyAndMailtoLinksGoToMail() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HtmlContentFragment page = new HtmlContentFragment();
        Bundle args = new Bundle();
        // "$1" and the backslash are special characters in Java's regex replacement strings, so
        // this content checks that the page text is placed without being treated as a pattern.
        args.putString("ARG_CONTENT", "<p>From $1 a night \\ all taxes</p>");
        args.putString("ARG_TITLE", "Prices");
        page.setArguments(args);
        home.showFragment(page, true);
        idle();

        // The title argument is shown in the action bar.
        assertEquals("Prices", home.getSupportActionBar().getTitle());
        ShadowWebView web = shadowOf(page.webView);
        String html = web.getLastLoadDataWithBaseURL().data;
        // The content must appear unchanged, wrapped in a body element of the generated page.
        assertTrue(html, html.contains("<body><p>From $1 a night \\ all taxes</p></body>"));

        // A mailto link is turned into a send intent carrying the address and the subject from its
        // query.
        web.getWebViewClient().shouldOverrideUrlLoading(page.webView, "mailto:help@hotelapp.example?subject=Prices");
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"help@hotelapp.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Prices", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        web.getWebViewClient().shouldOverrideUrlLoading(page.webView, "https://hotelapp.example/help");
        assertEquals("https://hotelapp.example/help", web.getLastLoadedUrl());
        // Any other link loads in the same web view and starts no activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** The account page of a tutorial started with these coordinates. */
    private AccountFragment tutorialAccount(double latitude, double longitude) {
        // The coordinates passed here are what the tutorial later forwards to home after sign-in
        // or close.
        Intent intent = new Intent(app, TutorialActivity.class).putExtra("latitude", latitude).putExtra("longitude", longitude);
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        ((ViewPager) tutorial.findViewById(R.id.pager)).setCurrentItem(3);
        // Idling lets the pager attach the fragment for page 3 before the fragment list is
        // searched.
        idle();
        for (Fragment fragment : tutorial.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AccountFragment) return (AccountFragment) fragment;
        }
        // The fragment is found by type, not by index, because the pager may also hold its
        // neighbouring pages.
        throw new AssertionError("no account page");
    }

    /** A customer registered on the server, stored as signed in. */
    private User customer(String email) throws Exception {
        // Posts straight to the server's customer endpoint, so the account exists there before any
        // screen is opened.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + "/v2/customer.json").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"Customer\":{\"email_address\":\"" + email + "\",\"password\":\"secret\",\"first_name\":\"A\",\"last_name\":\"B\"}}").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            // The reply's "Customer" object is parsed with the app's own Gson setup and stored as
            // the signed-in user.
            User user = MiscUtils.createGson().fromJson(com.google.gson.JsonParser.parseReader(in).getAsJsonObject().get("Customer"), User.class);
            User.setRegisteredUser(app, user);
            return user;
        }
    }

    private static void tapExtra(ListView list, String title) {
        // Rows are matched by their title column, so the test does not depend on the order of the
        // extras.
        Cursor rows = ((android.widget.CursorAdapter) list.getAdapter()).getCursor();
        for (int i = 0; i < rows.getCount(); i++) {
            rows.moveToPosition(i);
            if (title.equals(rows.getString(rows.getColumnIndex("title")))) {
                // The cursor is left on another row before the click, so the outcome must come
                // from the position and id passed, not from where the shared cursor sits.
                rows.moveToPosition((i + 1) % rows.getCount());
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no extra " + title);
    }

    /**
     * The exact class is required, so a subclass in the frame fails the check.
     */
    private static <T extends Fragment> T shown(BaseActivity activity, Class<T> type) {
        idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(type, fragment.getClass());
        return type.cast(fragment);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Each click is followed by an idle, so any fragment change it triggers has been committed
     * before the next step.
     */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

}
