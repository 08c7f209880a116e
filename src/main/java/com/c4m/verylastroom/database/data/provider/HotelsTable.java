/*
 * Creates, upgrades and fills the hotels table of the provider's SQLite database. The CREATE
 * statement, the INSERT text from getInsertSql and bindValues all list the sixteen HotelColumns in
 * the same order, so a statement compiled from getInsertSql is filled by bindValues placeholder by
 * placeholder. PROJECTION lists the same columns for queries, and HOTELS_URI is the content URI
 * the join provider compares against when deciding to notify its observers.
 */
package com.c4m.verylastroom.database.data.provider;

import static com.c4m.verylastroom.database.data.provider.HotelColumns.*;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

public final class HotelsTable extends ProviderContract {
    /**
     * Formed by appending /hotels to ProviderContract.CONTENT_URI.
     */
    public static final Uri HOTELS_URI = Uri.parse(CONTENT_URI
            + "/hotels");
    private static final String TAG = HotelsTable.class.getSimpleName();
    /**
     * The columns of this table.
     */
    public static final String[] PROJECTION = {
            ID.getColumnName(),
            NB_STAR.getColumnName(),
            PHONE_NUMBER.getColumnName(),
            STREET_1.getColumnName(),
            COUNTRY.getColumnName(),
            CITY.getColumnName(),
            CITY_ID.getColumnName(),
            ZIP_CODE.getColumnName(),
            LATITUDE.getColumnName(),
            LONGITUDE.getColumnName(),
            TEASER.getColumnName(),
            A_PROPOS.getColumnName(),
            ABOUT_ROOMS.getColumnName(),
            FOOD_AND_DRINK.getColumnName(),
            ENVIRONS.getColumnName(),
            PICTURES_JSON.getColumnName()
    };

    /**
     * Members are all static; the private constructor keeps the class from being instantiated
     * elsewhere.
     */
    private HotelsTable() {
        super((byte) 0);
    }

    /**
     * Column order here fixes the placeholder indexes: ID is ?1 and PICTURES_JSON is ?16, matching
     * bindValues; adding a column means adding it here, one more ?, and a bind call at the same
     * position.
     */
    static String getInsertSql() {
        return "INSERT INTO hotels" + " ( "
                + ID.getColumnName() + ", "
                + NB_STAR.getColumnName() + ", "
                + PHONE_NUMBER.getColumnName() + ", "
                + STREET_1.getColumnName() + ", "
                + COUNTRY.getColumnName() + ", "
                + CITY.getColumnName() + ", "
                + CITY_ID.getColumnName() + ", "
                + ZIP_CODE.getColumnName() + ", "
                + LATITUDE.getColumnName() + ", "
                + LONGITUDE.getColumnName() + ", "
                + TEASER.getColumnName() + ", "
                + A_PROPOS.getColumnName() + ", "
                + ABOUT_ROOMS.getColumnName() + ", "
                + FOOD_AND_DRINK.getColumnName() + ", "
                + ENVIRONS.getColumnName() + ", "
                + PICTURES_JSON.getColumnName() + " )"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db) {
        // ID is the primary key; every other column has a DEFAULT, 0 for numbers and '' for text,
        // so an insert that omits a column stores that default rather than NULL.
        db.execSQL("CREATE TABLE hotels ("
                + ID.getColumnName() + " " + ID.getColumnType() + ", "
                + NB_STAR.getColumnName() + " " + NB_STAR.getColumnType() + " DEFAULT 0, "
                + PHONE_NUMBER.getColumnName() + " " + PHONE_NUMBER.getColumnType() + " DEFAULT '', "
                + STREET_1.getColumnName() + " " + STREET_1.getColumnType() + " DEFAULT '', "
                + COUNTRY.getColumnName() + " " + COUNTRY.getColumnType() + " DEFAULT '', "
                + CITY.getColumnName() + " " + CITY.getColumnType() + " DEFAULT '', "
                + CITY_ID.getColumnName() + " " + CITY_ID.getColumnType() + " DEFAULT 0, "
                + ZIP_CODE.getColumnName() + " " + ZIP_CODE.getColumnType() + " DEFAULT '', "
                + LATITUDE.getColumnName() + " " + LATITUDE.getColumnType() + " DEFAULT 0, "
                + LONGITUDE.getColumnName() + " " + LONGITUDE.getColumnType() + " DEFAULT 0, "
                + TEASER.getColumnName() + " " + TEASER.getColumnType() + " DEFAULT '', "
                + A_PROPOS.getColumnName() + " " + A_PROPOS.getColumnType() + " DEFAULT '', "
                + ABOUT_ROOMS.getColumnName() + " " + ABOUT_ROOMS.getColumnType() + " DEFAULT '', "
                + FOOD_AND_DRINK.getColumnName() + " " + FOOD_AND_DRINK.getColumnType() + " DEFAULT '', "
                + ENVIRONS.getColumnName() + " " + ENVIRONS.getColumnType() + " DEFAULT '', "
                + PICTURES_JSON.getColumnName() + " " + PICTURES_JSON.getColumnType() + " DEFAULT '', "
                + "PRIMARY KEY (" + ID.getColumnName() + "));");
    }

    /**
     * Upgrades the table; from version 0 or below it is dropped and re-created.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version at or below zero is treated as unusable, so existing hotel rows are discarded
        // and the table is rebuilt by createTable.
        if (oldVersion <= 0) {
            Log.i(TAG, "Upgrading from version " + oldVersion + " to "
                    + newVersion + ", data will be lost!");

            // IF EXISTS lets this run even when the table was never created.
            db.execSQL("DROP TABLE IF EXISTS hotels;");
            createTable(db);
            return;
        }

        // upgradeVersion is the larger of the two versions and differs from newVersion only when
        // oldVersion is above it. Example: old 3 and new 5 give 5, nothing is changed and the rows
        // stay; old 6 and new 5 give 6, and the exception below is thrown.
        int upgradeVersion = oldVersion < newVersion ? newVersion : oldVersion;

        // Downgrades are not supported.
        if (upgradeVersion != newVersion) {
            throw new IllegalStateException("Error upgrading the database to version "
                    + newVersion);
        }
    }

    /**
     * Binds the given ContentValues to the given SQLiteStatement.
     */
    static void bindValues(SQLiteStatement statement, ContentValues values) {
        // ContentValues.getAsLong returns null for a missing or unconvertible value, and unboxing
        // that null here throws NullPointerException, so ID, NB_STAR, CITY_ID, LATITUDE and
        // LONGITUDE must be present; the text columns may be absent.
        statement.bindLong(1, values.getAsLong(ID.getColumnName()));
        statement.bindLong(2, values.getAsLong(NB_STAR.getColumnName()));
        {
            String s = values.getAsString(PHONE_NUMBER.getColumnName());
            // A missing text value is bound as an empty string, the same value the column's
            // DEFAULT gives, since bindString rejects null.
            if (s == null) s = "";
            statement.bindString(3, s);
        }
        {
            String s = values.getAsString(STREET_1.getColumnName());
            if (s == null) s = "";
            statement.bindString(4, s);
        }
        {
            String s = values.getAsString(COUNTRY.getColumnName());
            if (s == null) s = "";
            statement.bindString(5, s);
        }
        {
            String s = values.getAsString(CITY.getColumnName());
            if (s == null) s = "";
            statement.bindString(6, s);
        }
        statement.bindLong(7, values.getAsLong(CITY_ID.getColumnName()));
        {
            String s = values.getAsString(ZIP_CODE.getColumnName());
            if (s == null) s = "";
            statement.bindString(8, s);
        }
        // Latitude and longitude go through getAsDouble and bindDouble to match their real column
        // type; a missing value fails the same way as the long columns.
        statement.bindDouble(9, values.getAsDouble(LATITUDE.getColumnName()));
        statement.bindDouble(10, values.getAsDouble(LONGITUDE.getColumnName()));
        {
            String s = values.getAsString(TEASER.getColumnName());
            if (s == null) s = "";
            statement.bindString(11, s);
        }
        {
            String s = values.getAsString(A_PROPOS.getColumnName());
            if (s == null) s = "";
            statement.bindString(12, s);
        }
        {
            String s = values.getAsString(ABOUT_ROOMS.getColumnName());
            if (s == null) s = "";
            statement.bindString(13, s);
        }
        {
            String s = values.getAsString(FOOD_AND_DRINK.getColumnName());
            if (s == null) s = "";
            statement.bindString(14, s);
        }
        {
            String s = values.getAsString(ENVIRONS.getColumnName());
            if (s == null) s = "";
            statement.bindString(15, s);
        }
        {
            String s = values.getAsString(PICTURES_JSON.getColumnName());
            if (s == null) s = "";
            statement.bindString(16, s);
        }
    }

}
