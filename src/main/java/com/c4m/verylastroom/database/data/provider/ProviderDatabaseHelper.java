/*
 * Opens the provider's SQLite database at schema version 5, creating all five tables on first use
 * and seeding the cities table from a JSON raw resource. On upgrade it hands the old and new
 * versions to each table's upgradeTable in turn, so each table decides by itself whether to
 * rebuild, do nothing or throw. The provider reference is used here to reach the application
 * resources during seeding.
 */
package com.c4m.verylastroom.database.data.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.common.io.CharStreams;

import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A helper class to manage database creation and version management.
 */
final class ProviderDatabaseHelper extends SQLiteOpenHelper {

    final vlrProvider provider;

    /**
     * Creates a new helper object.
     *
     * @param context a Context
     * @param name database's name
     */
    ProviderDatabaseHelper(vlrProvider provider, Context context, String name) {
        // Passing 5 as the version makes the platform call onUpgrade whenever an existing database
        // file carries a lower version.
        super(context, name, null, 5);
        this.provider = provider;
    }

    @Override
    public final void onOpen(SQLiteDatabase db) {
        // Nothing to do when the database is opened.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        Log.d(vlrProvider.logTag, "Creating vlrProvider database");
        CityTable.createTable(db);
        DealTable.createTable(db);
        HotelsTable.createTable(db);
        BookingTable.createTable(db);
        PagesTable.createTable(db);
        try {
            // getIdentifier returns 0 when no raw resource named cities exists; openRawResource
            // then throws, which the catch below absorbs, leaving the tables created but with no
            // cities.
            int id = provider.getContext().getResources().getIdentifier("raw/cities", "raw",  provider.getContext().getPackageName());
            InputStream inputStream = provider.getContext().getResources().openRawResource(id);
            String resource;
            try (InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8")) {
                resource = CharStreams.toString(reader);
            }

            JSONObject root = new JSONObject(resource);
            JSONArray cityArray = root.getJSONArray("City");
            // Each array element becomes one cities row; a missing required key makes its
            // JSONObject getter throw, ending the loop so rows inserted before it stay and later
            // ones are skipped.
            for (int i = 0; i < cityArray.length(); i++) {
                JSONObject city = cityArray.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("_id", city.getInt("id"));
                values.put("deal_end_at", city.getString("deal_end_at"));
                values.put("timezone", city.getString("timezone"));
                values.put("expires_at", city.getString("expires_at"));
                // A JSON null for zip_code or state is stored as an empty string rather than the
                // text "null" that getString would return.
                if (!city.isNull("zip_code"))
                    values.put("zip_code", city.getString("zip_code"));
                else
                    values.put("zip_code", "");
                values.put("name", city.getString("name"));
                if (!city.isNull("state"))
                    values.put("state", city.getString("state"));
                else
                    values.put("state", "");
                values.put("deal_nb", city.getInt("deal_nb"));
                values.put("longitude", city.getDouble("longitude"));
                values.put("latitude", city.getDouble("latitude"));
                values.put("deal_start_at", city.getString("deal_start_at"));
                values.put("country", city.getString("country"));
                db.insert("cities", null, values);
            }
        } catch(Exception e) {
            // Seeding failures are only printed, so onCreate returns normally and the database is
            // still marked as created.
            e.printStackTrace();
        }
    }

    /**
     * {@inheritDoc}
     *
     * <p>
     * This method just forwards the upgrade request to each table.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CityTable.upgradeTable(db, oldVersion, newVersion);
        DealTable.upgradeTable(db, oldVersion, newVersion);
        HotelsTable.upgradeTable(db, oldVersion, newVersion);
        BookingTable.upgradeTable(db, oldVersion, newVersion);
        PagesTable.upgradeTable(db, oldVersion, newVersion);
    }
}
