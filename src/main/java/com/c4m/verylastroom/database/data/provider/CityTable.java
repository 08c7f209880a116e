/*
 * Holds the SQL for the cities table: a twelve-column schema with a name index, an upgrade step,
 * and a parameterized insert whose placeholders bindValues fills from ContentValues. The column
 * order in buildInsertSql, the placeholder count and the bind indexes in bindValues must stay
 * aligned. Adding a column therefore means editing those three places and createTable together.
 * Because the primary key replaces on conflict, inserting a city whose id already exists
 * overwrites the stored row.
 */
package com.c4m.verylastroom.database.data.provider;

import static com.c4m.verylastroom.database.data.provider.CityColumn.*;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

/**
 * Definitions for the cities data table.
 */
public final class CityTable extends ProviderContract {

    // Log tag
    private static final String TAG = CityTable.class.getSimpleName();

    // Table name
    private static final String TABLE_NAME = "cities";

    // Request URIs for Cities
    public static final Uri CITIES_URI = Uri.parse(CONTENT_URI + "/cities");

    // Projection
    public static final String[] PROJECTION = {
            ID.getColumnName(),
            NAME.getColumnName(),
            ZIP_CODE.getColumnName(),
            STATE.getColumnName(),
            COUNTRY.getColumnName(),
            LATITUDE.getColumnName(),
            LONGITUDE.getColumnName(),
            TIMEZONE.getColumnName(),
            DEAL_START_AT.getColumnName(),
            DEAL_END_AT.getColumnName(),
            DEAL_NB.getColumnName(),
            EXPIRES_AT.getColumnName()
    };


    // Constructors

    private CityTable() {
        super((byte) 0);
    }


    // SQL

    static String buildInsertSql() {

        // Twelve placeholders, one per listed column. bindValues fills indexes 1 to 12 in this
        // same order, so reordering names here without changing the binds would store values in
        // the wrong columns.
        return "INSERT INTO " + TABLE_NAME + " ( " +
                ID.getColumnName() + ", " +
                NAME.getColumnName() + ", " +
                ZIP_CODE.getColumnName() + ", " +
                STATE.getColumnName() + ", " +
                COUNTRY.getColumnName() + ", " +
                LATITUDE.getColumnName() + ", " +
                LONGITUDE.getColumnName() + ", " +
                TIMEZONE.getColumnName() + ", " +
                DEAL_START_AT.getColumnName() + ", " +
                DEAL_END_AT.getColumnName() + ", " +
                DEAL_NB.getColumnName() + ", " +
                EXPIRES_AT.getColumnName() +
                " ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }

    public static void createTable(SQLiteDatabase db) {

        // Text columns default to '' and numeric ones to 0. The '' matches what bindValues binds
        // for null strings. ON CONFLICT REPLACE makes an insert with an existing _id delete the
        // old row and store the new one.
        db.execSQL("CREATE TABLE " + TABLE_NAME +
                " (" +
                ID.getColumnName() + " " + ID.getColumnType() + ", " +
                NAME.getColumnName() + " " + NAME.getColumnType() + " DEFAULT ''" + ", " +
                ZIP_CODE.getColumnName() + " " + ZIP_CODE.getColumnType() + " DEFAULT ''" + ", " +
                STATE.getColumnName() + " " + STATE.getColumnType() + " DEFAULT ''" + ", " +
                COUNTRY.getColumnName() + " " + COUNTRY.getColumnType() + " DEFAULT ''" + ", " +
                LATITUDE.getColumnName() + " " + LATITUDE.getColumnType() + " DEFAULT 0" + ", " +
                LONGITUDE.getColumnName() + " " + LONGITUDE.getColumnType() + " DEFAULT 0" + ", " +
                TIMEZONE.getColumnName() + " " + TIMEZONE.getColumnType() + " DEFAULT ''" + ", " +
                DEAL_START_AT.getColumnName() + " " + DEAL_START_AT.getColumnType() + " DEFAULT ''" + ", " +
                DEAL_END_AT.getColumnName() + " " + DEAL_END_AT.getColumnType() + " DEFAULT ''" + ", " +
                DEAL_NB.getColumnName() + " " + DEAL_NB.getColumnType() + " DEFAULT 0" + ", " +
                EXPIRES_AT.getColumnName() + " " + EXPIRES_AT.getColumnType() + " DEFAULT ''" +
                ", PRIMARY KEY (" + ID.getColumnName() + 
                ") ON CONFLICT REPLACE" +
                ");");

        // Creates an index named cities_name on the name column right after the table. A freshly
        // created or rebuilt table therefore always has it.
        db.execSQL("CREATE INDEX " + TABLE_NAME + "_name" +
                " on " + TABLE_NAME + "(" + NAME.getColumnName() + ");");
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

        int version = oldVersion;

        // A non-positive old version takes no migration: the table is dropped and rebuilt empty,
        // losing every stored city.
        if (version <= 0) {

            Log.i(TAG, "Upgrading from version " + version + " to " + newVersion + ", data will be lost!");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
            createTable(db);
            version = newVersion;
        } else if (version < newVersion) {

            // No migration needed for this table
            version = newVersion;
        }

        // Throws only when oldVersion is above newVersion, the one case where neither branch moves
        // version to newVersion. For example, 4 to 3 leaves version at 4.
        if (version != newVersion) throw new IllegalStateException("Error upgrading the database to version "
                + newVersion);
    }


    // Statement binding

    static void bindValues(SQLiteStatement statement, ContentValues values) {

        // The id, latitude, longitude and deal number are unboxed from ContentValues, so each must
        // be present and convertible. A missing one makes its getter return null, and the bind
        // then throws NullPointerException.
        statement.bindLong(1,
                values.getAsLong(ID.getColumnName()));

        String name = values.getAsString(NAME.getColumnName());
        String zipCode = values.getAsString(ZIP_CODE.getColumnName());
        String state = values.getAsString(STATE.getColumnName());
        String country = values.getAsString(COUNTRY.getColumnName());

        // Null strings are bound as '' rather than NULL, so stored text is never NULL, just as
        // with the column defaults.
        statement.bindString(2,
                name == null ? "" : name);
        statement.bindString(3,
                zipCode == null ? "" : zipCode);
        statement.bindString(4,
                state == null ? "" : state);
        statement.bindString(5,
                country == null ? "" : country);
        // Latitude and longitude fill slots 6 and 7, between country and timezone, matching their
        // place in buildInsertSql.
        statement.bindDouble(6,
                values.getAsDouble(LATITUDE.getColumnName()));
        statement.bindDouble(7,
                values.getAsDouble(LONGITUDE.getColumnName()));

        String timezone = values.getAsString(TIMEZONE.getColumnName());
        String dealStartAt = values.getAsString(DEAL_START_AT.getColumnName());
        String dealEndAt = values.getAsString(DEAL_END_AT.getColumnName());

        statement.bindString(8,
                timezone == null ? "" : timezone);
        statement.bindString(9,
                dealStartAt == null ? "" : dealStartAt);
        statement.bindString(10,
                dealEndAt == null ? "" : dealEndAt);
        statement.bindLong(11,
                values.getAsLong(DEAL_NB.getColumnName()));

        // The expiry is bound last, at index 12, so the last placeholder of the insert must stay
        // expires_at.
        String expiresAt = values.getAsString(EXPIRES_AT.getColumnName());
        statement.bindString(12,
                expiresAt == null ? "" : expiresAt);
    }
}
