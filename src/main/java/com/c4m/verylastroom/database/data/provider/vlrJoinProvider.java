/*
 * Extends vlrProvider with a view joining deals to hotels, served at JOIN_CONTENT_URI. Each write
 * override first lets vlrProvider do the work, then, if the target URI equals DEALS_URI or
 * HOTELS_URI, notifies observers of the join URI so cursors from the join query reload. query
 * builds the join itself for the join URI and hands every other URI to vlrProvider unchanged.
 */
package com.c4m.verylastroom.database.data.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * Inherits methods from vlrProvider and additionally notifies observers of
 * the join between the deals and hotels tables, which changes whenever deals
 * or hotels change.
 */
public class vlrJoinProvider extends vlrProvider {
    /**
     * URI of the join between the deals and hotels tables.
     */

    public static Uri JOIN_CONTENT_URI = Uri.parse(ProviderContract.CONTENT_URI + "/DEAL_AND_HOTEL");

    /**
     * Each name carries its table prefix because deals and hotels both have _id and city_id
     * columns, which SQLite would reject as ambiguous in the join; passed as the projection, it
     * yields all deal columns plus four hotel columns.
     */
    public static final String[] PROJECTION = {
            "deals." + DealColumns.POSITION.getColumnName(),
            "deals." + DealColumns.ID.getColumnName(),
            "deals." + DealColumns.NAME.getColumnName(),
            "deals." + DealColumns.CITY_ID.getColumnName(),
            "deals." + DealColumns.BAR.getColumnName(),
            "deals." + DealColumns.BDR.getColumnName(),
            "deals." + DealColumns.CURRENCY.getColumnName(),
            "deals." + DealColumns.GUEST_NB.getColumnName(),
            "deals." + DealColumns.IS_CANCELABLE.getColumnName(),
            "deals." + DealColumns.IS_REFUNDABLE.getColumnName(),
            "deals." + DealColumns.STATUS.getColumnName(),
            "deals." + DealColumns.START_AT.getColumnName(),
            "deals." + DealColumns.END_AT.getColumnName(),
            "deals." + DealColumns.SCHEDULED_DATE.getColumnName(),
            "deals." + DealColumns.DISCOUNT_FORMULA.getColumnName(),
            "deals." + DealColumns.HOTEL_ID.getColumnName(),
            "deals." + DealColumns.MBP.getColumnName(),
            "deals." + DealColumns.MIN_STAY.getColumnName(),
            "deals." + DealColumns.MAX_STAY.getColumnName(),
            "deals." + DealColumns.MARKETING_CITY.getColumnName(),
            "deals." + DealColumns.MULTINIGHTRULES_JSON.getColumnName(),
            "deals." + DealColumns.ADDEDVALUES_JSON.getColumnName(),
            "deals." + DealColumns.MULTINIGHTRULES_DEALDETAILS_JSON.getColumnName(),
            "deals." + DealColumns.ADDEDVALUES_DEALDETAILS_JSON.getColumnName(),
            "deals." + DealColumns.ADDED_VALUES_BAR_COMPLEMENT.getColumnName(),
            "hotels." + HotelColumns.NB_STAR.getColumnName(),
            "hotels." + HotelColumns.PICTURES_JSON.getColumnName(),
            "hotels." + HotelColumns.LATITUDE.getColumnName(),
            "hotels." + HotelColumns.LONGITUDE.getColumnName()
    };

    /* Overriden methods */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // The count from vlrProvider is returned unchanged; notification follows even when no row
        // was inserted, and only for the exact table URIs, so a URI with an appended id such as
        // deals/5 does not notify the join.
        int bulkInsert = super.bulkInsert(uri, values);
        if (DealTable.DEALS_URI.equals(uri) || HotelsTable.HOTELS_URI.equals(uri)) {
            getContext().getContentResolver().notifyChange(JOIN_CONTENT_URI, null);
        }
        return bulkInsert;
    }

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        // Same notification rule as bulkInsert, applied after the delete has run.
        int count = super.delete(uri, where, selectionArgs);
        if (DealTable.DEALS_URI.equals(uri) || HotelsTable.HOTELS_URI.equals(uri)) {
            getContext().getContentResolver().notifyChange(JOIN_CONTENT_URI, null);
        }
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = super.insert(uri, values);
        if (DealTable.DEALS_URI.equals(uri) || HotelsTable.HOTELS_URI.equals(uri)) {
            getContext().getContentResolver().notifyChange(JOIN_CONTENT_URI, null);
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        int count = super.update(uri, values, where, selectionArgs);
        if (DealTable.DEALS_URI.equals(uri) || HotelsTable.HOTELS_URI.equals(uri)) {
            getContext().getContentResolver().notifyChange(JOIN_CONTENT_URI, null);
        }
        return count;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor c;
        // Only an exact match with JOIN_CONTENT_URI takes the join path; any other URI, including
        // one that extends it, goes to vlrProvider.query.
        if (uri.equals(JOIN_CONTENT_URI)) {
            // Joins the Deal and Hotel tables.
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            // LEFT OUTER JOIN keeps every deal, even one whose hotel_id matches no hotel row,
            // giving that row NULL hotel columns; since hotels._id is the primary key, each deal
            // joins to at most one hotel.
            qb.setTables("deals" + " LEFT OUTER JOIN " + "hotels" + " ON "
                    + "deals" + "." + DealColumns.HOTEL_ID.getColumnName() + " = " + "hotels" + "." + HotelColumns.ID.getColumnName());
            // The caller's projection, selection and sort order pass straight through with no
            // grouping; a null projection returns every column of both tables.
            c = qb.query(getDatabase(getContext()), projection, selection, selectionArgs, null, null, sortOrder);

            /*
             * Tells the Cursor what URI to watch, so it knows when its source
             * data changes.
             */
            c.setNotificationUri(getContext().getContentResolver(), uri);
        } else
            return super.query(uri, projection, selection, selectionArgs, sortOrder);

        // The cursor is registered on the join URI, so the notifyChange calls in the write methods
        // make it report a change.
        return c;
    }
}
