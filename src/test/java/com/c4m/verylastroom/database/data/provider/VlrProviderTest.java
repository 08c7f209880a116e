/*
 * Exercises the app's content provider through a ContentResolver, as the app's own code would:
 * batch and bulk inserts, the deals-hotels join, seeded cities, MIME types, updates and deletes by
 * id with change notifications, and an upgrade from an older database file. Each test starts from
 * a fresh Robolectric application, so rows written in one test do not reach the next. The deal
 * helper builds the minimal deal row the tests insert, with its position equal to its id so that
 * ordering by position follows the ids.
 */
package com.c4m.verylastroom.database.data.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VlrProviderTest {

    /**
     * The application's resolver routes these URIs to the provider registered in the manifest.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Both the name and the position derive from the id, so deal(8, 1) gives name "Deal 8" at
     * position 8, in city 1.
     */
    private static ContentValues deal(long id, long hotelId) {
        ContentValues values = new ContentValues();
        values.put(DealColumns.ID.getColumnName(), id);
        values.put(DealColumns.NAME.getColumnName(), "Deal " + id);
        values.put(DealColumns.CITY_ID.getColumnName(), 1);
        values.put(DealColumns.HOTEL_ID.getColumnName(), hotelId);
        values.put(DealColumns.POSITION.getColumnName(), id);
        return values;
    }

    @Test
    public void batchWritesDealsAndHotelsThatTheJoinReadsBack() throws Exception {
        ContentValues hotel = new ContentValues();
        hotel.put(HotelColumns.ID.getColumnName(), 10);
        hotel.put(HotelColumns.NB_STAR.getColumnName(), 4);
        hotel.put(HotelColumns.LATITUDE.getColumnName(), 48.85);
        // All three inserts go through one applyBatch call on the provider's authority.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(HotelsTable.HOTELS_URI).withValues(hotel).build());
        ops.add(ContentProviderOperation.newInsert(DealTable.DEALS_URI).withValues(deal(1, 10)).build());
        // Deal 2 points at hotel 99, which is never inserted; it checks that the join still
        // returns a deal that has no hotel.
        ops.add(ContentProviderOperation.newInsert(DealTable.DEALS_URI).withValues(deal(2, 99)).build());
        resolver.applyBatch(ProviderContract.CONTENT_URI.getAuthority(), ops);

        try (Cursor c = resolver.query(vlrJoinProvider.JOIN_CONTENT_URI, vlrJoinProvider.PROJECTION,
                null, null, "deals.position")) {
            // Two rows means the deal without a hotel is kept rather than dropped by the join.
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("Deal 1", c.getString(c.getColumnIndex("name")));
            assertEquals(4, c.getInt(c.getColumnIndex("nb_star")));
            // Doubles are compared within 1e-9, so a value read back as real data passes while a
            // truncated one would not.
            assertEquals(48.85, c.getDouble(c.getColumnIndex("latitude")), 1e-9);
            c.moveToNext();
            // The second row is deal 2, whose hotel columns come back null.
            assertTrue(c.isNull(c.getColumnIndex("nb_star")));
        }
    }

    @Test
    public void citiesAreSeededWithFractionalCoordinates() {
        // A single city is addressed by appending its id to the collection URI.
        try (Cursor c = resolver.query(ContentUris.withAppendedId(CityTable.CITIES_URI, 1), null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Paris", c.getString(c.getColumnIndex("name")));
            // The 1e-6 tolerance requires the seeded coordinate to keep its decimals.
            assertEquals(48.856614, c.getDouble(c.getColumnIndex("latitude")), 1e-6);
        }
        try (Cursor c = resolver.query(CityTable.CITIES_URI, null, null, null, null)) {
            // At least five cities are expected to be seeded when the database is created.
            assertTrue(c.getCount() >= 5);
        }
    }

    @Test
    public void mimeTypesTellCollectionsFromRows() {
        // The collection URI maps to a dir MIME type, and a URI with an id maps to an item MIME
        // type.
        assertEquals("vnd.android.cursor.dir/vlr-deals", resolver.getType(DealTable.DEALS_URI));
        assertEquals("vnd.android.cursor.item/vlr-deals",
                resolver.getType(ContentUris.withAppendedId(DealTable.DEALS_URI, 3)));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownUriIsRefused() {
        // A path under the authority that matches no table is rejected with
        // IllegalArgumentException.
        resolver.query(Uri.withAppendedPath(ProviderContract.CONTENT_URI, "nothing"), null, null, null, null);
    }

    @Test
    public void updateAndDeleteByIdKeepTheCallersSelectionAndNotify() {
        resolver.insert(DealTable.DEALS_URI, deal(5, 1));
        resolver.insert(DealTable.DEALS_URI, deal(6, 1));
        final List<Uri> changed = new ArrayList<>();
        // A null handler means onChange is not posted to a handler of its own. The looper is still
        // idled below before the list is read.
        ContentObserver observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changed.add(uri);
            }
        };
        // With notifyForDescendants set to true, changes on any URI under the provider's root
        // reach this observer.
        resolver.registerContentObserver(ProviderContract.CONTENT_URI, true, observer);

        Uri five = ContentUris.withAppendedId(DealTable.DEALS_URI, 5);
        ContentValues name = new ContentValues();
        name.put(DealColumns.NAME.getColumnName(), "Renamed");
        // The id in the URI is combined with the caller's selection, so a name that does not match
        // updates 0 rows even though row 5 exists.
        assertEquals(0, resolver.update(five, name, "name = ?", new String[]{"Other"}));
        // With a matching name the same call updates exactly row 5.
        assertEquals(1, resolver.update(five, name, "name = ?", new String[]{"Deal 5"}));
        // With no selection the collection URI updates both deals 5 and 6.
        assertEquals(2, resolver.update(DealTable.DEALS_URI, name, null, null));
        ShadowLooper.idleMainLooper();
        // A change to deals is also expected to be signalled on the join URI, so views built on
        // the join refresh.
        assertTrue(changed.contains(vlrJoinProvider.JOIN_CONTENT_URI));
        assertEquals(1, resolver.delete(five, null, null));
        // Deleting 5 by id leaves only 6, so deleting the whole collection removes 1 row.
        assertEquals(1, resolver.delete(DealTable.DEALS_URI, null, null));
        ShadowLooper.idleMainLooper();

        // A delete by id notifies that row's own URI.
        assertTrue(changed.contains(five));
        assertTrue(changed.contains(vlrJoinProvider.JOIN_CONTENT_URI));
        try (Cursor c = resolver.query(DealTable.DEALS_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void upgradeFromVersion4KeepsTheDealsAndAnInsertReplacesOnTheId() {
        // The provider's database file is created by hand at version 4, and the test expects the
        // provider to upgrade it when it opens it.
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("vlrProvider.db", 0, null);
        // This schema stands for the version-4 deals table.
        old.execSQL("CREATE TABLE deals (position integer, _id integer PRIMARY KEY, name text, city_id integer,"
                + " bar text, bdr text, currency text, guest_nb integer, is_cancelable integer, is_refundable integer,"
                + " status text, start_at text, end_at text, scheduled_date text, discount_formula text,"
                + " hotel_id integer, mbp integer, min_stay integer, max_stay integer, MarketingCity text)");
        // Two old rows: 7 should survive the upgrade, and 8 will be overwritten by the insert
        // below.
        old.execSQL("INSERT INTO deals (position, _id, name) VALUES (1, 7, 'Kept'), (2, 8, 'Old')");
        old.setVersion(4);
        old.close();

        // Deal 8 is inserted again with extra columns set to 0, on top of the deal helper's
        // values.
        ContentValues again = deal(8, 1);
        for (String column : new String[]{"guest_nb", "is_cancelable", "is_refundable", "mbp", "min_stay",
                "max_stay", "added_values_bar_complement"}) {
            again.put(column, 0);
        }
        // bulkInsert reports one row even though id 8 already exists, so an existing id is
        // expected to be replaced rather than refused.
        assertEquals(1, resolver.bulkInsert(DealTable.DEALS_URI, new ContentValues[]{again}));
        List<String> names = new ArrayList<>();
        try (Cursor c = resolver.query(DealTable.DEALS_URI, null, null, null, "position")) {
            while (c.moveToNext()) names.add(c.getString(c.getColumnIndex("name")));
        }
        // Ordered by position: "Kept" stays at 1, and the replaced row now reads "Deal 8" at
        // position 8, taken from the helper.
        assertEquals(List.of("Kept", "Deal 8"), names);
    }
}
