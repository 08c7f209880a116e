/*
 * Creates, upgrades and fills the pages table. getInsertSql and bindValues share one column order,
 * ID, TITLE, POSITION, SLUG, CONTENT_TYPE, CONTENT, so a statement compiled from the first is
 * filled by the second at placeholders 1 to 6; createTable declares the same six columns and
 * PROJECTION names them for queries.
 */
package com.c4m.verylastroom.database.data.provider;

import static com.c4m.verylastroom.database.data.provider.PageColumns.*;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

public final class PagesTable extends ProviderContract {
    /**
     * Formed by appending /pages to ProviderContract.CONTENT_URI.
     */
    public static final Uri PAGES_URI = Uri.parse(CONTENT_URI
            + "/pages");
    private static final String TAG = PagesTable.class.getSimpleName();
    /**
     * The columns of this table.
     */
    public static final String[] PROJECTION = {
            ID.getColumnName(),
            TITLE.getColumnName(),
            POSITION.getColumnName(),
            SLUG.getColumnName(),
            CONTENT_TYPE.getColumnName(),
            CONTENT.getColumnName()
    };

    private PagesTable() {
        super((byte) 0);
    }

    /**
     * Adding a column requires matching changes here, in createTable, in PROJECTION, and a bind at
     * the new placeholder index in bindValues.
     */
    static String getInsertSql() {
        return "INSERT INTO pages" + " ( "
                + ID.getColumnName() + ", "
                + TITLE.getColumnName() + ", "
                + POSITION.getColumnName() + ", "
                + SLUG.getColumnName() + ", "
                + CONTENT_TYPE.getColumnName() + ", "
                + CONTENT.getColumnName() + " )"
                + " VALUES (?, ?, ?, ?, ?, ?)";
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db) {
        // Only _id lacks a DEFAULT because it is the primary key; POSITION defaults to 0 and the
        // text columns to ''.
        db.execSQL("CREATE TABLE pages ("
                + ID.getColumnName() + " " + ID.getColumnType() + ", "
                + TITLE.getColumnName() + " " + TITLE.getColumnType() + " DEFAULT '', "
                + POSITION.getColumnName() + " " + POSITION.getColumnType() + " DEFAULT 0, "
                + SLUG.getColumnName() + " " + SLUG.getColumnType() + " DEFAULT '', "
                + CONTENT_TYPE.getColumnName() + " " + CONTENT_TYPE.getColumnType() + " DEFAULT '', "
                + CONTENT.getColumnName() + " " + CONTENT.getColumnType() + " DEFAULT '', "
                + "PRIMARY KEY (" + ID.getColumnName() + "));");
    }

    /**
     * Upgrades the table; from version 0 or below it is dropped and re-created.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Same rule as the hotels table: a version at or below zero drops and rebuilds pages,
        // losing its rows; a positive version not above newVersion leaves the table untouched, and
        // one above newVersion throws below.
        if (oldVersion <= 0) {
            Log.i(TAG, "Upgrading from version " + oldVersion + " to "
                    + newVersion + ", data will be lost!");

            db.execSQL("DROP TABLE IF EXISTS pages;");
            createTable(db);
            return;
        }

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
        // ID and POSITION are unboxed from getAsLong, so both must hold values convertible to long
        // or a NullPointerException is thrown; the four text columns fall back to an empty string.
        statement.bindLong(1, values.getAsLong(ID.getColumnName()));
        {
            String s = values.getAsString(TITLE.getColumnName());
            if (s == null) s = "";
            statement.bindString(2, s);
        }
        statement.bindLong(3, values.getAsLong(POSITION.getColumnName()));
        {
            String s = values.getAsString(SLUG.getColumnName());
            if (s == null) s = "";
            statement.bindString(4, s);
        }
        {
            String s = values.getAsString(CONTENT_TYPE.getColumnName());
            if (s == null) s = "";
            statement.bindString(5, s);
        }
        {
            String s = values.getAsString(CONTENT.getColumnName());
            if (s == null) s = "";
            statement.bindString(6, s);
        }
    }

}
