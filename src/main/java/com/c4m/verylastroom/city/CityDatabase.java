/*
 * Reads cities from the local content provider at CityTable.CITIES_URI into the same CityDataModel
 * and CitiesDataModel shapes the network calls produce, always wrapped in a ParseResult with code
 * 0 and no message. The three lookups (a bounding box around a point, one id, a list of ids) each
 * build a where clause with '?' placeholders and query through the Context's ContentResolver with
 * CityTable.PROJECTION. Each then maps rows with readCity and closes the cursor. When the resolver
 * returns no cursor, the model's City field is left unset.
 */
package com.c4m.verylastroom.city;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.c4m.sdk.parsers.ParseResult;
import com.c4m.sdk.parsers.datamodels.CitiesDataModel;
import com.c4m.sdk.parsers.datamodels.City;
import com.c4m.sdk.parsers.datamodels.CityDataModel;
import com.c4m.sdk.parsers.datamodels.GooglePlaceLocation;
import com.c4m.verylastroom.database.data.provider.CityColumn;
import com.c4m.verylastroom.database.data.provider.CityTable;

import java.util.ArrayList;
import java.util.Locale;

public final class CityDatabase {
    private static CityDatabase instance;

    public static CityDatabase getInstance() {
        if (instance == null) instance = new CityDatabase();
        return instance;
    }

    private CityDatabase() {
    }

    // Approximate conversion of a distance in meters to degrees at the given latitude
    private static double metersToDegrees(double meters, double latitude) {
        // One degree spans about 111320 m. Dividing by cos(latitude) widens the span with
        // latitude, e.g. 1000 m at 60° gives 1000 / (111320 * 0.5) ≈ 0.018°. The latitude span
        // is taken at latitude 0, since a degree of latitude spans about 111320 m everywhere.
        return meters / (111320 * Math.cos(latitude * (Math.PI / 180)));
    }

    public static ParseResult findCitiesNear(Context ctx, GooglePlaceLocation location, int radius) {
        CitiesDataModel dataModel = new CitiesDataModel();

        // Only the longitude span is widened with the latitude, so the box is about 2*radius wide.
        double degreesLat = metersToDegrees(radius, 0), degreesLng = metersToDegrees(radius, location.lat);
        // Example for radius 1000 at latitude 60: degreesLat is about 0.00898 and degreesLng about
        // 0.01797, so the box spans roughly 59.99102 to 60.00898 in latitude.
        double latMin = location.lat - degreesLat, latMax = location.lat + degreesLat,
                lngMin = location.lng - degreesLng, lngMax = location.lng + degreesLng;

        // Strict bounds exclude rows lying exactly on an edge. The box is a rectangle rather than
        // a circle, so matches near its corners can be up to about 1.41 times the radius away.
        String where = CityColumn.LATITUDE.getColumnName() + " > ? AND " + CityColumn.LATITUDE.getColumnName() + " < ? AND ";
        where += CityColumn.LONGITUDE.getColumnName() + " > ? AND " + CityColumn.LONGITUDE.getColumnName() + " < ? ";

        // Locale.US keeps '.' as the decimal separator in the bounds, which %f writes with six
        // decimals, for example 59.991017.
        String[] selectionArgs = new String[]{
                String.format(Locale.US, "%f", latMin), String.format(Locale.US, "%f", latMax),
                String.format(Locale.US, "%f", lngMin), String.format(Locale.US, "%f", lngMax)
        };

        // Cities with the most deals come first.
        String order = CityColumn.DEAL_NB.getColumnName() + " DESC";

        ContentResolver resolver = ctx.getContentResolver();
        Cursor cursor = resolver.query(CityTable.CITIES_URI, CityTable.PROJECTION, where, selectionArgs, order);
        if (cursor != null) {
            dataModel.City = new ArrayList<>();
            // A new cursor sits before the first row, so moveToNext visits every row in order.
            while (cursor.moveToNext())
                dataModel.City.add(readCity(cursor));
            cursor.close();
        }
        return new ParseResult(0, null, dataModel);
    }

    public static ParseResult findCityById(Context ctx, String id) {
        CityDataModel dataModel = new CityDataModel();

        String where = CityColumn.ID.getColumnName() + "=?";
        String[] selectionArgs = new String[]{id};

        ContentResolver resolver = ctx.getContentResolver();
        Cursor cursor = resolver.query(CityTable.CITIES_URI, CityTable.PROJECTION, where, selectionArgs, null);
        if (cursor != null) {
            // Only the first row is read. With no match, readCity returns null, so City ends up
            // null rather than unset.
            cursor.moveToFirst();
            dataModel.City = readCity(cursor);
            cursor.close();
        }

        return new ParseResult(0, null, dataModel);
    }

    public static ParseResult findCitiesByIds(Context ctx, String[] ids) {
        CitiesDataModel dataModel = new CitiesDataModel();

        StringBuilder where = new StringBuilder();
        // Builds one "id=?" per id joined by " OR ", so three ids give "id=? OR id=? OR id=?"
        // (with the real column name). The placeholder count therefore always matches the ids
        // array passed as selection arguments.
        for (int i = 0, l = ids.length; i < l; i++) {
            where.append(CityColumn.ID.getColumnName() + "=?");
            if (i < (l - 1)) where.append(" OR ");
        }

        ContentResolver resolver = ctx.getContentResolver();
        Cursor cursor = resolver.query(CityTable.CITIES_URI, CityTable.PROJECTION, where.toString(), ids, null);
        if (cursor != null) {
            dataModel.City = new ArrayList<>();
            while (cursor.moveToNext())
                dataModel.City.add(readCity(cursor));
            cursor.close();
        }
        return new ParseResult(0, null, dataModel);
    }


    /**
     * Maps the cursor's current row into a City without moving the cursor. Columns are looked up
     * by name, so their order in the projection does not matter. Returns null for a null cursor or
     * a result with no rows.
     */
    private static City readCity(Cursor cursor) {
        City city = null;
        if (cursor != null && cursor.getCount() > 0) {
            city = new City();
            city.id = cursor.getInt(cursor.getColumnIndex(CityColumn.ID.getColumnName()));
            city.name = cursor.getString(cursor.getColumnIndex(CityColumn.NAME.getColumnName()));
            city.zip_code = cursor.getString(cursor.getColumnIndex(CityColumn.ZIP_CODE.getColumnName()));
            city.state = cursor.getString(cursor.getColumnIndex(CityColumn.STATE.getColumnName()));
            city.country = cursor.getString(cursor.getColumnIndex(CityColumn.COUNTRY.getColumnName()));
            city.latitude = cursor.getDouble(cursor.getColumnIndex(CityColumn.LATITUDE.getColumnName()));
            city.longitude = cursor.getDouble(cursor.getColumnIndex(CityColumn.LONGITUDE.getColumnName()));
            city.timezone = cursor.getString(cursor.getColumnIndex(CityColumn.TIMEZONE.getColumnName()));
            city.deal_start_at = cursor.getString(cursor.getColumnIndex(CityColumn.DEAL_START_AT.getColumnName()));
            city.deal_end_at = cursor.getString(cursor.getColumnIndex(CityColumn.DEAL_END_AT.getColumnName()));
            city.deal_nb = cursor.getInt(cursor.getColumnIndex(CityColumn.DEAL_NB.getColumnName()));
            city.expires_at = cursor.getString(cursor.getColumnIndex(CityColumn.EXPIRES_AT.getColumnName()));
        }
        return city;
    }

}
