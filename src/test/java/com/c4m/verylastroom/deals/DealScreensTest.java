/*
 * Drives the deal screens of HomeActivity under Robolectric: city search, the deal list and its
 * map, paging, deep links, a sale countdown and deal details. openHome clears the first-run flag,
 * builds the activity and loads the cities. Tests then either open DealsHostFragment or
 * SearchFragment through show, with arguments from city or a link, or type into the search bar
 * through search. Waits use the inherited idleUntil. Two tests point the app at another server
 * through the vlr.api.url system property and then restore the base server's URL.
 */
package com.c4m.verylastroom.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.c4m.sdk.utils.AppFlags;
import com.c4m.sdk.webservices.RequestType;
import com.c4m.sdk.webservices.ServerTestBase;
import com.c4m.sdk.webservices.TaskManager;
import com.c4m.sdk.webservices.WebTask;
import com.c4m.verylastroom.R;
import com.c4m.verylastroom.activities.HomeActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneOffset;

import server.ReplacementServer;

/**
 * The deal browsing screens driven through their views in the home activity, against the
 * replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class DealScreensTest extends ServerTestBase {

    HomeActivity home;

    @Before
    public void openHome() throws Exception {
        // Committed before the activity is built, as in the booking tests.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(AppFlags.PREF_FIRST_RUN, false).commit();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Each test starts with the city list already fetched.
        loadCities();
    }

    static void loadCities() {
        // A one-element array lets the lambda set the flag; |= keeps it true once a code of 2
        // arrives. Any other code leaves the wait to time out.
        final boolean[] loaded = {false};
        TaskManager.getInstance().enqueueTasks(new WebTask[]{new WebTask((code, task) -> loaded[0] |= code == 2, RequestType.FETCH_CITIES, null, null)});
        idleUntil(() -> loaded[0]);
    }

    <T extends Fragment> T show(T fragment, Bundle args) {
        // Arguments are set before the fragment is shown, as Android requires; the idle then runs
        // the pending transaction.
        fragment.setArguments(args);
        home.showFragment(fragment, true);
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /**
     * Arguments for a city's deal list in list mode, with the city marked as found.
     */
    static Bundle city(int id, String name, int nights, String startAt) {
        Bundle args = new Bundle();
        args.putInt("ARG_CITY_ID", id);
        args.putString("ARG_CITY_NAME", name);
        args.putInt("ARG_NB_NIGHTS", nights);
        args.putString("ARG_DEAL_START_AT", startAt);
        args.putBoolean("ARG_CITY_FOUND", true);
        args.putBoolean("ARG_IS_LIST_MODE", true);
        return args;
    }

    /**
     * Looked up on each call, so it is null before the list exists; rows counts that as 0.
     */
    ListView dealList() {
        return (ListView) home.findViewById(R.id.list_deals);
    }

    /** Rows of a list without its header and footer. */
    static int rows(ListView list) {
        // An adapter of 5 items with 1 header and 1 footer gives 3 rows; no list or no adapter
        // gives 0.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Types into the home's search screen, checks the one place found, and searches it. */
    void search(String typed, String found) {
        // Tapping the bar opens the search screen, which is then found by its class-name tag.
        home.findViewById(R.id.search_bar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SearchFragment search = (SearchFragment) home.getSupportFragmentManager().findFragmentByTag(SearchFragment.class.getCanonicalName());
        EditText bar = (EditText) home.findViewById(R.id.search_bar);
        bar.setText(typed);
        // The search goes out once the text has stood for 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Waits until exactly one result is shown before checking its name.
        idleUntil(() -> search.resultsAdapter.getItemCount() == 1 && search.resultsView.getVisibility() == View.VISIBLE);
        assertEquals(found, search.resultsAdapter.getItem(0).name);

        // The keyboard's search action takes the first result and fetches its place.
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View button = home.findViewById(R.id.searchBtn);
        // Waits for the search button to become enabled, then taps it and runs what it posts.
        idleUntil(button::isEnabled);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchOpensTheDealsOfTheFoundCity() {
        search("Lyo", "Lyon, France");

        // One deal must be listed, and the action bar must show the city name in capitals.
        idleUntil(() -> rows(dealList()) == 1);
        assertEquals("LYON", home.getSupportActionBar().getTitle());
    }

    @Test
    public void cityDealsPageInOnTheMapAndOpenDetails() {
        DealsHostFragment host = show(new DealsHostFragment(), city(1, "Paris", 1, "2000-01-01T12:00:00+0000"));
        // Paris has 4 deals, 3 a page.
        idleUntil(() -> rows(dealList()) == 3);
        // With 3 of the 4 deals listed, the footer must be shown.
        TextView footer = (TextView) home.findViewById(R.id.footer_action);
        assertEquals(View.VISIBLE, footer.getVisibility());

        // The footer switches to the map, after which it must read the List label.
        footer.performClick();
        assertEquals(home.getString(R.string.List), footer.getText().toString());
        // The map page asks for the next page, so all deals get markers.
        idleUntil(() -> rows(dealList()) == 4);
        // Pager page 1 is the map; the wait is for its first price marker.
        View map = host.pagerAdapter.getFragment(1).getView();
        idleUntil(() -> map.findViewById(R.id.adapter_price) != null);
        TextView price = (TextView) map.findViewById(R.id.adapter_price);
        // Prices must end with the currency code EUR.
        assertTrue(price.getText().toString().endsWith("EUR"));

        ((View) price.getParent()).performClick();
        // Tapping the marker's parent must open deal details.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(DealDetailsHostFragment.class.getCanonicalName()));
    }

    @Test
    public void cityDealsAreListedAgainWhenTheScreenIsRecreated() {
        // A controller of its own is built so that the activity can be recreated; home then refers
        // to the new instance.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        show(new DealsHostFragment(), city(1, "Paris", 1, "2000-01-01T12:00:00+0000"));
        idleUntil(() -> rows(dealList()) == 3);

        // After recreation, the list must show the same 3 rows again.
        home = controller.recreate().get();
        idleUntil(() -> rows(dealList()) == 3);
    }

    @Test
    public void deepLinkWithoutAValidNightCountOpensTheCityForOneNight() {
        Bundle link = new Bundle();
        // A deep link whose nb_night is empty; the host must fall back to 1 night.
        link.putString("uri", "vlr://deals?city_id=1&nb_night=");
        DealsHostFragment host = show(new DealsHostFragment(), link);
        idleUntil(() -> rows(dealList()) == 3);
        assertEquals(1, host.nights);

        // The search screen takes the same link: the city is picked for the nights checked.
        link.putString("uri", "vlr://deals?city_id=1&nb_night=");
        // The same bundle, reused as SearchFragment's arguments, must select Paris, city 1.
        assertEquals("Paris", show(new SearchFragment(), link).selectedPlace.name);
    }

    @Test
    public void searchAnswersAgainAfterAPlaceFailedToLoad() throws Exception {
        home.findViewById(R.id.search_bar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SearchFragment search = (SearchFragment) home.getSupportFragmentManager().findFragmentByTag(SearchFragment.class.getCanonicalName());
        EditText bar = (EditText) home.findViewById(R.id.search_bar);
        bar.setText("Lyo");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        idleUntil(() -> search.resultsAdapter.getItemCount() == 1 && search.resultsView.getVisibility() == View.VISIBLE);
        // The server cannot be reached when the place is picked, so its details cannot be fetched.
        ReplacementServer gone = new ReplacementServer(0).start();
        System.setProperty("vlr.api.url", gone.getUrl());
        gone.stop();
        // Picks the found place while the URL is broken.
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Requests run one at a time: this one fails after the details request.
        final boolean[] failed = {false};
        // A search that fails with code 3; once it fails, the details request queued before it has
        // finished too.
        TaskManager.getInstance().enqueueTasks(new WebTask[]{new WebTask((code, task) -> failed[0] |= code == 3, RequestType.SEARCH_CITIES, "Lyo", null)});
        idleUntil(() -> failed[0]);
        // Points the app back at the working server before searching again.
        System.setProperty("vlr.api.url", server.getUrl());

        search("Vienn", "Vienne, France");
        // Vienne must still get its one nearby city, so the earlier failure did not block later
        // searches.
        assertEquals(1, ((ListView) home.findViewById(R.id.list_cities_around)).getAdapter().getCount());
    }

    @Test
    public void searchedPlaceWithNoDealCityListsNearbyCitiesAndSwitchesToOne() {
        // Vienne is a seed place some 27 km from Lyon.
        search("Vienn", "Vienne, France");

        // One nearby city must be listed; clicking it switches to that city's deals.
        ListView cities = (ListView) home.findViewById(R.id.list_cities_around);
        assertEquals(1, cities.getAdapter().getCount());
        cities.performItemClick(cities.getChildAt(0), 0, 0);

        idleUntil(() -> rows(dealList()) == 1);
        assertEquals("LYON", home.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void searchedCityBeforeItsSaleShowsTheCountdownUntilItsDealsStart() throws Exception {
        // A server whose seed opens Bordeaux's daily sale in a few seconds.
        JsonObject seed = JsonParser.parseReader(new FileReader(ReplacementServer.DEFAULT_SEED)).getAsJsonObject();
        // The sale opens 6 s from now in UTC, in whole seconds, so the countdown reads under 10 s
        // and idleUntil's 20 s covers the opening.
        String opens = LocalTime.now(ZoneOffset.UTC).plusSeconds(6).withNano(0).toString();
        seed.getAsJsonArray("cities").get(3).getAsJsonObject().getAsJsonObject("sale_window").addProperty("opens_utc", opens);
        Path file = Files.createTempFile("seed", ".json");
        Files.writeString(file, seed.toString());
        // A second server on this seed; the finally block points the app back at the base server
        // and stops this one.
        ReplacementServer shortWindow = new ReplacementServer(0, file.toString()).start();
        System.setProperty("vlr.api.url", shortWindow.getUrl());
        try {
            // Cities are loaded again from the new server before searching.
            loadCities();
            search("Bord", "Bordeaux, France");

            View closed = home.findViewById(R.id.layout_closed_deal);
            assertEquals(View.VISIBLE, closed.getVisibility());
            // Nothing drawn after the countdown covers it.
            ViewGroup parent = (ViewGroup) closed.getParent();
            // Every sibling drawn after the countdown view must be hidden.
            for (int i = parent.indexOfChild(closed) + 1; i < parent.getChildCount(); i++) {
                assertTrue(parent.getChildAt(i).getVisibility() != View.VISIBLE);
            }
            // The remaining time must drop below 10 s, and the footer must stay hidden while the
            // sale is closed.
            idleUntil(() -> ((TextView) home.findViewById(R.id.tv_remainig_time)).getText().toString().startsWith("00:00:0"));
            assertEquals(View.GONE, home.findViewById(R.id.footer_action).getVisibility());

            // When the sale opens the countdown gives way to the deals.
            idleUntil(() -> rows(dealList()) == 1);
            // Once the deal is listed, the countdown must be gone.
            assertEquals(View.GONE, home.findViewById(R.id.layout_closed_deal).getVisibility());
        } finally {
            System.setProperty("vlr.api.url", server.getUrl());
            shortWindow.stop();
        }
    }

    @Test
    public void pagingAsksForOnePageAtATimeUpToTheLast() {
        DealsHostFragment host = show(new DealsHostFragment(), city(1, "Paris", 1, "2000-01-01T12:00:00+0000"));
        idleUntil(() -> rows(dealList()) == 3);
        // 4 deals at 3 a page give 2 pages; totalPages is static, so it is shared across hosts.
        assertEquals(2, DealsHostFragment.totalPages);

        // Two end-of-list calls before page 2 arrives must leave currentPage at 2, so the repeated
        // call does not ask for a page past it.
        host.onComplete();
        host.onComplete();
        assertEquals(2, host.currentPage);
        idleUntil(() -> rows(dealList()) == 4);
        // With the last page in, another call must neither move past page 2 nor leave a request
        // pending.
        host.onComplete();
        assertEquals(2, host.currentPage);
        assertTrue(host.pendingRequests.isEmpty());
    }

    @Test
    public void dealDetailsShowTheDealForItsNightsAndAskToSignInToBook() {
        show(new DealsHostFragment(), city(1, "Paris", 2, "2000-01-01T12:00:00+0000"));
        idleUntil(() -> rows(dealList()) == 3);
        ListView list = dealList();
        // A position equal to the header count is the first deal row.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        shadowOf(Looper.getMainLooper()).idle();

        idleUntil(() -> "Double room, Hôtel des Arts".equals(String.valueOf(home.getSupportActionBar().getTitle())));
        // The details line is expected in French and must begin with the 2 nights.
        assertTrue(((TextView) home.findViewById(R.id.details)).getText().toString().startsWith("2 nuits, du "));
        // One included extra and two optional ones are expected.
        assertEquals(1, ((LinearLayout) home.findViewById(R.id.deal_details_added_values_non_optional_layout)).getChildCount());
        assertEquals(2, ((LinearLayout) home.findViewById(R.id.deal_details_added_values_optional_layout)).getChildCount());
        assertEquals("4-star hotel in Paris", ((TextView) home.findViewById(R.id.teaser)).getText().toString());
        // Two nights: the first night's rate, then the second night's rule with its complement.
        assertTrue(((TextView) home.findViewById(R.id.original_price)).getText().toString().contains("367"));
        View bookNow = home.findViewById(R.id.bookNow);
        idleUntil(bookNow::isEnabled);

        // No customer is created in this class, and Book now is expected to open the account
        // screen.
        bookNow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(AccountFragment.class.getCanonicalName()));
    }
}
