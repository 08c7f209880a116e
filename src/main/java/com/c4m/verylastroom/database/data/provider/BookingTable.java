/*
 * Holds the SQL for the bookings table: its schema, an upgrade step, and a parameterized insert
 * whose two placeholders bindValues fills from ContentValues. buildInsertSql and bindValues must
 * keep the same column order, with the id at index 1 and the booking object at index 2. The class
 * inherits CONTENT_URI from ProviderContract to build its request URI, and its private constructor
 * means it is used only through static members.
 */
package com.c4m.verylastroom.database.data.provider;

import static com.c4m.verylastroom.database.data.provider.BookingColumn.*;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

/**
 * Definitions for the bookings data table.
 */
public final class BookingTable extends ProviderContract {

    // Log tag
    private static final String TAG = BookingTable.class.getSimpleName();

    // Table name
    private static final String TABLE_NAME = "bookings";

    // Request URIs for Bookings
    public static final Uri BOOKINGS_URI = Uri.parse(CONTENT_URI + "/bookings");

    // Projection
    public static final String[] PROJECTION = {
            ID.getColumnName(),
            BOOKING_OBJECT.getColumnName()
    };


    // Constructors

    private BookingTable() {
        // Goes through ProviderContract's package-private constructor, because the no-argument one
        // is private.
        super((byte) 0);
    }


    // SQL

    static String buildInsertSql() {

        return "INSERT INTO " + TABLE_NAME + " ( " +
                ID.getColumnName() + ", " +
                BOOKING_OBJECT.getColumnName() +
                " ) VALUES (?, ?)";
    }

    public static void createTable(SQLiteDatabase db) {

        // The primary key has no conflict clause, so SQLite's default abort applies. Unlike the
        // cities and deals tables, an insert that repeats an id fails instead of replacing the
        // row.
        db.execSQL("CREATE TABLE " + TABLE_NAME +
                " (" +
                ID.getColumnName() + " " + ID.getColumnType() + ", " +
                BOOKING_OBJECT.getColumnName() + " " + BOOKING_OBJECT.getColumnType() + " DEFAULT ''" +
                ", PRIMARY KEY (" + ID.getColumnName() + ")" +
                ");");
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

        int version = oldVersion;

        if (version <= 0) {

            Log.i(TAG, "Upgrading from version " + version + " to " + newVersion + ", data will be lost!");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
            createTable(db);
            version = newVersion;
        } else if (version < newVersion) {

            // No migration needed for this table
            version = newVersion;
        }

        // Example: oldVersion 3 and newVersion 2 take neither branch, so version stays 3 and this
        // throws. An old version from 1 up to newVersion passes.
        if (version != newVersion) throw new IllegalStateException("Error upgrading the database to version "
                + newVersion);
    }


    // Statement binding

    static void bindValues(SQLiteStatement statement, ContentValues values) {

        // The id must be present and convertible, because getAsLong returns null otherwise and
        // unboxing that null throws NullPointerException.
        statement.bindLong(1,
                values.getAsLong(ID.getColumnName()));

        String bookingObject = values.getAsString(BOOKING_OBJECT.getColumnName());
        statement.bindString(2,
                bookingObject == null ? "" : bookingObject);
    }
}
