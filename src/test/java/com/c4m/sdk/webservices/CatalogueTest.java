/*
 * Runs the catalogue requests through the task queue against the test server. Each test checks
 * both the parsed result, read from the second task's error.data, and the rows left in the content
 * provider tables. The tests cover cities, a single city, place search and details, paged deals,
 * best deals and one deal, pages, local city lookups, the splash staleness check and three failure
 * paths.
 */
package com.c4m.sdk.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;

import com.c4m.sdk.parsers.ParseResult;
import com.c4m.sdk.parsers.datamodels.CitiesDataModel;
import com.c4m.sdk.parsers.datamodels.City;
import com.c4m.sdk.parsers.datamodels.CityDataModel;
import com.c4m.sdk.parsers.datamodels.Deal;
import com.c4m.sdk.parsers.datamodels.DealsDataModel;
import com.c4m.sdk.parsers.datamodels.GooglePlaceDetails;
import com.c4m.sdk.parsers.datamodels.GooglePlaceLocation;
import com.c4m.sdk.parsers.datamodels.GooglePlaces;
import com.c4m.sdk.utils.AppFlags;
import com.c4m.sdk.utils.Formula;
import com.c4m.sdk.utils.MiscUtils;
import com.c4m.verylastroom.SplashTaskListener;
import com.c4m.verylastroom.city.CityDatabase;
import com.c4m.verylastroom.database.data.provider.CityTable;
import com.c4m.verylastroom.database.data.provider.DealTable;
import com.c4m.verylastroom.database.data.provider.PagesTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest extends ServerTestBase {

    /**
     * Returns the column's values as strings, ordered by that same column, so the asserted lists
     * do not depend on insertion order; where and args go straight into the query.
     */
    private List<String> column(android.net.Uri uri, String column, String where, String... args) {
        List<String> values = new ArrayList<>();
        try (Cursor c = activity.getContentResolver().query(uri, new String[]{column}, where, args, column)) {
            while (c.moveToNext()) values.add(c.getString(0));
        }
        return values;
    }

    @Test
    public void fetchCitiesReplacesTheCityTable() {
        ContentValues extra = new ContentValues();
        // City 99 is not among the server's cities, so its absence afterwards shows that the fetch
        // replaced the table instead of merging into it.
        extra.put("_id", 99);
        extra.put("name", "Gone");
        extra.put("deal_nb", 7);
        activity.getContentResolver().insert(CityTable.CITIES_URI, extra);

        Progress p = run(RequestType.FETCH_CITIES, null, null);

        // The progress sees exactly code 1 and then code 2, and the parsed result holds the same
        // five cities the table ends with.
        assertEquals(List.of(1, 2), p.codes);
        assertEquals(5, ((CitiesDataModel) p.tasks.get(1).error.data).City.size());
        assertEquals(List.of("1", "2", "3", "4", "5"), column(CityTable.CITIES_URI, "_id", null));
        // City 1's deal count is stored from the server's answer as 4.
        assertEquals(List.of("4"), column(CityTable.CITIES_URI, "deal_nb", "_id = ?", "1"));
    }

    @Test
    public void fetchCityKeepsOnlyThatCity() {
        Progress p = run(RequestType.FETCH_CITY, "3", null);

        // Fetching the id string "3" ends with code 2 and leaves Marseille alone in the table.
        assertEquals(2, p.last());
        assertEquals(List.of("Marseille"), column(CityTable.CITIES_URI, "name", null));
    }

    @Test
    public void searchCitiesAndPlaceDetails() {
        // The search takes the typed text and the device location; "lyo" yields a single locality
        // prediction.
        Progress search = run(RequestType.SEARCH_CITIES, "lyo", MiscUtils.createLocation(45.7, 4.8));
        GooglePlaces places = (GooglePlaces) search.tasks.get(1).error.data;
        assertEquals(1, places.predictions.size());
        assertEquals("Lyon, France", places.predictions.get(0).description);
        assertTrue(places.predictions.get(0).types.contains("locality"));

        // The prediction's place_id feeds the details request, chaining the two calls.
        Progress details = run(RequestType.FETCH_PLACE_DETAILS, places.predictions.get(0).place_id, null);
        GooglePlaceDetails place = (GooglePlaceDetails) details.tasks.get(1).error.data;
        assertEquals("Lyon", place.name);
        assertEquals(45.764043, place.geometry.location.lat, 1e-6);
    }

    @Test
    public void fetchDealsPagesAndDropsStaleDealsOnPageOne() {
        ContentValues stale = new ContentValues();
        // Deal 999 in city 1 is not on the server, and loading page one is expected to drop it.
        stale.put("_id", 999);
        stale.put("city_id", 1);
        activity.getContentResolver().insert(DealTable.DEALS_URI, stale);

        Progress first = run(RequestType.FETCH_DEALS, Integer.valueOf(1), Integer.valueOf(1));
        DealsDataModel page1 = (DealsDataModel) first.tasks.get(1).error.data;
        assertEquals(3, page1.Deal.size());
        assertEquals(2, page1.Pagination.total_pages);

        Progress second = new Progress();
        // Page two is enqueued directly, with 2 ahead of the same two arguments; its one deal
        // brings the stored total to the four listed below.
        TaskManager.getInstance().enqueueTasks(new WebTask(second, RequestType.FETCH_DEALS, 2, Integer.valueOf(1), Integer.valueOf(1)));
        await(second);
        assertEquals(1, ((DealsDataModel) second.tasks.get(1).error.data).Deal.size());

        // Only the server's deals 101 to 104 remain for city 1: page one removed 999, and page two
        // kept page one's rows.
        assertEquals(List.of("101", "102", "103", "104"), column(DealTable.DEALS_URI, "_id", "city_id = ?", "1"));
    }

    @Test
    public void fetchBestDealsAndOneDeal() {
        Progress best = run(RequestType.FETCH_BEST_DEALS, null, null);
        List<Deal> deals = ((DealsDataModel) best.tasks.get(1).error.data).Deal;
        assertEquals(3, deals.size());
        // Every best deal returned is expected to be running.
        for (Deal d : deals) assertEquals(Deal.STATUS_RUNNING, d.status);

        HashMap<String, Object> args = new HashMap<>();
        args.put("ARG_DEAL_ID", 103);
        args.put("ARG_CITY_ID", 1);
        args.put("ARG_DEAL_POSITION", 2);
        // The deal fetch takes a map of deal id, city id and list position, and the position is
        // stored on the saved deal.
        assertEquals(2, run(RequestType.FETCH_DEAL, args).last());
        Deal stored = Deal.getFromId(activity, 103);
        assertEquals(2, stored.position);
        assertNotNull(stored.hotel.description.teaser);
        assertTrue(stored.getFirstImage().endsWith("/hd/1-small.jpg"));
        assertEquals(3, stored.addedValuesDealDetails.size());
        // The seed's formula falls from BAR / (1 + mbp%) to the lowest price over the sale window.
        double price = stored.getPrice(new Formula(stored));
        // 420 / 1.25 is 336, so the price must lie between 210 and 336.
        assertTrue(String.valueOf(price), price >= 210 && price <= 420 / 1.25);
    }

    @Test
    public void fetchPagesReplacesThePageTable() {
        assertEquals(2, run(RequestType.FETCH_PAGES, null, null).last());

        // Five pages are expected, with positions 11, 12, 13, 21 and 22.
        assertEquals(List.of("11", "12", "13", "21", "22"), column(PagesTable.PAGES_URI, "position", null));
        assertTrue(column(PagesTable.PAGES_URI, "content", null).contains("vlr://customer/logout"));
    }

    @Test
    public void cityDatabaseQueries() {
        // Fills the city table from the server so that the local lookups below have rows to
        // search.
        run(RequestType.FETCH_CITIES, null, null);

        // 60 km east of Paris, on its latitude: inside a 70 km box only when the longitude span
        // is taken at that latitude.
        ParseResult near = CityDatabase.findCitiesNear(activity, new GooglePlaceLocation(48.8566, 3.17), 70000);
        List<City> cities = ((CitiesDataModel) near.data).City;
        assertEquals(1, cities.size());
        assertEquals("Paris", cities.get(0).name);
        // 75 km north of Paris: outside a 70 km box, whose latitude span is the same at any latitude.
        near = CityDatabase.findCitiesNear(activity, new GooglePlaceLocation(49.53, 2.35), 70000);
        assertEquals(0, ((CitiesDataModel) near.data).City.size());

        // Both id lookups take ids as strings; ids 2 and 4 both exist, giving two cities.
        assertEquals("London", ((CityDataModel) CityDatabase.findCityById(activity, "5").data).City.name);
        assertEquals(2, ((CitiesDataModel) CityDatabase.findCitiesByIds(activity, new String[]{"2", "4"}).data).City.size());
    }

    @Test
    public void splashLoadsTheCatalogueOnlyWhenStale() {
        // The cities bundled with the app have long expired.
        new SplashTaskListener(activity).loadDataIfStale(AppFlags.DEALS_DATA_TYPE);
        // Waits for the queue to drain, so every task the splash check enqueued has stored its
        // data.
        idleUntil(() -> TaskManager.getInstance().tasks.isEmpty());
        // Five pages and the server's deal count for city 1 show that both pages and cities were
        // reloaded.
        assertEquals(5, column(PagesTable.PAGES_URI, "_id", null).size());
        assertEquals(List.of("4"), column(CityTable.CITIES_URI, "deal_nb", "_id = ?", "1"));

        new SplashTaskListener(activity).loadDataIfStale(AppFlags.DEALS_DATA_TYPE);
        // Right after a load the data counts as fresh, so the second check enqueues nothing.
        assertTrue(TaskManager.getInstance().tasks.isEmpty());
    }

    @Test
    public void errorPaths() {
        HashMap<String, Object> args = new HashMap<>();
        args.put("ARG_DEAL_ID", 12345);
        args.put("ARG_CITY_ID", 1);
        args.put("ARG_DEAL_POSITION", 1);
        Progress unknown = run(RequestType.FETCH_DEAL, args);
        // An unknown deal id fails with the server's 404 status and its message passed through.
        assertEquals(3, unknown.last());
        assertEquals(404, unknown.tasks.get(1).error.code);
        assertEquals("Deal not found", unknown.tasks.get(1).error.message);

        // A String passed where the other deals calls pass an Integer fails with error code 3.
        assertEquals(3, run(RequestType.FETCH_DEALS, "Paris", null).tasks.get(1).error.code);

        // Pointing the API at an address with no server behind it is expected to fail with error
        // code 4.
        System.setProperty("vlr.api.url", "http://127.0.0.1:1");
        try {
            Progress down = run(RequestType.FETCH_CITIES, null, null);
            assertEquals(3, down.last());
            assertEquals(4, down.tasks.get(1).error.code);
        } finally {
            // Restoring the server url keeps the later tests pointed at the test server, even when
            // an assertion above fails.
            System.setProperty("vlr.api.url", server.getUrl());
        }
    }
}
